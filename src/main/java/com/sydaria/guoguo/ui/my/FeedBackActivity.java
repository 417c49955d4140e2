/*
 * Collects free-text feedback and posts it to the server together with the app version and the
 * client name "Android". A submit click checks the network and the trimmed text, stores the text
 * in feedBack, and only then calls saveFeedbackInfo. saveFeedbackInfo shows a progress dialog and
 * posts the request. The response handlers close the dialog, show a message, and close the screen
 * on "0000". This activity gets its own AbHttpUtil in initData instead of using one from a base
 * class.
 */
package com.sydaria.guoguo.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.EmojiTextWatcher;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout backLayout;
	private TextView titleTv;
	private Button submitBtn;
	/**
	 * Set in initData from AbHttpUtil.getInstance, which onCreate runs before any click can reach
	 * saveFeedbackInfo.
	 */
	private AbHttpUtil mAbHttpUtil;
	private EditText feedBackEdt;
	/**
	 * Trimmed text captured at submit time. saveFeedbackInfo reads this field rather than the edit
	 * box.
	 */
	private String feedBack;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initData();
	}
	
	
	private void initView(){
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv =(TextView) findViewById(R.id.include_common_title_tv);
		titleTv.setText("意见反馈");
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		feedBackEdt = (EditText) findViewById(R.id.feed_back_edt);
		// Every edit of the feedback box passes through EmojiTextWatcher, which is given both this
		// activity and the field.
		feedBackEdt.addTextChangedListener(new EmojiTextWatcher(FeedBackActivity.this, feedBackEdt));
	}
	
	private void initData(){
		url  = getString(R.string.baseUrl) + getString(R.string.url_feedback_info);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_common_title_layout:
			finish();
			break;
		case R.id.submit_btn:
			// Both isConnected and isAvailable must be true. Otherwise the network_unavailable
			// string is shown and nothing is sent.
			if (NetworkUtils.isConnected(this) && NetworkUtils.isAvailable(this)) {
				// Trimming makes whitespace-only input count as empty. For example, "   " becomes
				// "" and shows "反馈信息为空" without a request.
				feedBack = feedBackEdt.getText().toString().trim();
				if(TextUtils.isEmpty(feedBack)){
					ToastUtils.showMessage("反馈信息为空");
					return;
				}
				saveFeedbackInfo();
			}
			else{
				ToastUtils.showMessage(getString(R.string.network_unavailable));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must run after onClick has set feedBack, since it sends that field as newsContent.
	 */
	private void saveFeedbackInfo(){
		startProgressDialog(getString(R.string.hint_submiting));
		String versionName = VersionUtils.getVersion(this);
		AbRequestParams mAbRequestParams = new AbRequestParams();
		mAbRequestParams.put("newsVersion", versionName);
		mAbRequestParams.put("newsClient", "Android");
		mAbRequestParams.put("newsContent", feedBack);
		mAbHttpUtil.post(url, mAbRequestParams, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("msg");
					// Success and failure both show the server's msg. Only "0000" also closes the
					// screen.
					if("0000".equals(code)){
						ToastUtils.showMessage(message);
						finish();
					}else{
						ToastUtils.showMessage(message);
					}
					// The dialog is stopped on every path that follows a reply: after either code,
					// in the JSON catch, and in onFailure.
					stopProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
			
			@Override
			public void onFinish() {
				
			}
		});
	}
	
	
	
}
