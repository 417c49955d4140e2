/*
 * Lets the user view and edit one device's profile. It fetches the saved details from the server
 * into the form and lets the user change the photo, sex, birth date and school in/out times
 * through gallery and wheel pickers. It posts the edited form back to the server. onCreate wires
 * the views first, then initData builds both URLs and loads the details. The picked photo is
 * scaled, cached under a fixed file name and recorded in uploadPath, which doSubmit reads when
 * building the upload.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbImageUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.DateWheelUtil;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑设备信息
 * 
 */
public class DeviceInfoDetailActivity extends GuoBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Read from the "deviceModel" intent extra in initData; its useId keys both the detail request
	 * and the update request.
	 */
	private DeviceModel deviceModel;

	/** 设备照片 */
	private ImageView devicePhoto;
	private Button backBtn, btnSave, btnSex, btnBirthday;
	private TextView titleView;

	private EditText nickNameText, weightText, hightText, schoolNameText,
			classNameText;
	/**
	 * Request code for the gallery pick; onActivityResult only handles results carrying this code.
	 */
	private final int REQUE_CODE_PHOTO = 1000;
	/** 选择出生年月 */
	private View ymdView;

	private AbWheelView yearWheelView, monthWheelView, dayWheelView,
			HHWheelView, mmWheelView, sexWheelView;

	/** 设备图片缓存保存路径 */
	private final String devicePhotoPath = "DevicePhoto.jpg";
	private Bitmap photobitmap;
	private AbImageLoader abImageLoader;
	/**
	 * url and urlUpdate are built in initData; the form values are copied in doSubmit so the
	 * success callback can still read nickName for the broadcast.
	 */
	private String hight, weight, nickName, schoolName, className, url,
			urlUpdate, eqId, age;
			// 入校时间
	private Button btnSchoolTime,
			// 出校时间
			btnSchoolLeaveTime;
	/**
	 * Stays empty until a gallery image is cached, and doSubmit then sends an empty "photo"
	 * parameter instead of a file.
	 */
	private String uploadPath = "";
	// 入校时间、出校时间选择控件
	private View timeView;

	// 性别选择控件
	private View sexView;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because doGetDetail's callback writes into the views
		// that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_detail);
		abImageLoader = AbImageLoader.getInstance(this);
		abImageLoader.setErrorImage(R.mipmap.device_default_photo);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		devicePhoto = (ImageView) findViewById(R.id.device_photo);
		devicePhoto.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		nickNameText = (EditText) findViewById(R.id.nick_name);
		weightText = (EditText) findViewById(R.id.weight);
		schoolNameText = (EditText) findViewById(R.id.school);
		classNameText = (EditText) findViewById(R.id.classes);
		hightText = (EditText) findViewById(R.id.height);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		btnBirthday = (Button) findViewById(R.id.birthday);
		btnSex = (Button) findViewById(R.id.sex);
		btnSex.setOnClickListener(this);
		btnSave.setVisibility(View.VISIBLE);
		// 标题
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("编辑设备信息");
		// 入校时间
		btnSchoolTime = (Button) findViewById(R.id.btn_school_time);
		// 出校时间
		btnSchoolLeaveTime = (Button) findViewById(R.id.btn_school_leave_time);
		btnSchoolLeaveTime.setOnClickListener(this);
		btnSchoolTime.setOnClickListener(this);
		btnBirthday.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The caller must supply this extra; doGetDetail dereferences it right away to read the
		// useId.
		deviceModel = (DeviceModel) getIntent().getSerializableExtra(
				"deviceModel");
		url = getString(R.string.baseUrl)
				+ getString(R.string.url_device_info_detail);
		urlUpdate = getString(R.string.baseUrl)
				+ getString(R.string.url_update_equser);
		doGetDetail();
	}

	/**
	 * Records the cached file name so that the next doSubmit uploads it, and shows the bitmap in
	 * place of the server photo.
	 */
	private void setImage(Bitmap bitmap, String path) {
		photobitmap = bitmap;
		devicePhoto.setImageBitmap(bitmap);
		uploadPath = path;
	}

	/**
	 * Posts the device's useId to the detail URL and, on a "0000" code, parses the "result" string
	 * into a map and copies each field into its form control. A progress dialog spans the request.
	 */
	private void doGetDetail() {
		final AbRequestParams params = new AbRequestParams();
		params.put("useId", deviceModel.getUseId());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String result = obj.getString("result");
					// Other codes leave the form untouched, with no message.
					if ("0000".equals(obj.getString("code"))) {
						Map map = JSONUtil
								.getMapForJson(result);
						String nickname = map.get("nickname").toString();
						nickNameText.setText(nickname);
						btnSex.setText(map.get("userSex").toString());
						String userWeight = map.get("userWeight").toString();
						weightText.setText(userWeight);
						String userHight = map.get("userHight").toString();
						hightText.setText(userHight);
						// userBirth is the only field checked for null; every other key is read
						// with toString and must be present in the result.
						if (map.get("userBirth") != null) {
							String userBirth = map.get("userBirth").toString();
							btnBirthday.setText(userBirth);
						}
						String userSchool = map.get("userSchool").toString();
						schoolNameText.setText(userSchool);
						String userClass = map.get("userClass").toString();
						classNameText.setText(userClass);
						String startTime = map.get("startTime").toString();
						btnSchoolTime.setText(startTime);
						String endTime = map.get("endTime").toString();
						btnSchoolLeaveTime.setText(endTime);
						// The server returns a relative picture name, so it is prefixed with the
						// image base URL; a failed load shows the error image set in onCreate.
						String userPic = Constant.IMAGE_URL2
								+ map.get("userPic").toString();
						abImageLoader.display(devicePhoto, userPic);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				stopProgressDialog();
				// The progress dialog is closed here as well as in onFinish, and the error text is
				// shown as a toast.
				ToastUtils.showMessage(error.getMessage());
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: back, photo pick, save, and one wheel picker per selectable
		// field.
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.device_photo:
			getImageFromPhoto(this, REQUE_CODE_PHOTO);
			break;
		case R.id.btn_save:
			doSubmit();
			break;
			// 选择性别
		case R.id.sex:
			initWheelSex();
			break;
			// 选择出生年月日
		case R.id.birthday:
			initWheelBirthday();
			break;
			// 选择入校时间
		case R.id.btn_school_time:
			initWheelSchoolTime();
			break;
			// 选择出校时间
		case R.id.btn_school_leave_time:
			initWheelSchoolLeaveTime();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交,修改设备信息
	 */
	private void doSubmit() {
		// The values are copied into fields so that the asynchronous callback below reads what was
		// submitted.
		nickName = nickNameText.getText().toString();
		weight = weightText.getText().toString();
		hight = hightText.getText().toString();
		schoolName = schoolNameText.getText().toString();
		className = classNameText.getText().toString();
		final RequestParams params = new RequestParams();

		// Nickname and sex are the only required fields; whitespace-only input counts as empty and
		// stops the submit before any request is sent.
		if (nickName.trim().equals("")) {
			ToastUtils.showMessage("昵称不能为空");
			return;
		}
		if (btnSex.getText().toString().trim().equals("")) {
			ToastUtils.showMessage("性别不能为空");
			return;
		}
		params.addBodyParameter("useId", deviceModel.getUseId());
		params.addBodyParameter("nickname", nickName);
		params.addBodyParameter("userSex", btnSex.getText().toString());
		params.addBodyParameter("eqId", eqId);
		params.addBodyParameter("userWeight", weight);
		params.addBodyParameter("userHight", hight);
		String userBirth = btnBirthday.getText().toString();
		// The birthday button shows the Chinese year/month/day form, which is rewritten for the
		// server. For example, 2010年5月3日 becomes 2010-5-3, and SimpleDateFormat still parses the
		// single-digit month and day against yyyy-MM-dd.
		if (!"".equals(userBirth)) {
			// 将生日转换为yyyy-MM-dd格式
			String userbirthSubstring = userBirth.replace("年", "-")
					.replace("月", "-").replace("日", "");
			// 计算用户的年龄
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			try {
				Date birthday = simpleDateFormat.parse(userbirthSubstring
						.trim());
				// If parsing fails, age keeps whatever value it held before, and the converted
				// string is still sent as userBirth.
				age = String.valueOf(TimeUtils.age(birthday));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("userBirth", userbirthSubstring.trim());
		}
		params.addBodyParameter("userAge", age);
		params.addBodyParameter("userSchool", schoolName);
		params.addBodyParameter("userClass", className);
		params.addBodyParameter("startTime", btnSchoolTime.getText().toString());
		params.addBodyParameter("endTime", btnSchoolLeaveTime.getText()
				.toString());
		// A File body parameter makes xUtils send the request as multipart. It points at the same
		// directory and name that onActivityResult clears before calling saveFile.
		if (TextUtils.isEmpty(uploadPath)) {
			params.addBodyParameter("photo", "");
		} else {
			params.addBodyParameter("photo", new File(
					"/data/data/com.sydaria.guoguo/image/", uploadPath));
		}
		// The update goes through the shared xUtils client rather than mAbHttpUtil, and no
		// progress dialog is shown.
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, urlUpdate, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// On success, the new photo name and nickname are broadcast so that
							// listeners can refresh, and the screen closes. Otherwise the server's
							// msg is shown and the user stays on the form.
							if ("0000".equals(obj.getString("code"))) {
								String photo = obj.getString("photo");
								intent = new Intent();
								intent.setAction(Constant.ACTION_UPDATE_DEVICE_PHOTO);
								intent.putExtra("photo", photo);
								intent.putExtra("nickName", nickName);
								sendBroadcast(intent);
								finish();
							} else {
								String msg = obj.getString("msg");
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showMessage(error.getMessage());
					}
				});
	}

	/**
	 * 选择出生年月日
	 */
	private void initWheelBirthday() {
		// The layout is inflated again on every tap, so each dialog has fresh wheels.
		ymdView = getLayoutInflater().inflate(R.layout.choose_three, null);
		yearWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView1);
		monthWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView2);
		dayWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView3);

		Button okBtn = (Button) ymdView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) ymdView.findViewById(R.id.cancelBtn);

		Calendar calendar = Calendar.getInstance();
		// The wheels start at today's date. Calendar months are zero-based, so 1 is added: January
		// is passed as 1.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// 选择年月日
		DateWheelUtil.initWheelDatePicker(this, btnBirthday, yearWheelView,
				monthWheelView, dayWheelView, okBtn, cancelBtn, year,
				month + 1, day, 1900, 2025, true);
		// The year range 1900 to 2025 is passed to DateWheelUtil, which writes the chosen date
		// into btnBirthday.
		AbDialogUtil.showDialog(ymdView, Gravity.BOTTOM);
	}

	/**
	 * 选择学校出校时间
	 */
	private void initWheelSchoolLeaveTime() {
		// Starts the hour and minute wheels at the current time. DateWheelUtil writes the chosen
		// time into btnSchoolLeaveTime.
		timeView = getLayoutInflater().inflate(R.layout.choose_two, null);
		// 时间选择器
		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		// 分钟选择器
		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);

		Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);

		Calendar calendar = Calendar.getInstance();

		int minute = calendar.get(Calendar.MINUTE);
		int HH = calendar.get(Calendar.HOUR_OF_DAY);
		// 选择小时，分钟
		DateWheelUtil.initWheelTimePicker2(this, btnSchoolLeaveTime,
				HHWheelView, mmWheelView, okBtn, cancelBtn, HH, minute, true);
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);

	}

	/**
	 * 选择学校入校时间
	 */
	private void initWheelSchoolTime() {
		// Same picker as the leave time, but the result goes to btnSchoolTime.
		timeView = getLayoutInflater().inflate(R.layout.choose_two, null);
		// 时间选择器
		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		// 分钟选择器
		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);

		Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);

		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		int HH = calendar.get(Calendar.HOUR_OF_DAY);
		// 选择小时，分钟
		DateWheelUtil.initWheelTimePicker2(this, btnSchoolTime, HHWheelView,
				mmWheelView, okBtn, cancelBtn, HH, minute, true);
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);
	}

	/**
	 * 选择性别
	 */
	private void initWheelSex() {
		// A two-entry wheel; the chosen label becomes the sex value that doSubmit requires and
		// sends unchanged.
		sexView = getLayoutInflater().inflate(R.layout.choose_one, null);
		sexWheelView = (AbWheelView) sexView.findViewById(R.id.sex_view);
		List<String> list = new ArrayList<String>();
		list.add("男");
		list.add("女");
		AbStringWheelAdapter adapter = new AbStringWheelAdapter(list);
		// 设置控件的一些属性
		sexWheelView.setCenterSelectGradientColors(null);
		sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
		sexWheelView.setCenterSelectStrokeWidth(1);
		sexWheelView.setAdapter(adapter);
		sexWheelView.setLabelTextSize(14);
		sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
		sexWheelView.setAlpha((float) 0.5);
		// The listener can be attached after the dialog is shown because okBtn belongs to the same
		// sexView.
		AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);
		Button okBtn = (Button) sexView.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The selection is read by index from the wheel's own adapter, so the button text
				// always matches one of the two list entries.
				AbDialogUtil.removeDialog(view.getContext());
				int currentItem = sexWheelView.getCurrentItem();
				String item = sexWheelView.getAdapter().getItem(currentItem);
				btnSex.setText(item);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled picks and other request codes are ignored.
		if (resultCode == RESULT_OK) {
			// 选取相册上的图片
			if (requestCode == REQUE_CODE_PHOTO) {
				Uri uri = data.getData();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
					// Scales the picked image to 300 by 300 before caching, so the upload stays
					// small whatever the source size.
					bitmap = AbImageUtil.getScaleBitmap(bitmap, 300, 300);
					// 先删除已有的缓存文件
					File file = new File(
							"/data/data/com.sydaria.guoguo/image/",
							devicePhotoPath);
					// Any previous cached photo is deleted first, so saveFile writes a fresh file
					// under the same name.
					if (file.exists()) {
						file.delete();
					}
					// 保存图片缓存
					saveFile(bitmap, devicePhotoPath);
					setImage(bitmap, devicePhotoPath);
				} catch (IOException e) {
					// If reading or saving fails, the stack trace is printed, and the preview and
					// uploadPath stay as they were.
					e.printStackTrace();
				}
			}
		}
	}
}
