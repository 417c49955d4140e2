/*
 * Screen where a teacher picks a region, school, grade, class name, entry year and entry time,
 * then posts them to create a class. The region comes from a three-level picker whose lists are
 * filled on a background thread from the local City table. School and grade come back from chooser
 * activities through onActivityResult, and year and time come from wheel dialogs shown at the
 * bottom. The fields regionId, schoolId, gradeId and isTrainSchool carry the choices from these
 * steps to doCreate, and each choice is gated in order: region before school, school before grade.
 * When the server replies with code "0000", an ACTION_UPDATE_CLASS local broadcast is sent and the
 * screen closes.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.my.GradeChoiceActivity;
import com.sydaria.guoguo.ui.my.SchoolChoiceActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.DateWheelUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassCreateActivity extends GuoBaseFragmentActivity implements View.OnClickListener{

	private Intent intent;
	private Calendar calendar;
	private View timeView;
	private View yearView;

	private DbUtils dbUtils;
	
	private String schoolId;
	private String gradeId;
	private String regionId;
	private String url;

	/**
	 * Request codes passed to openActivityForResult and matched in onActivityResult; they must
	 * stay distinct so each result reaches the right branch.
	 */
	private final int RESULT_PROVINCE = 600;
	private final int RESULT_SCHOOL = 601;
	private final int RESULT_GRADE = 602;


	Button backBtn;
	Button okBtn;
	Button btnYear;
	Button btnSchoolTime;
	Button btnProvinceChoice;
	Button btnSchool;
	Button btnGrade;
	/**
	 * When true, the grade row is hidden, gradeId "0" is sent and the training-school endpoint is
	 * used. It starts from the user's role and is replaced by the flag the school chooser returns.
	 */
	private boolean isTrainSchool;
	private LinearLayout layout_grade;

	private EditText classText;


	private TextView titleView;
	private AbWheelView yearWheelView;
	private AbWheelView HHWheelView;
	private AbWheelView mmWheelView;
	private OptionsPickerView pvOptions;

	/**
	 * These three lists run in parallel: index i of options1Items is a top-level region,
	 * options2Items.get(i) holds its children, and options3Items.get(i).get(j) holds the children
	 * of child j. The indexes must line up, or the picker callback reads the wrong entry.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_create);
		// Used only to supply the current year as the upper bound of the year wheel.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		initView();
		initData();
	}

	@Override
	protected void initView() {
		btnYear = (Button) findViewById(R.id.btn_year);
		btnYear.setOnClickListener(this);

		btnSchoolTime = (Button) findViewById(R.id.btn_school_time);
		btnSchoolTime.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("创建班级");

		btnProvinceChoice = (Button) findViewById(R.id.btn_province_choice);
		btnProvinceChoice.setOnClickListener(this);
		
		btnSchool = (Button) findViewById(R.id.btn_school);
		layout_grade = (LinearLayout) findViewById(R.id.layout_grade);
		
		//如果老师的身份设置过，回显地址和学校
		if(user != null){
			// Prefills region and school from the teacher profile; an empty school id and "0" both
			// count as not set.
			if(user.getTeacherschregid() != null && !"".equals(user.getTeacherschregid())){
				regionId = user.getTeacherschregid();
				btnProvinceChoice.setText(user.getTeacherschreg());
			}
			
			if(user.getTeacherschid() != null && !"".equals(user.getTeacherschid()) && !"0".equals(user.getTeacherschid())){
				schoolId = user.getTeacherschid();
				btnSchool.setText(user.getTeacherschname());
			}
			
			// The role "trteacher" marks a training-school teacher, so the grade row is hidden
			// from the start.
			if(user.getRoleCode().equals("trteacher")){
				layout_grade.setVisibility(View.GONE);
				isTrainSchool = true;
			}else{
				layout_grade.setVisibility(View.VISIBLE);
				isTrainSchool = false;
			}			
		}
		
		btnGrade = (Button) findViewById(R.id.btn_grade);
		btnSchool.setOnClickListener(this);
		btnGrade.setOnClickListener(this);
		
		classText = (EditText) findViewById(R.id.class_text);
		
		//返回按钮
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		//提交按钮
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		
	}

	/**
	 * Turns the submit button on and yellow only when all six inputs show non-empty text; if any
	 * one is empty, the button is disabled and turned gray.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if (!"".equals(btnProvinceChoice.getText().toString())
					&& !"".equals(btnSchool.getText().toString())
					&& !"".equals(btnGrade.getText().toString())
					&& !"".equals(classText.getText().toString())
					&& !"".equals(btnYear.getText().toString())
					&& !"".equals(btnSchoolTime.getText().toString())) {
				okBtn.setEnabled(true);
				okBtn.setBackgroundResource(R.color.btn_ye);
			} else {
				okBtn.setEnabled(false);
				okBtn.setBackgroundResource(R.color.gray);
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

	/**
	 * 创建班级
	 * @param view
	 */
	private void doCreate(final View view) {
		// A grade is required only for non-training schools, and only while the grade row is
		// visible.
		if(!isTrainSchool){
			if(gradeId == null){
				if(layout_grade.getVisibility() == View.VISIBLE){
					ToastUtils.showMessage("年级不能为空");
					return;
				}
				
			}
		}
		//非空判断
		if ("".equals(classText.getText().toString())) {
			ToastUtils.showMessage("班级不能为空");
			return;
		}
		// Only grade, class name and year are checked here; region, school and entry time are sent
		// as they stand.
		if("".equals(btnYear.getText().toString())){
			ToastUtils.showMessage("年份不能为空");
			return;
		}

		//防止多次点击
		okBtn.setEnabled(false);
		AbRequestParams params = new AbRequestParams();

		// The endpoint is chosen here and overwrites the default url set in initData.
		if(isTrainSchool){
			//培训学校
			params.put("gradeId", "0");
			url = getString(R.string.baseUrl) + getString(R.string.url_tr_teacher_class_create);
		}else{
			params.put("gradeId", gradeId);
			url = getString(R.string.baseUrl) + getString(R.string.url_teacher_class_create);
		}
		startProgressDialog("请稍后..");
		params.put("userId", user.getUserId());
		params.put("schId", schoolId);
		params.put("className", classText.getText().toString());
		params.put("inYear", btnYear.getText().toString());
		params.put("inTime", btnSchoolTime.getText().toString());

		/** 发送网络请求 */
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
				//重新打开提交按钮
				okBtn.setEnabled(true);
			}

			/**
			 * 创建班级请求
			 */
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String msg = json.getString("msg");
					// "0000" means success: the local broadcast lets registered receivers refresh
					// their class data before this screen finishes. Any other code shows the
					// server's msg. A JSONException is only logged, and onFinish still turns the
					// button back on.
					if ("0000".equals(json.getString("code"))) {
						// 更新本地数据
						intent = new Intent();
						intent.setAction(Constant.ACTION_UPDATE_CLASS);
						LocalBroadcastManager.getInstance(TeacherClassCreateActivity.this).sendBroadcast(intent);
						finish();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//重新打开提交按钮
				okBtn.setEnabled(true);
				// The failure message is shown as a toast, and the progress dialog is closed after
				// the button is turned back on.
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}

		});
	}

	@Override
	public void onClick(View view) {
		Bundle bundle;
		switch (view.getId()) {
		case R.id.include_title_head_back:
			//关闭窗体
			onBackPressed();
			break;
		case R.id.btn_year:
			//年度
			initWheelYear(calendar.get(Calendar.YEAR));
			break;
		case R.id.btn_school_time:
			//入学日期
			initWheelSchoolTime();
			break;
		case R.id.btn_province_choice:
			//省市区
			selectRegionId();
			break;
		case R.id.btn_school:
			//学校
			if(regionId == null){
				ToastUtils.showMessage("请先选择区域");
				return;
			}
			bundle = new Bundle();
			bundle.putString("regionId", regionId);
			openActivityForResult(SchoolChoiceActivity.class, bundle, RESULT_SCHOOL);
			break;
			
		case R.id.btn_grade:
			//年级选择
			if(schoolId == null){
				ToastUtils.showMessage("请先选择学校");
				return;
			}
			bundle = new Bundle();
			bundle.putString("schoolId", schoolId);
			openActivityForResult(GradeChoiceActivity.class, bundle, RESULT_GRADE);
			break;
		case R.id.okBtn:
			//提交
			doCreate(view);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the three picker lists off the UI thread. Rows with level "2" form the top level,
	 * their parent_id children the second level, and the grandchildren the third. An empty level
	 * gets a single "" placeholder so every index stays valid; for example, a top-level row with
	 * no children adds [""] to options2Items and [[""]] to options3Items. The flag is set only
	 * after the loop ends, so on a DbException the picker never opens.
	 */
	private void initCityList() {
		new Thread() {
			public void run() {
				dbUtils = GGApplication.getDbUtils();
				try {
					List<City> cities = null;
					cities = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("level", "=", "2")));
					for (City city : cities) {
						options1Items.add(city.getCityName());
						List<City> provinceLists = dbUtils.findAll(
								Selector.from(City.class).where(
										WhereBuilder.b("parent_id", "=",city.getId())));
						ArrayList<String> options2Up = new ArrayList<String>(); // 得到二级的集合
						ArrayList<ArrayList<String>> options3Up = new ArrayList<ArrayList<String>>(); // 得到三级集合
						if (provinceLists.size() > 0) {
							for (City city2 : provinceLists) {
								options2Up.add(city2.getCityName());
								List<City> provinceLists3 = dbUtils.findAll(Selector.from(City.class).where(
												WhereBuilder.b("parent_id","=", city2.getId())));
								ArrayList<String> third = new ArrayList<String>();
								if (provinceLists3.size() == 0) {
									third.add("");
								} else {
									for (City city3 : provinceLists3){
										// Third-level rows named "市辖区" are left out of the picker.
										if(city3.getCityName().equals("市辖区")){
											continue;
										}
										third.add(city3.getCityName());
									}
								}
								options3Up.add(third);
							}
						} else {
							options2Up.add("");
							ArrayList<String> third1 = new ArrayList<String>();
							third1.add("");
							options3Up.add(third1);
						}
						options2Items.add(options2Up);
						options3Items.add(options3Up);
					}
					cityListLoaded = true;
				} catch (DbException e) {
					e.printStackTrace();
				}
			};
		}.start();
		
	}
	/**
	 * Volatile so that the UI thread sees the value written by the loader thread; the lists are
	 * read only after it becomes true.
	 */
	private volatile boolean cityListLoaded;

	/**
	 * 选择地址
	 */
	public void selectRegionId() {
		// A tap before loading finishes does nothing.
		if (!cityListLoaded) {
			return;
		}
		//对话框内容选择器
		if(pvOptions == null){
			pvOptions = new OptionsPickerView.Builder(this,
					new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3, View v) {
							//拼接地址
							String streetAddress = "";
							//市辖区
							String districtName = options2Items.get(options1).get(option2);
							// When the second level is "市辖区" or "县", the label leaves it out. For
							// example, a city entry "市辖区" whose chosen district is the third item
							// gives the top-level name plus that district name.
							if(districtName.equals("市辖区")  || districtName.equals("县")){
								streetAddress = options1Items.get(options1) + options3Items.get(options1).get(option2).get(options3);
							}else{
								streetAddress = options1Items.get(options1) + options2Items.get(options1).get(option2) + options3Items.get(options1).get(option2).get(options3);
							}
							btnProvinceChoice.setText(streetAddress);
							
							City city = null;
							try {
								// The region is resolved from the deepest non-empty level. A
								// third-level name may match several rows, so the chosen row is
								// the one whose pid equals the id of the row named like the second
								// level under the chosen province.
								if(!TextUtils.isEmpty(options3Items.get(options1).get(option2).get(options3))){
									// This branch looks up candidates by district name, then finds
									// the top-level row by name with level "2", then finds the
									// city row by name under it. The else branches resolve an
									// empty second level by the top-level name and an empty third
									// level by the city name.
									List<City> listCity = dbUtils.findAll(Selector.from(City.class).where(
											WhereBuilder.b("name", "=", options3Items.get(options1).get(option2).get(options3))));
									City ct1 = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", options1Items.get(options1)).and("level", "=", "2")));
									City ct2 = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", districtName).and("parent_id", "=", ct1.getId())));
									//如果市大于1个
									for (int i = 0; i < listCity.size(); i++) {
										if(listCity.get(i).getPid().equals(ct2.getId())){
											city = listCity.get(i);
											break;
										}
									}
								}else if(TextUtils.isEmpty(options2Items.get(options1).get(option2))){
									//省集合
									city = dbUtils.findFirst(Selector.from(City.class).where(
											WhereBuilder.b("name", "=", options1Items.get(options1))));
								}else{
									//市集合
									city = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", options2Items.get(options1).get(option2))));
								}
								// This regionId is what the school chooser receives; the button
								// text shows only the joined names.
								regionId  = city.getId();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

					}).setSubmitText("确定")//确定按钮文字
					.setCancelText("取消")//取消按钮文字
					.setTitleText("城市选择")//标题
					.setSubCalSize(18)//确定和取消文字大小
					.setTitleSize(18)//标题文字大小
					.setTitleColor(Color.BLACK)//标题文字颜色
					.setSubmitColor(Color.BLUE)//确定按钮文字颜色
					.setCancelColor(Color.BLUE)//取消按钮文字颜色
					.setLinkage(true)//设置是否联动
					.setCyclic(false, false, false)//循环与否
					.setOutSideCancelable(false)//点击外部不关闭
					.setSelectOptions(2,0,0)//设置默认选中项
					.build();
			// Binds the three lists with linkage, so the second and third wheels follow the
			// selection above them.
			pvOptions.setPicker(options1Items, options2Items,options3Items);//三级选择器
		}
		pvOptions.show();
	}

	@Override
	protected void initData() {
		// Default endpoint; doCreate replaces it with one of two endpoints based on isTrainSchool.
		url = getString(R.string.baseUrl) + getString(R.string.url_teacher_class_create);
		//初始化城市选择
		initCityList();
	}
	/**
	 * 取目标Activity返回的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancel, leave all choices unchanged.
		if (resultCode == RESULT_OK) {
			String province;
			String city;
			String district;
			switch (requestCode) {
			case RESULT_PROVINCE:
				district = data.getStringExtra("district");
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				regionId = data.getStringExtra("regionId");
				String defaultRegionParam;
				// With no district, the label joins only province and city.
				if (district == null) {
					defaultRegionParam = province +  city;
				} else {
					defaultRegionParam = province + city + district;
				}
				btnProvinceChoice.setText(defaultRegionParam);
				break;
			case RESULT_SCHOOL:
				schoolId = data.getStringExtra("id");
				btnSchool.setText(data.getStringExtra("name"));
				// The grade is cleared because grades are listed per school, so one chosen for an
				// earlier school no longer applies.
				gradeId = null;
				btnGrade.setText("");
				
				//如果是培训学校
				isTrainSchool = data.getBooleanExtra("isTrainSchool", false);
				if(isTrainSchool){
					layout_grade.setVisibility(View.GONE);
					classText.setHint("请输入,例如:美术二班");
				}else{
					layout_grade.setVisibility(View.VISIBLE);	
					classText.setHint("请输入,例如:二班");
				}
				
				break;
				
			case RESULT_GRADE:
				gradeId = data.getStringExtra("id");
				btnGrade.setText(data.getStringExtra("name"));
				break;


			default:
				break;
			}
		}
	};
	
	/**
	 * 选择学校时间
	 */
	private void initWheelSchoolTime() {
		// A new view is inflated on each tap; the wheels start at the current hour and minute, and
		// btnSchoolTime is handed to DateWheelUtil with the OK and Cancel buttons.
		timeView = getLayoutInflater().inflate(R.layout.choose_two, null);
		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);
		Button okButton = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelButton = (Button) timeView.findViewById(R.id.cancelBtn);

		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		DateWheelUtil.initWheelTimePicker2(this, btnSchoolTime,
				HHWheelView, mmWheelView, okButton, cancelButton, hour, minute, true);
		// 底部弹出对话框
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);
	}

	/**
	 * 选择年份
	 * 
	 * @param year
	 */
	private void initWheelYear(int year) {
		// 添加滚轮
		yearView = getLayoutInflater().inflate(R.layout.choose_one, null);
		yearWheelView = (AbWheelView) yearView.findViewById(R.id.sex_view);
		yearWheelView.setCenterSelectGradientColors(null);
		// 指定中间项的颜色
		yearWheelView.setCenterSelectStrokeColor(Color.GRAY);
		// 指定中间项边框的宽度
		yearWheelView.setCenterSelectStrokeWidth(1);
		// 设置数字
		AbNumericWheelAdapter numericWheelAdapter1 = new AbNumericWheelAdapter(
				1999, year);
		// The adapter covers 1999 through year, so index year - 1999 is the last item: when the
		// current year is 1999 + n, the wheel opens at index n.
		yearWheelView.setAdapter(numericWheelAdapter1);
		// 当前值
		yearWheelView.setCurrentItem(year - 1999);
		//修改值字体大小
		yearWheelView.setValueTextSize(35);
		//修改标签字体大小
		yearWheelView.setLabelTextSize(35);
		//标签字体颜色(带透明度)
		yearWheelView.setLabelTextColor(0x80000000);
		//周围字颜色
		yearWheelView.setValueTextColor(Color.rgb(0, 0, 0));
		//设置滚轮透明度
		yearWheelView.setAlpha(0.5F);
		// 底部弹出对话框
		AbDialogUtil.showDialog(yearView, Gravity.BOTTOM);

		// The OK listener is attached after the dialog is shown; it closes the dialog and copies
		// the adapter's text at the current position into btnYear.
		Button okButton = (Button) yearView.findViewById(R.id.okBtn);
		// 确定
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				int yearPos = yearWheelView.getCurrentItem();
				String year = yearWheelView.getAdapter().getItem(
						yearPos);
				btnYear.setText(year);
			}
		});
	}

}
