/*
 * Builds and posts a help request describing a person: name, sex, birth date, where and when they
 * were lost, region, contact phone, description, an optional class and a required cropped photo.
 * Clicks in onClick either open wheel dialogs that write their choice into a button's text, or
 * start other screens whose answers come back through onActivityResult. Those answers fill the
 * shared fields regionId, classId and photoFile. doDeploy reads the button texts, edit texts and
 * those fields, checks them in order, and sends a multipart POST. It closes the screen with
 * RESULT_OK only when the server answers with the success code.
 */
package com.sydaria.guoguo.ui.mycharity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.buydevice.ProvinceChoiceActivity;
import com.sydaria.guoguo.utils.DateWheelUtil;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布求助
 */
public class CharityAddActivity extends GuoBaseFragmentActivity implements View.OnClickListener {
	private TextView titleView;
	private Button backBtn, addBtn,choiceClassBtn,sexBtn,birthBtn,lossTimeButton,cityBtn;
	private ImageView charityPhoto;
	private EditText nameText,addressText,phoneText,descriptionText;
	/**
	 * Request codes let onActivityResult tell which started screen is answering; each code must
	 * stay distinct from the others.
	 */
	private final int RESULT_CLASS = 0x15f;
	private final int RESULT_CITY = 0x15e;
	/**
	 * The gallery pick and the crop are chained: the result for REQUE_CODE_PHOTO starts the crop,
	 * and only REQUE_CROP delivers the bitmap.
	 */
	private final int REQUE_CODE_PHOTO = 1000;
	private final int REQUE_CROP = 1001;
	/**
	 * Every crop is saved under this one name, so a new photo replaces the previous file, and
	 * doDeploy looks this name up under the app's image directory.
	 */
	private final String charityPhotoName = "charityPhoto.jpg";
	/**
	 * photoFile stays empty until a cropped photo has been saved, and doDeploy refuses to submit
	 * while it is empty.
	 */
	private String url,urlClass,photoFile = "";
	private View ymdView,sexView;
	private AbWheelView yearWheelView,monthWheelView,dayWheelView,sexWheelView;
	/**
	 * Stays null until the region screen returns, and doDeploy will not send without it.
	 */
	private String regionId;
	/**
	 * Optional; doDeploy sends "0" when no class was picked.
	 */
	String classId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charity_add);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		charityPhoto = (ImageView)findViewById(R.id.charity_photo);
		charityPhoto.setOnClickListener(this);
		choiceClassBtn = (Button)findViewById(R.id.choice_class);
		choiceClassBtn.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("求助信息");
		
		addBtn = (Button) findViewById(R.id.btn_save);
		addBtn.setOnClickListener(this);
		addBtn.setText("发布");
		addBtn.setVisibility(View.VISIBLE);
		
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		
		sexBtn = (Button) findViewById(R.id.charity_sex);
		sexBtn.setOnClickListener(this);
		
		nameText = (EditText) findViewById(R.id.charity_name);
		
		birthBtn = (Button) findViewById(R.id.charity_birth);
		birthBtn.setOnClickListener(this);
		
		lossTimeButton = (Button) findViewById(R.id.charity_loss_time);
		lossTimeButton.setOnClickListener(this);
		
		nameText = (EditText) findViewById(R.id.charity_name);
		
		cityBtn = (Button)findViewById(R.id.charity_city);
		cityBtn.setOnClickListener(this);
		
		addressText = (EditText)findViewById(R.id.charity_address);
		phoneText = (EditText)findViewById(R.id.charity_phone);
		descriptionText = (EditText)findViewById(R.id.charity_description);
	}

	@Override
	protected void initData() {
		// Both endpoints are the shared base URL with a path resource appended.
		url = getString(R.string.baseUrl)+getString(R.string.url_myhelp_deploy);
		urlClass = getString(R.string.baseUrl)+getString(R.string.url_my_class_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			doDeploy();
			break;
		case R.id.choice_class:// 选择班级
			// The picked class comes back to onActivityResult under RESULT_CLASS as a serialized
			// ClassModel.
			openActivityForResult(ClassListActivity.class, new Bundle(), RESULT_CLASS);
			break;
		case R.id.charity_photo:// 选择照片
			// The chosen image returns under REQUE_CODE_PHOTO and is then passed on to cropping.
			getImageFromPhoto(this, REQUE_CODE_PHOTO);
			break;
		case R.id.charity_sex:// 性别
			initWheelSex();
			break;
		case R.id.charity_birth:// 生日
			initWheelBirthday();
			break;
		case R.id.charity_loss_time:// 失踪日期
			initWheelLostTime();
			break;
		case R.id.charity_city:// 选择市区
			openActivityForResult(ProvinceChoiceActivity.class, new Bundle(), RESULT_CITY);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates a fresh three-wheel dialog on each tap and overwrites the wheel fields. The date
	 * helper is given birthBtn, whose text doDeploy later sends as the birthday.
	 */
	private void initWheelBirthday(){
		//默认年月日
		ymdView = getLayoutInflater().inflate(R.layout.choose_three, null);
		yearWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView1);
		monthWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView2);
		dayWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView3);
		Button okBtn = (Button) ymdView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) ymdView.findViewById(R.id.cancelBtn);
		
		Calendar calendar = Calendar.getInstance();
		int chooseYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1 below: a current month of March reads 2
		// and is passed as 3.
		int chooseMonth = calendar.get(Calendar.MONTH);
		int chooseDay = calendar.get(Calendar.DAY_OF_MONTH);
		DateWheelUtil.initWheelDatePicker(this, birthBtn, yearWheelView, monthWheelView, dayWheelView, okBtn, cancelBtn, 
				chooseYear, chooseMonth + 1, chooseDay, 1900, 2025, true);
		AbDialogUtil.showDialog(ymdView, Gravity.BOTTOM);
	}
	/**
	 * Same dialog as the birthday picker, but it is bound to lossTimeButton, whose text doDeploy
	 * sends as lostTime. It also defaults to today.
	 */
	private void initWheelLostTime(){
		//默认年月日
		ymdView = getLayoutInflater().inflate(R.layout.choose_three, null);
		yearWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView1);
		monthWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView2);
		dayWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView3);
		Button okBtn = (Button) ymdView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) ymdView.findViewById(R.id.cancelBtn);
		
		Calendar calendar = Calendar.getInstance();
		int chooseYear = calendar.get(Calendar.YEAR);
		int chooseMonth = calendar.get(Calendar.MONTH);
		int chooseDay = calendar.get(Calendar.DAY_OF_MONTH);
		DateWheelUtil.initWheelDatePicker(this, lossTimeButton, yearWheelView, monthWheelView, dayWheelView, okBtn, cancelBtn, 
				chooseYear, chooseMonth + 1, chooseDay, 1900, 2025, true);
		AbDialogUtil.showDialog(ymdView, Gravity.BOTTOM);
	}
	/**
	 * 选择性别
	 */
	private void initWheelSex(){
		sexView = getLayoutInflater().inflate(R.layout.choose_one, null);
		sexWheelView = (AbWheelView) sexView.findViewById(R.id.sex_view);
		List<String> sexList = new ArrayList<String>();
		// Index 0 is male and index 1 is female. The OK handler copies the chosen string to
		// sexBtn, and doDeploy maps "女" to "f" and anything else to "m".
		sexList.add("男");
		sexList.add("女");
		AbStringWheelAdapter adapter = new AbStringWheelAdapter(sexList);
		sexWheelView.setCenterSelectGradientColors(null);
		sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
		sexWheelView.setCenterSelectStrokeWidth(1);
		sexWheelView.setAdapter(adapter);
		sexWheelView.setValueTextSize(35);
		sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
		sexWheelView.setAlpha(0.5f);
		AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);
		Button okBtn = (Button) sexView.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is removed first; the wheel is still reachable through the field, so
				// reading its current item afterwards works.
				AbDialogUtil.removeDialog(v.getContext());
				int currentSex = sexWheelView.getCurrentItem();
				String sex = sexWheelView.getAdapter().getItem(currentSex);	
				sexBtn.setText(sex);
			}
		});
	}
	
	/**
	 * 发布
	 */
	private void doDeploy() {
		// Checks run in this order, and the first failure shows a toast and returns before
		// anything is sent. Name and phone are compared without trimming, so text made only of
		// spaces passes.
		if ("".equals(nameText.getText().toString())) {
			ToastUtils.showMessage("姓名不能为空");
			return;
		}
		if ("".equals(sexBtn.getText().toString().trim())) {
			ToastUtils.showMessage("姓别不能为空");
			return;
		}
		if ("".equals(phoneText.getText().toString())) {
			ToastUtils.showMessage("联系电话不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", user.getUserId());
		if ("".equals(sexBtn.getText().toString().trim())) {
			ToastUtils.showMessage("性别不能为空");
			return;
		}
		params.addBodyParameter("sex", sexBtn.getText().toString().trim().equals("女") ? "f" : "m");
		params.addBodyParameter("name", nameText.getText().toString());
		// Birthday is optional. It is sent only when the button shows a date, after
		// TimeUtils.convertYMDTime has reformatted it.
		if (!"".equals(birthBtn.getText().toString().trim())) {
			params.addBodyParameter("birthday", TimeUtils.convertYMDTime(birthBtn.getText().toString().trim()));
		}
		if (regionId == null) {
			ToastUtils.showMessage("请选择地区");
			return;
		}
		params.addBodyParameter("regionId", regionId);
		params.addBodyParameter("lostPosition", addressText.getText().toString());
		if (!"".equals(lossTimeButton.getText().toString().trim())) {
			params.addBodyParameter("lostTime", TimeUtils.convertYMDTime(lossTimeButton.getText().toString().trim()));
		}
		if ("".equals(phoneText.getText().toString())) {
			ToastUtils.showMessage("联系电话不可以为空");
			return;
		}
		// The phone number goes out under the key "concact".
		params.addBodyParameter("concact", phoneText.getText().toString());
		if ("".equals(descriptionText.getText().toString())) {
			ToastUtils.showMessage("描述信息不可以为空");
			return;
		}
		params.addBodyParameter("description", descriptionText.getText().toString());
		// An empty class choice is sent as "0" rather than being left out.
		if (classId == null || "".equals(classId)) {
			classId = "0";
		}
		params.addBodyParameter("classId", classId);
		// The path joins a fixed image directory with photoFile. An empty name means no crop was
		// saved, so the request is refused.
		File file = new File("/data/data/com.sydaria.guoguo/image/", photoFile);
		if (!"".equals(photoFile)) {
			params.addBodyParameter("photo", file);
		}else{
			ToastUtils.showMessage("照片不可以为空");
			return;
		}
		// Disabling the button blocks a second submit while the request is in flight. Every path
		// except success turns it back on.
		addBtn.setEnabled(false);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					// "0000" is the success code. RESULT_OK tells the launching screen a request
					// was created before this one closes. Any other code shows the server's msg.
					if ("0000".equals(code)) {
						setResult(RESULT_OK);
						finish();
					}else{
						ToastUtils.showMessage(msg);
						addBtn.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					addBtn.setEnabled(true);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage(error.getMessage());
				addBtn.setEnabled(true);
			}
		});
	}
	
	/**
	 * 显示裁剪后的照片并记录照片文件名
	 */
	private void setImage(Bitmap bitmap) {
		charityPhoto.setImageBitmap(bitmap);
		// onActivityResult calls this only after saveFile succeeds, so photoFile names a file that
		// was actually written.
		photoFile = charityPhotoName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, which keeps any earlier region, class or photo.
		if(resultCode == RESULT_OK){
			if (requestCode == REQUE_CODE_PHOTO) {// 调用系统相册
				clipPhoto(data.getData(), REQUE_CROP);
			}
			
			// The crop returns its bitmap in the "data" extra; a result without extras is skipped.
			if (requestCode == REQUE_CROP && data.getExtras() != null) {// 调用系统裁剪
				Bitmap bitmap = data.getParcelableExtra("data");
				try {
					// The file is saved before setImage, so a failed save leaves photoFile
					// unchanged and the preview untouched.
					saveFile(bitmap, charityPhotoName);
					setImage(bitmap);
				} catch (IOException e) {
					ToastUtils.showMessage("保存文件失败");
				}
			}
			if (requestCode == RESULT_CITY){//选择市区
				String district = data.getStringExtra("district");
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				regionId = data.getStringExtra("regionId");
			
				// If the province is "A", the city "B" and the district null, the button shows
				// "AB"; with a district "C" it shows "ABC".
				String cityName = district == null ? province + city : province + city + district;
				cityBtn.setText(cityName);
			}
			if (requestCode == RESULT_CLASS){//班级
				// ClassListActivity puts the chosen ClassModel under "class"; its id becomes
				// classId for doDeploy.
				ClassModel classModel = (ClassModel) data.getSerializableExtra("class");
				classId = classModel.getId();
		        choiceClassBtn.setText(classModel.getName());
			}
		}
	}
	
}
