/*
 * Shows and saves one set of family phone numbers for a device: family, dad, mother and an SOS
 * number. initData reads the device model and the two URLs, then doGetSOS fetches the current
 * record, fills the four fields and keeps its id. Save posts the four texts with the device id and
 * the user, adding the id only if the fetch gave one. A "success" reply returns RESULT_OK with
 * RESULT "Add" and closes the screen.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSAddActivity extends GuoBaseActivity implements View.OnClickListener {

	private DeviceModel deviceModel;

	private Button backBtn;
	private TextView titleView;
	private Button okBtn;

	private EditText relationText;
	private EditText fatherText;
	private EditText motherText;
	private EditText sosText;

	private String urlSOSAdd;
	private String urlSOS;

	/**
	 * Set by doGetSOS from the fetched record; until then it stays null, and doAdd leaves it out
	 * of the request.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_add);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		relationText = (EditText) findViewById(R.id.relative_text);
		fatherText = (EditText) findViewById(R.id.father_text);
		motherText = (EditText) findViewById(R.id.mother_text);
		sosText = (EditText) findViewById(R.id.sos_text);

		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.btn_save);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("亲情号码");
	}

	@Override
	protected void initData() {
		deviceModel = (DeviceModel) getIntent().getSerializableExtra(
				"deviceModel");
		urlSOSAdd = getString(R.string.baseUrl)
				+ getString(R.string.url_device_sos_save);
		urlSOS = getString(R.string.baseUrl)
				+ getString(R.string.url_device_sos);
		// The fetch is asynchronous, so the fields are filled only when its reply arrives, and
		// setText then replaces whatever they held.
		doGetSOS();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			doAdd(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the device id and user; on a "success" result it turns the "obj" string into a map and
	 * copies its id, family, dad, mother and sos values into the screen.
	 */
	private void doGetSOS() {

		AbRequestParams params = new AbRequestParams();
		params.put("eiImei", deviceModel.getEqId());
		params.put("createUser", user.getUserId());

		mAbHttpUtil.post(urlSOS, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String result = obj.getString("result");
					// All three keys are read before result is checked, so a reply missing "obj"
					// or "msg" throws here and the catch only logs it, with no toast.
					String resultObj = obj.getString("obj");
					String msg = obj.getString("msg");
					if ("success".equals(result)) {
						Map<String, Object> map = JSONUtil
								.getMapForJson(resultObj);
						SOSAddActivity.this.id = map.get("id").toString();
						relationText.setText(map.get("family").toString());
						fatherText.setText(map.get("dad").toString());
						motherText.setText(map.get("mother").toString());
						sosText.setText(map.get("sos").toString());
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
		});

	}

	/**
	 * Sends the four field texts exactly as typed, empty ones included, together with the device
	 * id and the user as both creator and updater.
	 */
	private void doAdd(View view) {
		view.setEnabled(false);

		AbRequestParams params = new AbRequestParams();
		// The id is added only when doGetSOS found a record; a null or empty id leaves the key
		// out.
		if (id != null && !"".equals(id)) {
			params.put("id", id);
		}
		params.put("family", relationText.getText().toString());
		params.put("eiImei", deviceModel.getEqId());
		params.put("createUser", user.getUserId());
		params.put("updateUser", user.getUserId());
		params.put("mother", motherText.getText().toString());
		params.put("dad", fatherText.getText().toString());
		params.put("sos", sosText.getText().toString());

		mAbHttpUtil.post(urlSOSAdd, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String result = obj.getString("result");
					String msg = obj.getString("msg");
					if ("success".equals(result)) {
						ToastUtils.showMessage(msg);
						Intent intent = new Intent();
						intent.putExtra("RESULT", "Add");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a success too, when finish has already been called, and after a
				// reply that fails to parse.
				view.setEnabled(true);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				view.setEnabled(true);
				ToastUtils.showMessage(error.getMessage());
			}
		});

	}

	/**
	 * Switches okBtn between the gray disabled look and the btn_ye enabled look, based on
	 * comparing the changed text s with "".
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if ("".equals(s)) {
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
