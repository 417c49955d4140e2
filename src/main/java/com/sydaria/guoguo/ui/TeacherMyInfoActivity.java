/*
 * Shows a teacher's profile and saves edits to it. onCreate restores the camera URI, then initView
 * binds the widgets. initData then starts a background thread that builds three nested region
 * lists from the local City table, and posts a request for the current user, whose reply fills the
 * fields and the inherited user object. Clicks go through onClick to the region picker, the school
 * chooser, the sex wheel, the photo popup and the save request. Gallery, camera, crop and chooser
 * replies return through onActivityResult. The fields regionId, schoolId, filePath, sex and
 * isTrainSchool carry state between these steps, and doSave sends them as a multipart form.
 */
package com.sydaria.guoguo.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.my.ModifyMobileActivity;
import com.sydaria.guoguo.ui.my.SchoolChoiceActivity;
import com.sydaria.guoguo.ui.user.UpdatePassWordActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.EmojiTextWatcher;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.PictureUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.SaveRegionUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;
import com.sydaria.guoguo.view.SelectFilePopupWindow;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师个人信息
 */
public class TeacherMyInfoActivity extends GuoBaseFragmentActivity implements OnClickListener{
	/**
	 * Request codes matched in onActivityResult; REQUE_CROP is handed to clipPhoto, so the crop
	 * screen's reply comes back under it.
	 */
	private final int RESULT_PROVINCE = 600;
	private final int RESULT_SCHOOL = 601;
	private final int REQUE_CODE_PHOTO = 1000;
	private final int REQUE_CROP = 1001;
	private final int REQUESTCODE_TAKEPHOTO = 1002;
	private SelectFilePopupWindow menuWindow;
	/**
	 * Name of the cropped avatar file; saveFile writes it, and the same name is appended to the
	 * path kept in filePath.
	 */
	private final String userPhotoName = "UserPhoto.jpg";
	/**
	 * Set only after a crop is saved; doSave attaches the photo only when this is non-empty and
	 * the file exists, and a successful save resets it to "".
	 */
	private String filePath;
	private File photoFile;
	GuoAlertDialog alertDialog;
	/**
	 * True when the role code is "trteacher"; it picks the rolecode sent on save, and a school
	 * chooser reply can overwrite it.
	 */
	private boolean isTrainSchool;
	private Button btnSex, btnRegion, btnSchool, btnModifyMobile;
	private ImageView photoView;
	private EditText nickNameView,cardView, phoneView, emailView, teacherNoView, realNameView;
	private Button saveBtn, exitBtn,regionView;
	private DbUtils dbUtils;
	private String sex;
	private ImageView backBtn;
	private TextView titleView,userNameView;
	private EditText homeAddressText;
	private RelativeLayout teacherMyInfo;
	private Intent intent;
	/**
	 * Region id from the loaded profile, the region picker or a RESULT_PROVINCE reply; the school
	 * chooser will not open while it is null or "".
	 */
	private String regionId;
	/**
	 * Set to null whenever the region changes, so doSave leaves out both school parameters until a
	 * new school is chosen.
	 */
	private String schoolId;
	private String url,urlGetUser;
	private ScrollView layout_body;
	/**
	 * MediaStore URI the camera writes into; saved in onSaveInstanceState and restored in onCreate
	 * so the camera reply can still find it if the activity was recreated.
	 */
	private Uri photoUri;
	private AbWheelView sexWheelView;
	private View sexView;
	private OptionsPickerView pvOptions;
	/**
	 * Volatile because the loader thread writes it and the UI thread reads it in selectRegionId;
	 * it is set once the loop ends, whether or not a query threw.
	 */
	private volatile boolean cityListLoaded;
	/**
	 * Parallel picker data: index i here is a top-level region, options2Items.get(i) holds its
	 * cities, and options3Items.get(i).get(j) holds the districts of city j.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_myinfo);
		// Restored before initView and initData so a camera reply arriving after recreation still
		// has the URI to crop.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		// initView must come first because the profile reply in initData writes into the bound
		// views.
		initView();
		initData();
	}
	
	/**
	 * Opens the password screen with the "my" switch flag, the role code and the user id of the
	 * inherited user.
	 */
	public void modifyPassword(View view){
		intent = new Intent();
		intent.setClass(TeacherMyInfoActivity.this, UpdatePassWordActivity.class);
		intent.putExtra("switchFlag", "my");
		intent.putExtra("roleCode", user.getRoleCode());
		intent.putExtra("userId", user.getUserId());
		startActivity(intent);
	}

	@Override
	protected void initView() {
		layout_body = (ScrollView) findViewById(R.id.teacher_layout_body);
		
		btnModifyMobile = (Button)findViewById(R.id.btn_modify_mobile);
		btnModifyMobile.setOnClickListener(this);
		homeAddressText = (EditText)findViewById(R.id.home_address);
		photoView = (ImageView) findViewById(R.id.user_photo);
		btnRegion = (Button) findViewById(R.id.btn_region);
		btnSchool = (Button) findViewById(R.id.btn_school);
		btnRegion.setOnClickListener(this);
		btnSchool.setOnClickListener(this);
		realNameView = (EditText) findViewById(R.id.username);
		nickNameView = (EditText) findViewById(R.id.nick_name);
		saveBtn = (Button) findViewById(R.id.btn_save);
		// The save button is made visible here; its click leads to doSave.
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		exitBtn = (Button) findViewById(R.id.btn_exit);
		backBtn = (ImageView) findViewById(R.id.include_title_head_back);
		exitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		teacherMyInfo = (RelativeLayout)findViewById(R.id.teacher_myinfo);
		titleView.setText("教师信息");
		// Tapping the whole teacher_myinfo row opens the photo source popup.
		teacherMyInfo.setOnClickListener(this);
		userNameView = (TextView)findViewById(R.id.user_name);
		btnSex = (Button) findViewById(R.id.sex);
		btnSex.setOnClickListener(this);
		cardView = (EditText) findViewById(R.id.id_card);
		phoneView = (EditText) findViewById(R.id.telphone);
		emailView = (EditText) findViewById(R.id.e_mail);
		// Looks up the same id as btnRegion, so both fields hold one Button; the profile reply
		// writes through regionView, while the picker and doSave use btnRegion.
		regionView = (Button) findViewById(R.id.btn_region);
		teacherNoView = (EditText) findViewById(R.id.teacher_no);
	}

	@Override
	protected void onResume() {
		// A dialog still showing when the activity paused is dismissed and shown again on resume.
		if (alertDialog != null && alertDialog.isShow()) {
			alertDialog.dismiss();
			alertDialog.show();
		}
		super.onResume();
	}
	@Override
	protected void initData() {
		initCityList();
		// For example, role "trteacher" gives true, while "teacher" or any other code gives false.
		if ("trteacher".equals(user.getRoleCode())) {
			isTrainSchool = true;
		} else {
			isTrainSchool = false;
		}
		// url is the save endpoint and urlGetUser the load endpoint, both prefixed with the
		// baseUrl string resource.
		url = getString(R.string.baseUrl) + getString(R.string.url_update_userInfo);
		urlGetUser = getString(R.string.baseUrl) + getString(R.string.url_get_userInfo);
		// The city list loads on its own thread, so this request goes out without waiting for it.
		doGetUserInfo();
	}
	

	private void doGetUserInfo() {
        AbRequestParams params = new AbRequestParams();
		
		// Only the user id is sent; the reply carries every profile field.
		params.put("userId", user.getUserId());
		startProgressDialog("正在加载");
		mAbHttpUtil.post(urlGetUser, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");
					String result = object.getString("result");
					// Fields are copied only when code is "0000"; any other code changes nothing,
					// and onFinish still closes the progress dialog.
					if("0000".equals(code)){
						Map<String, Object> map = JSONUtil.getMapForJson(result);
						user.setCard(map.get("cardno").toString());
				        cardView.setText(user.getCard());
						user.setTeacherschregid(map.get("teacherschregid").toString());
						// Taking the region id from the profile lets the school chooser open
						// without the user picking a region first.
						regionId = user.getTeacherschregid();
						user.setTeacherschreg(map.get("teacherschreg").toString());
						regionView.setText(user.getTeacherschreg());
						user.setTeacherschname(map.get("teacherschname").toString());
						btnSchool.setText(user.getTeacherschname());
						// Keeping the stored school id makes doSave resend the current school even
						// if it is not changed.
						schoolId = map.get("teacherschid").toString();
						user.setPhoto(map.get("photo").toString());
						user.setEmail(map.get("email").toString());
				        emailView.setText(user.getEmail());
						user.setMobile(map.get("mobile").toString());
				        phoneView.setText(user.getMobile());
						user.setRoleCode(map.get("rolecode").toString());
						// The avatar URL is Constant.IMAGE_URL2 joined with the stored photo path.
						ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), 
		 	        			photoView, ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(
		 	        					TeacherMyInfoActivity.this, photoView));
						user.setRealName(map.get("realname").toString());
						realNameView.setText(user.getRealName());
						user.setNickname(map.get("nickname").toString());
						nickNameView.setText(user.getNickname());
						user.setSex(map.get("sex").toString());
						// "f" shows 女; any other value, including an empty one, shows 男.
						if("f".equals(user.getSex())){
							btnSex.setText("女");
						} else {
							btnSex.setText("男");
						}
						user.setUsername(map.get("loginname").toString());
						userNameView.setText(user.getUsername());
						user.setTeacherno(map.get("teacherno").toString());
						teacherNoView.setText(user.getTeacherno());
						// familyaddress is the only key checked for absence; a missing value shows
						// as an empty field.
						homeAddressText.setText(map.get("familyaddress") != null? map.get("familyaddress").toString():"");
						 //保存登陆信息到首选项
						PreferencesUtils.saveObject(TeacherMyInfoActivity.this, "user", user);
						
						// The watchers are added after the setText calls above, so the loaded
						// values do not pass through them.
						homeAddressText.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,homeAddressText));
						realNameView.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,realNameView));
						nickNameView.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,nickNameView));
						cardView.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,cardView));		
						phoneView.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,phoneView));
						emailView.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,emailView));
						teacherNoView.addTextChangedListener(new EmojiTextWatcher(TeacherMyInfoActivity.this,teacherNoView));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
				// Closes the dialog on every outcome; onFailure below also closes it after the
				// toast.
				stopProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
		
	}
	
	private void showPhotoDialog() {
		// The activity is passed as listener, so the popup's btn_pick_file and btn_take_photo
		// clicks come back through onClick.
		menuWindow = new SelectFilePopupWindow(TeacherMyInfoActivity.this, this);
		menuWindow.showAtLocation(layout_body, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			// Logout confirmation; nothing is cleared until the positive button is pressed.
			alertDialog = new GuoAlertDialog(this);
			alertDialog.setTitle(getString(R.string.title_tellu));
			alertDialog.setMessage(getString(R.string.msg_exit));
			alertDialog.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Constant.ACTION_MOVEALL_MYRECIVER);
					// The broadcast goes out first, then preferences are wiped between getRegion
					// and saveRegion, so the region survives the clear before MainActivity starts
					// and this screen finishes.
					LocalBroadcastManager.getInstance(TeacherMyInfoActivity.this).sendBroadcast(intent);
					// 保存地区id
					SaveRegionUtil.getInstance().getRegion();
					
					PreferencesUtils.clear(TeacherMyInfoActivity.this);

					// 保存地区id
					SaveRegionUtil.getInstance().saveRegion();
					Intent  intent2 = new Intent();
					intent2.setClass(TeacherMyInfoActivity.this,MainActivity.class);
					startActivity(intent2);
					alertDialog.dismiss();
					finish();
				}
			});
			alertDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.btn_region:
			selectRegionId();
			break;
			
		case R.id.btn_modify_mobile:
			openActivity(ModifyMobileActivity.class);
			break;
		case R.id.sex:
			initWheelSex();
			break;
		case R.id.btn_school:
			// The region id is passed to SchoolChoiceActivity, so no school list can be requested
			// without one; the reply returns under RESULT_SCHOOL.
			if (regionId == null || "".equals(regionId)) {
				ToastUtils.showMessage("请先选择区域");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("regionId", regionId);
			openActivityForResult(SchoolChoiceActivity.class, bundle, RESULT_SCHOOL);
			break;
		case R.id.btn_save:
			doSave();
			break;
		case R.id.teacher_myinfo:
			showPhotoDialog();
			break;
		case R.id.btn_pick_file:
			// These ids come only from the popup, so menuWindow was created by showPhotoDialog
			// before either can be clicked.
			menuWindow.dismiss();
			getImageFromPhoto(this, REQUE_CODE_PHOTO);
			break;
		case R.id.btn_take_photo:
			menuWindow.dismiss();
			try {
				// An empty MediaStore entry, titled with a yyyy_MM_dd_HH_mm_ss timestamp, is
				// inserted and passed as EXTRA_OUTPUT, so the camera writes the full image there;
				// any exception, such as a failed insert or no camera app, ends in the error
				// toast.
				Intent takePhotoInent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

				ContentValues values = new ContentValues();
			    values.put(MediaStore.Images.Media.TITLE, filename);
			    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				takePhotoInent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(takePhotoInent, REQUESTCODE_TAKEPHOTO);
			} catch (Exception e) {
				ToastUtils.showMessage(getString(R.string.open_camero_error), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	private void initCityList() {
		new Thread() {
			@Override
			public void run() {

				// dbUtils is assigned here on the loader thread and reused in the picker callback,
				// which can only run after cityListLoaded is set below.
				dbUtils = GGApplication.getDbUtils();
				try {
					// Rows with level "2" form the first column; each child level is found by
					// parent_id.
					List<City> options1List = dbUtils.findAll(Selector.from(City.class)
							.where(WhereBuilder.b("level", "=", "2")));
					for (City city : options1List) {
						options1Items.add(city.getCityName());
						List<City> options2List = dbUtils.findAll(Selector.from(City.class)
								.where(WhereBuilder.b("parent_id", "=", city.getId())));
						ArrayList<String> optionsList = new ArrayList<String>();
						ArrayList<ArrayList<String>> rArrayListArrayList = new ArrayList<ArrayList<String>>();
						// A region with no cities gets one "" city holding one "" district, so all
						// three lists stay aligned and the picker indexes never run past them.
						if (options2List.size() > 0) {
							for (City city2 : options2List) {
								optionsList.add(city2.getCityName());
								ArrayList<String> lastList = new ArrayList<String>();
								List<City> options3List = dbUtils.findAll(Selector.from(City.class)
										.where(WhereBuilder.b("parent_id", "=", city2.getId())));
								// A city with no districts gets a single "" entry for the same
								// reason.
								if(options3List.size() == 0) {
									lastList.add("");
								} else {
									for (City city3 : options3List) {
										// Districts named 市辖区 are skipped and never shown in the
										// third column.
										if(city3.getCityName().equals("市辖区")) {
											continue;
										}
										lastList.add(city3.getCityName());
									}
								}
								rArrayListArrayList.add(lastList);
							}
						} else {
							optionsList.add("");
							ArrayList<String> lastList = new ArrayList<String>();
							lastList.add("");
							rArrayListArrayList.add(lastList);
						}
						options2Items.add(optionsList);
						options3Items.add(rArrayListArrayList);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The flag is set even after a DbException, in which case the lists hold only what
				// was read before the failure.
				cityListLoaded = true;
			}
		}.start();
	}
	
	/**
	 * 选择区域
	 */
	public void selectRegionId() {
		//选项选择器
		
		if(!cityListLoaded) {
			// The picker is refused until the loader thread has finished, because its lists are
			// handed over only once.
			ToastUtils.showMessage("正在加载地区数据");
			return;
		}
		// Built once and reused; setPicker gets the fully loaded lists on the first call.
		if(pvOptions == null ) {
			pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3, View v) {
					//返回的分别是三个级别的选中位置
					String province = options1Items.get(options1);
					// option2 indexes the city list of the chosen top-level region, and options3
					// the district list of that city.
					String city = options2Items.get(options1).get(option2);
					String region = options3Items.get(options1).get(option2).get(options3);
					String tx ="";
					// A middle level of 市辖区 or 县 is left out of the label; for example, P with 市辖区
					// and district D shows "PD", while P, city C and D shows "PCD".
					if(!city.equals("市辖区") && !city.equals("县")) {

						tx = province+city+region;
					} else {

						tx = province+region;
					}
					btnRegion.setText(tx);
					// A new region makes the old school invalid, so the id and label are cleared.
					schoolId = null;
					btnSchool.setText("");
					City model = null;
					try {
						// Districts can share a name, so all rows with that name are fetched, then
						// the top region (level 2 and its name) and its child city are found, and
						// the district whose pid equals that city's id is taken.
						if(!TextUtils.isEmpty(region)) {
							List<City> options1List = dbUtils.findAll(Selector.from(City.class)
									.where(WhereBuilder.b("name", "=", region)));
							City province1 = dbUtils.findFirst(Selector.from(City.class)
									.where(WhereBuilder.b("level", "=", "2").and("name", "=", province)));
							City city1 = dbUtils.findFirst(Selector.from(City.class)
									.where(WhereBuilder.b("name", "=", city).and("parent_id", "=", province1.getId())));
							for(int i=0;i< options1List.size();i++)
								if(options1List.get(i).getPid().equals(city1.getId())){
									model = options1List.get(i);
									break;
								}
						} else {

							// With no district, the row is looked up by city name, or by the top
							// region's name when the city is "" too.
							if(TextUtils.isEmpty(city)) {
								model = dbUtils.findFirst(Selector.from(City.class)
										.where(WhereBuilder.b("name", "=", province)));
							} else {
								model = dbUtils.findFirst(Selector.from(City.class)
										.where(WhereBuilder.b("name", "=", city)));
							}
						}
						// If nothing matched, regionId keeps its earlier value even though the
						// label has changed.
						if(model != null) {
							regionId = model.getId();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
			})
					.setSubmitText("确定")
					.setCancelText("取消")
					.setTitleText("城市选择")
					.setSubCalSize(18)
					.setTitleSize(18)
					.setTitleColor(Color.BLACK)
					.setSubmitColor(Color.BLUE)
					.setCancelColor(Color.BLUE)
					.setLinkage(true)//联动查询
					.setCyclic(false, false, false)//循环与否
					.setOutSideCancelable(false)//点击外部不关闭
					.setSelectOptions(2,0, 0)  //设置默认选中项
					.build();
			pvOptions.setPicker(options1Items,options2Items,options3Items);//三级选择器
		}
		pvOptions.show();
	}

	private void doSave() {
		if(user == null ) {
			ToastUtils.showMessage("无法获取用户对象");
			return;
		}
		// Only exact empty strings are rejected, and the first failing check shows its toast and
		// stops the save.
		if("".equals(realNameView.getText().toString())) {
			ToastUtils.showMessage("姓名不能为空");
			return;
		}
		if("".equals(nickNameView.getText().toString())) {
			ToastUtils.showMessage("昵称不能为空");
			return;
		}
		if("".equals(btnSex.getText().toString())) {
			ToastUtils.showMessage("性别不能为空");
			return;
		}
		if("".equals(phoneView.getText().toString())) {
			ToastUtils.showMessage("手机不能为空");
			return;
		}
		startProgressDialog("正在修改信息");
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("userid", user.getUserId());
		// The photo part is added only when a cropped file was saved and still exists on disk.
		if(!TextUtils.isEmpty(filePath)) {
			photoFile = new File(filePath);
			if(photoFile.exists()) {
				params.addBodyParameter("photo", photoFile);
			}
		}
		params.addBodyParameter("realname", realNameView.getText().toString());
		params.addBodyParameter("email", emailView.getText().toString());
		params.addBodyParameter("mobile", phoneView.getText().toString());
		params.addBodyParameter("cardno", cardView.getText().toString());
		params.addBodyParameter("familyaddress", (homeAddressText.getText()!=null)?homeAddressText.getText().toString():"");
		// The label 男 maps to "m"; any other label, including 女, maps to "f".
		if("男".equals(btnSex.getText().toString().trim())) {
			sex = "m";
		} else {

			sex = "f";
		}
		params.addBodyParameter("sex", sex);
		// The region and school parameters are sent only when set; school id and name go together.
		if(regionId != null) {

			params.addBodyParameter("regionid", regionId);
		}
		if(schoolId != null ) {

			params.addBodyParameter("teacherschid", schoolId);
			params.addBodyParameter("teacherschname", btnSchool.getText().toString());
		}
		params.addBodyParameter("nickName", nickNameView.getText().toString());
		params.addBodyParameter("teacherno", teacherNoView.getText().toString());
		// The role code follows isTrainSchool, which a school chooser reply may have changed.
		if(isTrainSchool) {
			params.addBodyParameter("rolecode", "trteacher");
		} else {
			params.addBodyParameter("rolecode", "teacher");
		}
		Log.e("TeacherMyInfoActivity", "doSave:"+params);

		// Sent as a multipart POST through the application's shared xUtils HttpUtils.
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					Log.e("TeacherMyInfoActivity", "onSuccess:" + object.toString());
					String code = object.getString("code");
					String msg = object.getString("msg");
					// On "0000" the local user is updated from the form fields, not from the
					// reply; other codes only show the server message.
					if ("0000".equals(code)) {
						user.setRoleCode(isTrainSchool?"trteacher":"teacher");
						user.setSex(sex);
						user.setRealName(realNameView.getText().toString());
						user.setEmail(emailView.getText().toString());
						user.setMobile(phoneView.getText().toString());
						user.setCard(cardView.getText().toString());
						if(regionId != null) {							
							user.setTeacherschregid(regionId);
							user.setTeacherschreg(btnRegion.getText().toString());
						}
						if(schoolId != null) {							
							user.setTeacherschid(schoolId);
							user.setTeacherschname(btnSchool.getText().toString());
						}
						user.setTeacherno(teacherNoView.getText().toString());
						// ACTION_UPDATE_PHOTO carries the new nickname and, when a photo was
						// uploaded, the local File.
						intent = new Intent();
						intent.putExtra("nickName", nickNameView.getText().toString());
						 if(!TextUtils.isEmpty(filePath) &&  null != photoFile) {
						    	intent.putExtra("photo", photoFile);
						 }
					     intent.setAction(Constant.ACTION_UPDATE_PHOTO);
					     LocalBroadcastManager.getInstance(TeacherMyInfoActivity.this).sendBroadcast(intent);
					    
					    ToastUtils.showMessage(msg);
					    LogUtils.d(Constant.IMAGE_URL2 + user.getPhoto());
					        	
					        	// A non-empty photo path from the reply replaces the stored one.
					        	String photo = object.getString("photo");
					        	if(photo != null && !"".equals(photo)){
									    user.setPhoto(photo);
									}
					        	if(!"".equals(photo) &&  user.getNickname() != null ) {
					        		if(!user.getNickname().equals(nickNameView.getText().toString())) {
					        			
					        		}
					        	}
					     user.setNickname(nickNameView.getText().toString());
					    LogUtils.d(Constant.IMAGE_URL2 + user.getPhoto());
					    // The user is saved to preferences and filePath is cleared so the same
					    // file is not sent again; an EventBus Result with code 1 is posted before
					    // the screen closes.
					    PreferencesUtils.saveObject(TeacherMyInfoActivity.this, "user", user);
					    filePath = "";
					    Result result = new Result();
						result.setCode(1);
						EventBus.getDefault().post(result);//发送刷新信号
						finish();
					}else {
						ToastUtils.showMessage(msg);
					}
					// Runs after both the success and the error branch.
					stopProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
	}

	private void initWheelSex(){
		// A new view and dialog are built on every tap; the wheel starts at its first item.
		sexView = getLayoutInflater().inflate(R.layout.choose_one, null);
		sexWheelView = (AbWheelView)sexView.findViewById(R.id.sex_view);
		
		List<String> list = new ArrayList<String>();
		list.add("男");
		list.add("女");

		AbStringWheelAdapter adapter = new AbStringWheelAdapter(list);
		sexWheelView.setCenterSelectGradientColors(null);
		sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
		sexWheelView.setCenterSelectStrokeWidth(1);
		
		sexWheelView.setAdapter(adapter);

		// 14dp converted to pixels is used as the wheel's text size.
		int padding = (int) AbViewUtil.dip2px(this,14);
		
		sexWheelView.setValueTextSize(padding);
 		sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
		sexWheelView.setAlpha(0.5f);

		AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);
		Button okBtn = (Button)sexView.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());

				// Index 0 is 男 and 1 is 女; only the label is set here, and doSave maps it to "m"
				// or "f".
				int currentItem = sexWheelView.getCurrentItem();
				String item = sexWheelView.getAdapter().getItem(currentItem);
				btnSex.setText(item);
			}
		});
	}
	
	/**
	 * 显示本地保存的头像
	 */
	private void  setImage(){
    	// Shows the avatar from the path stored under "user_photo" after a crop is saved.
    	if(PreferencesUtils.getString(this, "user_photo") != null){
    		photoView.setImageBitmap(getLoacalBitmap(PreferencesUtils.getString(this, "user_photo")));
    	}
    }
	
	/**
	 * Returns null when the file is missing; the stream is closed in finally on every path.
	 */
	public static Bitmap getLoacalBitmap(final String url) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output URI across recreation; onCreate reads it back.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed replies are ignored entirely.
		if(resultCode == RESULT_OK) {
			Log.e("TeacherMyInfoActivity", "onActivityResult:");
			if(requestCode == REQUE_CODE_PHOTO) {
				// The gallery reply gives the picked image's URI, which goes straight to cropping.
				Uri uri = data.getData();
				clipPhoto(uri, REQUE_CROP);
				
			}
			if(requestCode == REQUESTCODE_TAKEPHOTO) {
				// The camera image at photoUri is first rotated upright, then sent to cropping
				// like a gallery pick.
				PictureUtils.setNoramlDigree(PictureUtils.getPathByUri(this, photoUri));
				clipPhoto(photoUri, REQUE_CROP);
			}
			if(requestCode == REQUE_CROP) {
				// The crop reply carries the bitmap in the "data" extra; it is saved under
				// userPhotoName, its path stored in filePath and in "user_photo", and then shown
				// by setImage.
				if(data.getExtras() != null) {
					Bitmap photo = data.getParcelableExtra("data"); 
					try {
						saveFile(photo, userPhotoName);
						filePath = "/data/data/com.sydaria.guoguo/image/" + userPhotoName;
						PreferencesUtils.putString(this, "user_photo", filePath);
						setImage();
						uploadUserAvatar(Bitmap2Bytes(photo));
					} catch (IOException e) {
						ToastUtils.showMessage("保存文件失败");
					}
				}
			}
			// Region and school choosers return here after the photo checks above.
			switch (requestCode) {
			case RESULT_PROVINCE:
				String cityName = data.getStringExtra("district");
				String provinceName = data.getStringExtra("province");
				String unitName = data.getStringExtra("city");
				regionId = data.getStringExtra("regionId");
				String regionStr = "";
				// With no district, the label is top region plus city; otherwise all three names
				// are joined. Either way the old school is cleared.
				if (cityName == null) {
					regionStr = provinceName + unitName;
				} else {
					regionStr = provinceName + unitName + cityName;
				}
				btnRegion.setText(regionStr);
				schoolId = null;
				btnSchool.setText("");
				break;

			case RESULT_SCHOOL:
				schoolId = data.getStringExtra("id");
				btnSchool.setText(data.getStringExtra("name"));
				// A school reply can switch the teacher to the training role used by doSave.
				isTrainSchool = data.getBooleanExtra("isTrainSchool", false);
				break;
			}
		}
	}
	
	private void uploadUserAvatar(byte[] data) {
		if(NetworkUtils.isAvailable(this) && NetworkUtils.isConnected(this)) {
			
		}
	}
	
	  /**
	   * PNG is lossless, so the quality value 100 has no effect on the output bytes.
	   */
	  public byte[] Bitmap2Bytes(Bitmap bm) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	        return baos.toByteArray();
		 }
}
