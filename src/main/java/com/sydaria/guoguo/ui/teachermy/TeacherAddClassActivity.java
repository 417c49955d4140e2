/*
 * Lets a teacher apply to join a class by choosing a region, school, grade (skipped for training
 * schools) and class, and entering a subject. Region data comes from the local City table.
 * initCityList loads it on a background thread, and selectRegionId opens the picker only after
 * cityListLoaded is set. School, grade and class are chosen in separate activities keyed by
 * request codes, and each one needs the id chosen before it. doAdd picks the endpoint from
 * isTrainSchool. On success it sends an ACTION_UPDATE_CLASS local broadcast and goes back.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.ui.my.ClassChoiceActivity;
import com.sydaria.guoguo.ui.my.GradeChoiceActivity;
import com.sydaria.guoguo.ui.my.SchoolChoiceActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 教师班级添加页面<br>
 * 
 * 
 */
public class TeacherAddClassActivity extends GuoBaseActivity implements
		View.OnClickListener {

	Button btnSchool;
	Button btnGrade;
	Button btnClass;
	private EditText subjectText;
	private Button backBtn;
	Button okBtn;
	private TextView titleView;;

	/**
	 * Read from the "class" intent extra in initData.
	 */
	private HashMap classMap;

	private String gradeId;
	private String classId;

	/**
	 * Request codes for the chooser activities, matched in onActivityResult.
	 */
	private final int RESULT_PROVINCE = 600;
	private final int RESULT_SCHOOL = 601;
	private final int RESULT_GRADE = 602;
	private final int RESULT_CLASS = 603;

	Intent intent;
	private String url;
	private DbUtils dbUtils;
	Button btnProvinceChoice;

	private String regionId;

	private String schoolId;

	private LinearLayout layout_grade_container;

	private OptionsPickerView pvOptions;

	/**
	 * Three aligned picker columns. options2Items.get(i) holds the cities of province i, and
	 * options3Items.get(i).get(j) holds the districts of city j. Empty slots are padded with "" so
	 * every index the picker can reach exists.
	 */
	private ArrayList<String> options1Items = new ArrayList<>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

	/**
	 * True when the role is "trteacher" at start, or when the school chooser reports a training
	 * school. It hides the grade row and selects the training-class endpoint in doAdd.
	 */
	private boolean isTrainSchool;

	/**
	 * Volatile because the loader thread writes it and the UI thread reads it in selectRegionId.
	 */
	private volatile boolean cityListLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_add);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {

		btnProvinceChoice = (Button) findViewById(R.id.btn_province_choice);
		btnProvinceChoice.setOnClickListener(this);

		btnSchool = (Button) findViewById(R.id.btn_school);
		layout_grade_container = (LinearLayout) findViewById(R.id.layout_grade_container);

		if (user != null) {
			// The region and school are prefilled from the user's profile when present. A school
			// id of "0" counts as no school.
			if (user.getTeacherschregid() != null
					&& !"".equals(user.getTeacherschregid())) {
				regionId = user.getTeacherschregid();
				btnProvinceChoice.setText(user.getTeacherschreg());
			}
			if (user.getTeacherschid() != null
					&& !"".equals(user.getTeacherschid())
					&& !"0".equals(user.getTeacherschid())) {
				schoolId = user.getTeacherschid();
				btnSchool.setText(user.getTeacherschname());
			}
			if (user.getRoleCode().equals("trteacher")) {
				isTrainSchool = true;
				layout_grade_container.setVisibility(View.GONE);
			} else {
				isTrainSchool = false;
				layout_grade_container.setVisibility(View.VISIBLE);
			}
		}

		btnClass = (Button) findViewById(R.id.btn_class);
		btnGrade = (Button) findViewById(R.id.btn_grade);

		btnSchool.setOnClickListener(this);
		btnClass.setOnClickListener(this);
		btnGrade.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("加入班级");
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);

		subjectText = (EditText) findViewById(R.id.subject);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {

		url = this.getString(R.string.baseUrl)
				+ this.getString(R.string.url_teacher_class_add);

		// Only region and school are prefilled. Grade and class always start empty, so doAdd
		// cannot pass until a class is chosen.
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		initCityList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			this.onBackPressed();
			break;
		case R.id.btn_province_choice:
			selectRegionId();
			break;
		case R.id.btn_school:
			if (regionId == null) {
				ToastUtils.showMessage("请先选择区域");
			} else {
				Bundle bundle2 = new Bundle();
				bundle2.putString("regionId", regionId);

				openActivityForResult(SchoolChoiceActivity.class, bundle2,
						RESULT_SCHOOL);
			}
			break;
		case R.id.btn_class:
			// A grade is required only while the grade row is shown.
			if (gradeId == null && layout_grade_container.getVisibility() == View.VISIBLE) {
				ToastUtils.showMessage("请先选择年级");
			} else {
				Bundle bundle3 = new Bundle();
				bundle3.putString("schoolId", schoolId);
				bundle3.putString("gradeId", gradeId);
				bundle3.putBoolean("isTrainSchool", isTrainSchool);
				openActivityForResult(ClassChoiceActivity.class, bundle3,
						RESULT_CLASS);
			}
			break;
		case R.id.btn_grade:
			if (schoolId == null) {
				ToastUtils.showMessage("请先选择学校");
			} else {
				Bundle bundle4 = new Bundle();
				bundle4.putString("schoolId", schoolId);

				openActivityForResult(GradeChoiceActivity.class, bundle4,
						RESULT_GRADE);
			}
			break;
		case R.id.okBtn:
			doAdd(v);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化城市列表
	 */
	private void initCityList() {
		// The database queries run off the UI thread. The option lists are filled in place, and
		// the picker reads them only after cityListLoaded becomes true.
		new Thread() {

			@Override
			public void run() {
				dbUtils = GGApplication.getDbUtils();
				try {

					// Rows with level "2" form the first column. Each deeper column is found by
					// matching parent_id to the id of the row above.
					List<City> cityListFirstLevel = dbUtils.findAll(Selector
							.from(City.class).where(WhereBuilder.b("level", "=", "2")));
					for (City city : cityListFirstLevel) {

						options1Items.add(city.getCityName());
						List<City> cityListSecondLevel = dbUtils.findAll(Selector
								.from(City.class).where(WhereBuilder.b("parent_id", "=",
										city.getId())));
						ArrayList<String> options2Items_in = new ArrayList<>();
						ArrayList<ArrayList<String>> options3Items_in = new ArrayList<>();
						if (cityListSecondLevel.size() > 0) {
							for (City city2 : cityListSecondLevel) {
								options2Items_in.add(city2
										.getCityName());
								ArrayList<String> districtLsit = new ArrayList<>();
								List<City> cityListThirdLevel = dbUtils.findAll(Selector
										.from(City.class).where(WhereBuilder.b("parent_id", "=",
												city2.getId())));
								// A city with no districts gets a single "" entry, so the third
								// column still has an element at that city's index.
								if (cityListThirdLevel.size() == 0) {
									districtLsit.add("");
									options3Items_in.add(districtLsit);
								} else {
									for (City city3 : cityListThirdLevel) {
										// Districts with this name are left out of the third
										// column.
										if (city3.getCityName().equals("市辖区")) {
											continue;
										}
										districtLsit.add(city3.getCityName());
									}
									options3Items_in.add(districtLsit);
								}
							}
						} else {
							// A province with no cities gets one "" city holding one "" district,
							// so the picker's lookups at index 0 still succeed.
							options2Items_in.add("");
							ArrayList<String> districtLsit = new ArrayList<>();
							districtLsit.add("");
							options3Items_in.add(districtLsit);
						}
						options2Items.add(options2Items_in);
						options3Items.add(options3Items_in);
					}
					// Set only after the whole loop completes. If a DbException is thrown, it
					// stays false and tapping the region button does nothing.
					cityListLoaded = true;

				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 *选择区域ID<br>
	 *
	 */
	public void selectRegionId() {

		// Taps made before the background load finishes are ignored without any message.
		if (!cityListLoaded) {
			return;
		}
		// The picker is built once on the first tap and reused. Its data is the fully loaded
		// option lists.
		if (pvOptions == null) {
			pvOptions = new OptionsPickerView.Builder(this,
					new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2,
								int options3, View v) {
							String province = options1Items.get(options1);
							String city = options2Items.get(options1).get(
									option2);
							String district = options3Items.get(options1)
									.get(option2).get(options3);
							String region = "";
							// When the city column reads "市辖区" or "县", it is left out of the
							// label. For example, province "A", city "县" and district "B" give the
							// label "AB".
							if (city.equals("市辖区") || city.equals("县")) {
								region = province + district;
							} else {
								region = province + city + district;
							}
							btnProvinceChoice.setText(region);

							City cityA = null;
							try {
								// District names repeat across cities. The row taken is the one
								// whose pid equals the id of a city with the chosen name.
								if (!TextUtils.isEmpty(district)) {
									List<City> city2List = dbUtils.findAll(Selector
											.from(City.class)
											.where(WhereBuilder.b("name", "=", district)));
									List<City> cityBList = dbUtils.findAll(Selector.from(
											City.class).where(WhereBuilder.b("name", "=", city)));
									search:
									for (int i = 0; i < city2List.size(); i++) {
										for (City cityB : cityBList) {
											if (city2List.get(i).getPid()
													.equals(cityB.getId())) {
												cityA = city2List.get(i);
												break search;
											}
										}
									}
								} else {
									// With no district, the region row is found by city name. When
									// the city is also empty, it is found by province name.
									// findFirst takes the first row with that name.
									if (TextUtils.isEmpty(city)) {
										cityA = dbUtils
												.findFirst(Selector
														.from(City.class)
														.where(WhereBuilder.b("name", "=",
																province)));
									} else {
										cityA = dbUtils.findFirst(Selector
												.from(City.class).where(WhereBuilder.b("name",
														"=", city)));
									}
								}
								// The school chooser later receives this id as "regionId".
								regionId = cityA.getId();// 区域id

							} catch (DbException e) {
								e.printStackTrace();
							}

						}
					}).setSubmitText("确定").setCancelText("取消")
					.setTitleText("城市选择").setSubCalSize(18).setTitleSize(18)
					.setTitleColor(Color.BLACK).setSubmitColor(Color.BLUE)
					.setCancelColor(Color.BLUE).setLinkage(true)
					.setCyclic(false, false, false).setOutSideCancelable(false)
					.setSelectOptions(2, 0, 0).build();

			pvOptions.setPicker(options1Items, options2Items, options3Items);
		}

		pvOptions.show();
	}
	
	/**
	 * 提交加入班级申请<br>
	 * 
	 * @param view
	 */
	private void doAdd(View view) {

		// The class is checked through its button label. onActivityResult sets the label together
		// with classId and clears both when the school changes.
		if ("".equals(btnClass.getText().toString())) {
			ToastUtils.showMessage("班级不能为空");
			return;
		}
		if ("".equals(subjectText.getText().toString())) {
			ToastUtils.showMessage("任教学科不能为空");
			return;
		}
		this.startProgressDialog("正在申请");

		// The button stays disabled while the request runs, so a second tap cannot send a
		// duplicate. onFinish, onFailure and the success path enable it again.
		okBtn.setEnabled(false);
		AbRequestParams params = new AbRequestParams();
		params.put("subject", subjectText.getText().toString());
		params.put("userId", user.getUserId());
		params.put("classId", classId);

		// Training schools post to the training-class endpoint, other schools to the default one.
		if (this.isTrainSchool) {
			// The endpoint is recomputed on every submit because isTrainSchool can change when
			// another school is picked.
			url = this.getString(R.string.baseUrl)
					+ this.getString(R.string.url_teacher_trclass_add);
		} else {
			url = this.getString(R.string.baseUrl)
					+ this.getString(R.string.url_teacher_class_add);
		}

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jobj = new JSONObject(content);
					String msg = jobj.getString("msg");
					String code = jobj.getString("code");
					// On "0000", screens in this app that registered for ACTION_UPDATE_CLASS are
					// told to refresh their class lists before this page goes back. Any other code
					// shows the server's message and leaves the page open.
					if ("0000".equals(code)) {
						okBtn.setEnabled(true);
						intent = new Intent();
						intent.setAction(Constant.ACTION_UPDATE_CLASS);
						LocalBroadcastManager.getInstance(TeacherAddClassActivity.this)
								.sendBroadcast(intent);
						TeacherAddClassActivity.this.onBackPressed();

					} else {
						ToastUtils.showMessage(msg);
					}
					stopProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
					ToastUtils.showMessage(e.getMessage());
				}
			}

			@Override
			public void onFinish() {
				okBtn.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				okBtn.setEnabled(true);
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}

			@Override
			public void onStart() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_PROVINCE:
				// 区域
				String district = data.getStringExtra("district");
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				// For a region result, the label joins province, city and district, and the
				// district is dropped when its extra is null.
				regionId = data.getStringExtra("regionId");

				String region = "";
				if (district == null) {
					region = province + city;
				} else {
					region = province + city + district;
				}

				btnProvinceChoice.setText(region);

				break;
			case RESULT_SCHOOL:
				// 学校
				schoolId = data.getStringExtra("id");
				btnSchool.setText(data.getStringExtra("name"));
				gradeId = null;
				classId = null;
				btnGrade.setText("");
				btnClass.setText("");
				isTrainSchool=data.getBooleanExtra("isTrainSchool", false);
				if (isTrainSchool) {
					layout_grade_container.setVisibility(View.GONE);
				}else{
					layout_grade_container.setVisibility(View.VISIBLE);
				}
					
				break;
			case RESULT_GRADE:
				// 年级
				gradeId = data.getStringExtra("id");
				btnGrade.setText(data.getStringExtra("name"));
				break;
			case RESULT_CLASS:
				// 班级
				classId = data.getStringExtra("id");
				btnClass.setText(data.getStringExtra("name"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 输入框变化监听类
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/**
			 * 若任教学科或班级为空时，将提交按钮置为灰色状态
			 */
			if ("".equals(subjectText.getText().toString())
					|| "".equals(btnClass.getText().toString())) {
				okBtn.setEnabled(false);
				okBtn.setBackgroundResource(R.color.gray);
			} else {
				okBtn.setEnabled(true);
				okBtn.setBackgroundResource(R.color.btn_ye);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
