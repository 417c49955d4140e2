/*
 * Collects a device serial number, registers it for the stored user, then opens the device's info
 * screen. onCreateView inflates the layout; initView wires the button and sets the title in the
 * host activity's header; initData builds the request URL from string resources and gets the HTTP
 * helper. The title is set again on start, on resume and on hidden changes, so it shows whenever
 * this fragment is current. Tapping the button runs doAdd, which posts userId and serialNum and,
 * on code 0000, hands the returned eqId to a new DeviceInfoFragment.
 */
package com.sydaria.guoguo.fragment.devicemanage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddFragment extends GuoBaseFragment implements View.OnClickListener{
	private View view;
	private TextView titleView;
	private EditText serialNumText;
	private Button okBtn;
	private String serialNum;
	private User user;
	private String url;
	AbHttpUtil mAbHttpUtil;
	private String eqId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be assigned before initView, which looks up its children through it.
		view = inflater.inflate(R.layout.device_input, container, false);
		initView();
		initData();
		return view;
	}

	private void initData(){
		url = getString(R.string.baseUrl)+getString(R.string.url_device_add);
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
	}
	@Override
	protected void initView() {
		serialNumText = (EditText) view.findViewById(R.id.serial_num);
		okBtn = (Button) view.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		// The title view belongs to the host activity's layout, not this fragment's, so the host
		// must contain include_title_head_title.
		titleView = (TextView) getActivity().findViewById(
				R.id.include_title_head_title);
		titleView.setText(R.string.device_add);
	}
	
	@Override
	public void onStart() {
		titleView.setText(R.string.device_add);
		super.onStart();
	}

	@Override
	public void onResume() {
		titleView.setText(R.string.device_add);
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		titleView.setText(R.string.device_add);
		super.onHiddenChanged(hidden);
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if("".equals(s)){
				okBtn.setEnabled(false);
				okBtn.setBackgroundResource(R.color.gray);
			}else{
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			doAdd(v);
			break;

		default:
			break;
		}
	}

	/**
	 * v is the tapped button. It is disabled while the request runs so repeated taps cannot post
	 * twice.
	 */
	private void doAdd(final View v){
		serialNum = serialNumText.getText().toString();
		// Only an exactly empty field is rejected; the text is sent untrimmed.
		if("".equals(serialNum)){
			ToastUtils.showMessage("请输入设备串号");
			return ;
		}else {
			v.setEnabled(false);
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("serialNum", serialNum);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject result = new JSONObject(content);
					// A code of 0000 means the device was added. The response must then carry
					// eqId, or getString throws and the JSON error message is shown instead.
					if("0000".equals(result.getString("code"))){
						eqId = result.getString("eqId");
						// The new device id travels to the info screen as the eqId argument in its
						// Bundle.
						DeviceInfoFragment infoFragment = new DeviceInfoFragment();
						Bundle bundle = new Bundle();
						bundle.putString("eqId", eqId);
						infoFragment.setArguments(bundle);
						gotoSubFrgament(infoFragment, DeviceManageActivity.currFragment);
					}else{
						ToastUtils.showMessage(result.getString("msg"));
					}
					v.setEnabled(true);
					v.setBackgroundResource(R.color.btn_ye);
				} catch (JSONException e) {
					ToastUtils.showMessage(e.getMessage());
				}
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// The button is restored here, in onFailure and after parsing, so it becomes
				// usable again whatever the outcome.
				v.setEnabled(true);
				v.setBackgroundResource(R.color.btn_ye);
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				v.setEnabled(true);
				v.setBackgroundResource(R.color.btn_ye);
				ToastUtils.showMessage(error.getMessage());
				
			}
		});
	}

	
}
