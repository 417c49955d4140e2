/*
 * Lets the user pick a start and end time of day for a device's muted period and posts it to the
 * server, either as a new entry or as an edit of one passed in. onCreate wires the buttons, then
 * reads the optional muted-time model and the device model from the intent extras. Each time
 * button opens a bottom dialog with two wheels, handed to DateWheelUtil together with that button.
 * On confirm, doAdd reads both button texts, checks them, posts them with the device id and user,
 * and on a "success" result returns RESULT_OK with RESULT "Add" and closes.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbWheelView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.MutedTimeModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.DateWheelUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MutedTimeAddActivity extends GuoBaseFragmentActivity implements
		View.OnClickListener {

	private Button backBtn;
	private TextView titleView;
	private Button btnStartTime;
	private Button btnEndTime;
	private Button okBtn;

	/**
	 * Copied from the two button texts at the start of doAdd, before validation; the buttons' text
	 * is where the chosen times live.
	 */
	private String startTime;
	private String endTime;

	/**
	 * The wheels and timeView are replaced each time a picker opens, so they always refer to the
	 * dialog opened last.
	 */
	private AbWheelView HHWheelView, mmWheelView;
	private View timeView;
	/**
	 * Null when adding a new period; when present, doAdd sends its id, status and updateUser so
	 * the request edits that entry.
	 */
	private MutedTimeModel mutedTimeModel;

	private String url;

	private DeviceModel deviceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_muted_time_add);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		okBtn = (Button) findViewById(R.id.okBtn);
		btnStartTime = (Button) findViewById(R.id.btn_start_time);
		btnEndTime = (Button) findViewById(R.id.btn_end_time);
		btnStartTime.setOnClickListener(this);
		btnEndTime.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("静音时段");
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The extra is optional; without it both buttons keep the layout text, which doAdd and the
		// pickers read as "not chosen" when it equals "选择时间".
		mutedTimeModel = (MutedTimeModel) getIntent().getSerializableExtra(
				"mutedTimeModel");
		if (mutedTimeModel != null) {
			btnStartTime.setText(mutedTimeModel.getStartTime());
			btnEndTime.setText(mutedTimeModel.getEndTime());
		}

		url = getString(R.string.baseUrl) + getString(R.string.url_muted_add);

		// Supplies the device id that doAdd sends as eiImei.
		deviceModel = (DeviceModel) getIntent().getSerializableExtra(
				"deviceModel");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.btn_end_time:
			initWheelEndTime();
			break;
		case R.id.btn_start_time:
			initWheelStartTime();
			break;
		case R.id.okBtn:
			doAdd(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the two times, then posts them; the confirm button passed in as view is disabled
	 * for the length of the request.
	 */
	private void doAdd(final View view) {
		startTime = btnStartTime.getText().toString().trim();
		endTime = btnEndTime.getText().toString().trim();
		// The button still shows its placeholder text, so no time was picked for it.
		if ("选择时间".equals(startTime)) {
			ToastUtils.showMessage("请选择开始时间");
			return;
		}
		if ("选择时间".equals(endTime)) {
			ToastUtils.showMessage("请选择结束时间");
			return;
		}

		/** 随便比较 */
		if (startTime.compareTo(endTime) >= 0) {
			ToastUtils.showMessage("开始时间不能大于或等于结束时间");
			return;
		}

		// Stops a second tap from posting twice while the request runs; onFinish and onFailure
		// enable it again.
		view.setEnabled(false);

		AbRequestParams params = new AbRequestParams();

		params.put("createUser", user.getUserId());
		params.put("eqStarttime", startTime);
		params.put("eqEndtime", endTime);
		params.put("eiImei", deviceModel.getEqId());
		// An existing entry keeps its current status and id; a new one is sent with usingState
		// "1".
		if (mutedTimeModel != null) {
			params.put("usingState", mutedTimeModel.getStatus());
			params.put("updateUser", user.getUserId());
			params.put("id", mutedTimeModel.getId());
		} else {
			params.put("usingState", "1");
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int paramInt, String content) {

				try {
					JSONObject obj = new JSONObject(content);
					// "msg" is read before "result" is checked. A reply without "msg" gives an
					// empty string.
					String msg = obj.optString("msg");

					// getString throws JSONException if "result" is absent, which the catch shows
					// as a toast.
					if ("success".equals(obj.getString("result"))) {
						Intent intent = new Intent();
						intent.putExtra("RESULT", "Add");
						MutedTimeAddActivity.this.setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage(e.getMessage());
				}

			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			@Override
			public void onFinish() {
				// Runs after the request ends, so the button comes back and the progress dialog
				// closes whichever way it went.
				view.setEnabled(true);
				stopProgressDialog();
			}

			@Override
			public void onFailure(int paramInt, String content, Throwable error) {
				stopProgressDialog();
				view.setEnabled(true);
				ToastUtils.showMessage(error.getMessage());
			}

		});

	}

	/**
	 * Inflates a fresh two-wheel layout, seeds the wheels with the current hour and minute or with
	 * the time already on the start button, and shows it at the bottom of the screen.
	 */
	private void initWheelStartTime() {
		timeView = this.getLayoutInflater().inflate(R.layout.choose_two, null);

		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);

		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);

		Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);

		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Once a time is on the button, its text is split on ":" as hour then minute, e.g. "07:45"
		// gives hour 7 and minute 45.
		if (!"选择时间".equals(btnStartTime.getText().toString().trim())) {
			String times[] = btnStartTime.getText().toString().trim()
					.split(":");
			minute = Integer.parseInt(times[1]);
			hour = Integer.parseInt(times[0]);
		}
		DateWheelUtil.initWheelTimePicker2(MutedTimeAddActivity.this,
				btnStartTime, HHWheelView, mmWheelView, okBtn, cancelBtn,
				hour, minute, false);
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);

	}

	/**
	 * Same as the start picker, but it reads from and is given the end-time button.
	 */
	private void initWheelEndTime() {
		timeView = this.getLayoutInflater().inflate(R.layout.choose_two, null);
		HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);
		Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);
		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (!"选择时间".equals(btnEndTime.getText().toString().trim())) {
			String times[] = btnEndTime.getText().toString().trim().split(":");
			minute = Integer.parseInt(times[1]);
			hour = Integer.parseInt(times[0]);
		}
		DateWheelUtil.initWheelTimePicker2(MutedTimeAddActivity.this,
				btnEndTime, HHWheelView, mmWheelView, okBtn, cancelBtn, hour,
				minute, false);
		AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);

	}

	/**
	 * When run, keeps okBtn disabled with the gray background while either time button still shows
	 * the placeholder, and enables it with the btn_ye background once both hold a time.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if ("选择时间".equals(btnStartTime.getText().toString())
					|| "选择时间".equals(btnEndTime.getText().toString())) {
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
