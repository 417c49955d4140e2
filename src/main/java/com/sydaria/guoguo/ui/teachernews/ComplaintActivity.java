/*
 * Lets the user report an article: the user picks a category and may add text, and send posts them
 * with the article and author ids. initPass restores uId and aId from saved state or the launching
 * extras, and initView wires the radio group and the send button. The chosen category lives in
 * type, where 0 means none, and send refuses to post while it is 0. The button stays disabled from
 * the post until onFinish, and a reply with code "0000" closes the screen.
 */
package com.sydaria.guoguo.ui.teachernews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.EmojiTextWatcher;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyRadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends GuoBaseActivity {
	private MyRadioGroup radioGroup;
	private EditText edt_content;
	/**
	 * Category code sent to the server, 1 to 6 from the radio buttons, or 0 while nothing is
	 * selected.
	 */
	private int type = 0;
	private int uId;
	private String aId;
	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPass(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Saved state takes priority over extras; missing values leave uId at 0 and aId null.
	 */
	private void initPass(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			try {
				uId = savedInstanceState.getInt("uId");
				aId = savedInstanceState.getString("aId");
			} catch (Exception e) {
			}
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					try {
						uId = bundle.getInt("uId");
						aId = bundle.getString("aId");
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("uId", uId);
		outState.putString("aId", aId);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_complaint);
		radioGroup = (MyRadioGroup) findViewById(R.id.complaint_radiogroup);
		edt_content = (EditText) findViewById(R.id.complaint_edt_content);
		edt_content.addTextChangedListener(new EmojiTextWatcher(this,
				edt_content));
		btn_send = (Button) findViewById(R.id.complaint_btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// Maps each radio id to a category code; for example, checking complaint_rb_virus
				// makes type 5. An id not listed leaves type unchanged.
				switch (checkedId) {
				case R.id.complaint_rb_ad:
					type = 1;
					break;
				case R.id.complaint_rb_fuck:
					type = 2;
					break;
				case R.id.complaint_rb_reaction:
					type = 3;
					break;
				case R.id.complaint_rb_adult:
					type = 4;
					break;
				case R.id.complaint_rb_virus:
					type = 5;
					break;
				case R.id.complaint_rb_other:
					type = 6;
					break;
				}
			}
		});
	}

	private void send() {
		String url = getString(R.string.baseUrl)
				+ getString(R.string.url_mobileforum_complaint);
		// Blocks the post until a category is chosen; the text reason is optional and may be sent
		// empty.
		if (type == 0) {
			ToastUtils.showMessage("请选择举报类型");
			return;
		}
		String reason = edt_content.getText().toString();
		// Disabled before posting so repeated taps cannot send duplicate reports; onFinish turns
		// it back on.
		btn_send.setEnabled(false);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("uId", uId);
		params.put("aId", aId);
		params.put("type", type);
		params.put("reason", reason);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				if (isFinishing()) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					// Only code "0000" closes the screen, with "success" shown as a local
					// confirmation text. Other codes show no message and leave the form open for
					// another try.
					if ("0000".equals(code)) {
						String msg = jsonObject.getString("msg");
						msg = "success".equals(msg) ? "举报成功" : msg;
						ToastUtils.showMessage(msg);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("请稍后...");
			}

			@Override
			public void onFinish() {
				// After a successful finish() this returns early, so the button stays disabled
				// while the screen closes.
				if (isFinishing()) {
					return;
				}
				stopProgressDialog();
				btn_send.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (isFinishing()) {
					return;
				}
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

	@Override
	protected void initData() {
	}
}
