/*
 * Collects the profile of a newly added device's wearer and posts it to the device-bind URL. The
 * profile covers nickname, sex, birthday, weight, height, school, class, school start and leave
 * times, and a photo. onCreateView inflates the layout, wires the inputs and the host activity's
 * save button, then reads the eqId argument. Bottom wheel pickers fill the sex, birthday and time
 * buttons, and doSubmit reads those button texts back as form values. A response code of "0000"
 * opens the device list and finishes the host activity; any other code shows the server's message.
 */
package com.sydaria.guoguo.fragment.devicemanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageListActivity;
import com.sydaria.guoguo.utils.DateWheelUtil;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备添加信息完善
 *
 */
public class DeviceInfoFragment extends GuoBaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; initView looks each child control up through it, so it must be
	 * assigned before initView runs.
	 */
	private View view;
	private Button btnSex;
	private Button btnBirthday;
	private Button btnSave;
	private Button btnSchoolTime;
	private Button btnSchoolLeaveTime;
	private EditText nickNameText;
	private EditText weightText;
	private EditText schoolNameText;
	private EditText classNameText;
	private EditText hightText;
	private ImageView devicePhotoView; 
	private TextView titleView;
	/**
	 * File name of the chosen photo, set by setImage; while it stays empty, no photo is attached
	 * on submit.
	 */
	private String devicePhoto = "";
	private String nickName;
	private String weight;
	private String hight;
	private String schoolName;
	private String className;
	private String url;
	private String eqId;
	private String age;
	
	/**
	 * Request code handed to getImageFromPhoto when the photo view is tapped.
	 */
	public static final int REQUE_CODE_PHOTO = 1000;
	public static final int REQUE_CROP = 1001;
	
	// 选择年月日
	private View ymdView;
	private AbWheelView yearWheelView;
	private AbWheelView monthWheelView;
	private AbWheelView dayWheelView;

	// 选择时分
    private View timeView;
    private AbWheelView HHWheelView;
    private AbWheelView mmWheelView;

	private View sexView;
	private AbWheelView sexWheelView;
	
	
	
	/**
	 * 页面onCreateView方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.device_info_input, container, false);
		// The inflate above must come first because initView searches that view; initData then
		// needs the fragment arguments.
		initView();
		init();
		initData();
		return view;
	}
	
	
	/**
	 * Shows the picked bitmap and keeps its file name; doSubmit later looks that name up in the
	 * app's image directory and attaches the file only if it exists.
	 */
	public void setImage(Bitmap bitmap,String name) {
		this.devicePhotoView.setImageBitmap(bitmap);
		this.devicePhoto = name;
	}
	

	/**
	 * 初始化
	 * @Title: initData
	 * @return void 返回类型
	 */
	private void initData() {
		url = getString(R.string.baseUrl)+getString(R.string.url_device_bind);
		Bundle bundle = getArguments();
		// Requires an eqId entry in the arguments: Bundle.get returns null for a missing key, and
		// toString would then throw.
		eqId = bundle.get("eqId").toString();
	}

	/**
	 * 初始化控件
	 * @Title: initView
	 * @return void 返回类型
	 */
	@Override
	protected void initView() {
		devicePhotoView = (ImageView)view.findViewById(R.id.device_photo);
		nickNameText = (EditText)view.findViewById(R.id.nick_name);
		weightText = (EditText)view.findViewById(R.id.weight);
		schoolNameText = (EditText)view.findViewById(R.id.school);
		classNameText = (EditText)view.findViewById(R.id.classes);
		hightText = (EditText)view.findViewById(R.id.height);
		//提交按钮
		btnSave = (Button)getActivity().findViewById(R.id.btn_save);
		//生日
		btnBirthday = (Button) view.findViewById(R.id.birthday);
		btnBirthday.setOnClickListener(this);
		//性别
		btnSex = (Button) view.findViewById(R.id.sex);
		btnSex.setOnClickListener(this);
		//提交
		btnSave.setVisibility(View.VISIBLE);	
		// The save button belongs to the host activity rather than this layout, so other pages
		// share it; onDestroy and onHiddenChanged toggle its visibility for that reason.
		btnSave.setOnClickListener(this);
		// The title view is also the activity's and is overwritten with this page's title.
		titleView = (TextView)getActivity().findViewById(R.id.include_title_head_title);
		titleView.setText(R.string.device_add_info);
		//上课时间
		btnSchoolTime = (Button)view.findViewById(R.id.btn_school_time);
		btnSchoolLeaveTime = (Button)view.findViewById(R.id.btn_school_leave_time);
		btnSchoolTime.setOnClickListener(this);
		btnSchoolLeaveTime.setOnClickListener(this);
		devicePhotoView.setOnClickListener(this);
	}
	
	/**
	 * 页面销毁隐藏保存按钮
	 */
	@Override
	public void onDestroy() {
		// Hides the shared activity button so it does not stay visible for the page that comes
		// next.
		btnSave.setVisibility(View.INVISIBLE);
		super.onDestroy();
	}
	
	/**
	 * 显示状态变化时隐藏保存按钮
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hidden while the page is hidden, shown again when the page is shown.
		btnSave.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		super.onHiddenChanged(hidden);
	}


	/**
	 * 事件监听器
	 */
    @Override
    public void onClick(View v) {
        // One listener serves every wired control, dispatched by view id.
        switch (v.getId()){
        case R.id.btn_save:
			doSubmit(v);
        	break;
        case R.id.birthday:
    	 	//弹出生日选择器
           initWheelBirthday();
        	break;
        case R.id.sex:
        	//弹出性别选择器
        	initWheelSex();
        	break;
        case R.id.btn_school_time:
        	//初始化学校时间
        	initWheelSchoolTime();
        	break;
        case R.id.btn_school_leave_time:
	    	//初始化学校时间
        	initWheelSchoolLeaveTime();
	    	break;
        case R.id.device_photo:
        	//头像设置
        	getImageFromPhoto(getActivity(), REQUE_CODE_PHOTO);
        	break;
        }
    	
    }

	/**
	 * 提交设备信息
	 * @Title: doSubmit
	 * @param v	
	 * @return void 返回类型
	 */
	private void doSubmit(View v) {
		// Field values are read only at submit time.
		nickName = nickNameText.getText().toString();
		weight = weightText.getText().toString();
		hight = hightText.getText().toString();
		schoolName = schoolNameText.getText().toString();
		className = classNameText.getText().toString();
		AbRequestParams params = new AbRequestParams();
		// Nickname, sex and birthday are required; an empty value shows a toast and nothing is
		// sent. Sex and birthday are checked through the button text that the pickers set.
		if(nickName.trim().equals("")){
			ToastUtils.showMessage("昵称不能为空");
			return;
		}
		if(btnSex.getText().toString().trim().equals("")){
			ToastUtils.showMessage("性别不能为空");
			return;
		}
		if(btnBirthday.getText().toString().trim().equals("")){
			ToastUtils.showMessage("生日不能为空");
			return;
		}
		params.put("userId", user.getUserId());
		params.put("nickname", nickName);
		params.put("userSex", btnSex.getText().toString());
		params.put("eqId", eqId);
		params.put("userWeight", weight);
		params.put("userHight", hight);
		String birthday = btnBirthday.getText().toString();
		if(!"".equals(birthday)){
			// Turns the picker text into dashed form, e.g. 2010年05月03日 becomes 2010-05-03, which
			// the yyyy-MM-dd format parses.
			birthday = birthday.replace("年", "-").replace("月", "-").replace("日", "");
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = sf.parse(birthday.trim());
				// TimeUtils derives the age from the parsed date; if parsing throws, age keeps its
				// previous value (null on the first submit) and userAge is still sent.
				age = String.valueOf(TimeUtils.age(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			params.put("userBirth", birthday.trim());
		}
		params.put("userAge", age);
		params.put("userSchool", schoolName);
		params.put("userClass", className);
		if(devicePhoto!=null && !"".equals(devicePhoto)){
			// The photo is attached only when a name was set and the file is present; otherwise
			// the request goes without it.
			File file = new File("/data/data/com.sydaria.guoguo/image/",devicePhoto);
			if(file.exists()){
				params.put("photo", file);
			}
		}
		// Start and end times are sent as whatever text the time pickers left on their buttons.
		params.put("startTime", btnSchoolTime.getText().toString());
		params.put("endTime", btnSchoolLeaveTime.getText().toString());
		// Posts asynchronously; onStart shows the progress dialog, and onFinish or onFailure
		// removes it.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// Only the code "0000" counts as success: it opens the device list and
					// finishes the host activity. Any other code shows the server's msg field.
					if("0000".equals(json.getString("code"))){
						//跳转到设备列表
						Intent intent = new Intent();
						intent.setClass(getActivity(), DeviceManageListActivity.class);
						startActivity(intent);
						getActivity().finish();
					}else{
						ToastUtils.showMessage(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				startProgressDialog("正在保存");
			}
			
			@Override
			public void onFinish() {
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				stopProgressDialog();
				ToastUtils.showMessage(error.getMessage());
			}
			
		});
	}

	
	/**
	 * 上课放学时间选择器(精确到分钟)
	 * 
	 */
	private void initWheelSchoolLeaveTime() {
		// Builds a fresh hour/minute wheel dialog on each tap, starting at the current time. It
		// hands btnSchoolLeaveTime to DateWheelUtil as the button tied to the picker, and that
		// button's text becomes endTime on submit.
		timeView = getActivity().getLayoutInflater().inflate(R.layout.choose_two,null);
		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);

		Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);

		Calendar cal = Calendar.getInstance();
		int minute = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		DateWheelUtil.initWheelTimePicker2(getActivity(), btnSchoolLeaveTime,HHWheelView, mmWheelView, okBtn, cancelBtn, hour,minute, true);
		
		// 弹出对话框
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);

	}
	
	/**
	 * 上课上学时间选择器(精确到分钟)
	 * 
	 */
	private void initWheelSchoolTime() {
		// Same as the leave-time picker, but tied to btnSchoolTime, whose text becomes startTime.
		timeView = getActivity().getLayoutInflater().inflate(R.layout.choose_two,null);
		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);

		Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);

		Calendar cal = Calendar.getInstance();
		int minute = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		DateWheelUtil.initWheelTimePicker2(getActivity(), btnSchoolTime,HHWheelView, mmWheelView, okBtn, cancelBtn, hour,minute, true);
		
		// 弹出对话框
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);

	}
	
	/**
	 * 生日选择器
	 */
	private void initWheelBirthday() {
		ymdView = getActivity().getLayoutInflater().inflate(R.layout.choose_three,null);
		yearWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView1);
		monthWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView2);
		dayWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView3);
		Button okBtn = (Button) ymdView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) ymdView.findViewById(R.id.cancelBtn);
		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH);// 0-11
		int curDay = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, hence curMonth + 1; the year wheel spans 1900 to 2025
		// and starts at today's date. btnBirthday is the button tied to the picker, and doSubmit
		// parses its text.
		DateWheelUtil.initWheelDatePicker(getActivity(), btnBirthday,yearWheelView, monthWheelView, dayWheelView, okBtn,cancelBtn, curYear, curMonth + 1, curDay, 1900,2025, true);
		// 弹出对话框
		AbDialogUtil.showDialog(ymdView, Gravity.BOTTOM);
		
	}

	
	/**
	 * 性别选择器
	 */
	private void initWheelSex() {
		// A two-entry wheel (男, 女) shown as a bottom dialog; only the OK button gets a listener
		// here.
		sexView = getActivity().getLayoutInflater().inflate(R.layout.choose_one, null);
		sexWheelView = (AbWheelView) sexView.findViewById(R.id.sex_view);
		List<String> list = new ArrayList<String>();
		list.add("男");
		list.add("女");
		AbStringWheelAdapter adapter = new AbStringWheelAdapter(list);
		sexWheelView.setCenterSelectGradientColors(null);
		sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
		sexWheelView.setCenterSelectStrokeWidth(1);
		sexWheelView.setAdapter(adapter);
		sexWheelView.setValueTextSize(35);
		sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
		sexWheelView.setAlpha(0.5f);
		
		// 弹出对话框
		AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);

		Button okBtn = (Button) sexView.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Closes the dialog first, then copies the selected entry's label into btnSex,
				// which doSubmit sends as userSex.
				AbDialogUtil.removeDialog(v.getContext());

				// getCurrentItem gives the selected index, 0 or 1 here, which the adapter maps
				// back to its label.
				int year = sexWheelView.getCurrentItem();
				String str = sexWheelView.getAdapter().getItem(year);
				btnSex.setText(str);
				
			}
		});

	}



}
