/*
 * Shows one pending teacher application and lets the current user approve or reject it. The row
 * map passed under the "teacher" extra supplies the id. initData picks the detail and verify
 * endpoints by the user's role, then doGetCheck posts the id and fills the text views from the
 * reply. The OK and reject buttons each build a confirmation dialog whose positive button calls
 * doCheck with a verify type. A successful verify broadcasts an update, sets RESULT_OK and closes
 * the screen so the list can reload.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Descrip 教师审核详情页面
 */
public class TeacherCheckActivity extends GuoBaseActivity implements View.OnClickListener {
	private Button backBtn;
	private Button okBtn;
	private Button cancelBtn;
	private TextView titleView;
	private TextView classText;
	private TextView regionText;
	private TextView schoolText;
	private TextView gradeText;
	private TextView stuNameText;
	private TextView subjectText;//任教科目

	/**
	 * Row map from the list screen. Its "id" entry is required: both requests call toString on it,
	 * so a missing id throws NullPointerException.
	 */
	private HashMap map;
	/**
	 * Endpoint for loading the application details. initData sets it before doGetCheck reads it.
	 */
	private String url;
	/**
	 * Endpoint that records the approve or reject decision.
	 */
	private String urlCheck;
	private LinearLayout layout_grade_container;

	Intent intent;
	/**
	 * Holds the most recently built confirmation dialog, so onResume and the dialog's own button
	 * listeners can reach it. Each button press replaces it with a new one.
	 */
	GuoAlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_check);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		if (alertDialog != null && alertDialog.isShow()) {
			alertDialog.dismiss(); // 取消对话框
		    alertDialog.show();
		}
		super.onResume();
	}

	@Override
	protected void initView() {
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);

		okBtn = (Button) findViewById(R.id.okBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("教师审核");

		regionText = (TextView) findViewById(R.id.check_region);
		schoolText = (TextView) findViewById(R.id.check_school);
		gradeText = (TextView) findViewById(R.id.check_grade);
		classText = (TextView) findViewById(R.id.check_class);
		stuNameText = (TextView) findViewById(R.id.check_name);
		subjectText = (TextView) findViewById(R.id.check_subject);
		layout_grade_container = (LinearLayout) findViewById(R.id.layout_grade_container);
	}

	@Override
	protected void initData() {
		map = (HashMap) getIntent().getSerializableExtra("teacher");
		// A role code of "trteacher" selects the tr_teacher endpoints and hides the grade row.
		// Every other role, including a null code, uses the teacher endpoints and shows the row.
		if("trteacher".equals(user.getRoleCode())) {
			url = getString(R.string.baseUrl)+ getString(R.string.url_tr_teacher_teacherapplyinfo);
			urlCheck = getString(R.string.baseUrl) + getString(R.string.url_tr_teacher_class_check);
			layout_grade_container.setVisibility(View.GONE);
		}else {
			url = getString(R.string.baseUrl)+ getString(R.string.url_teacher_teacherapplyinfo);
			urlCheck = getString(R.string.baseUrl) + getString(R.string.url_teacher_class_check);
			layout_grade_container.setVisibility(View.VISIBLE);
		}
		doGetCheck();
	}

	private void doGetCheck() {
		AbRequestParams params = new AbRequestParams();
		// Only the application id is sent. The reply's result field is itself a JSON string, which
		// is parsed to a map below.
		params.put("id", map.get("id").toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject json = null;
				try {
					json = new JSONObject(content);
					String code =json.getString("code");
					String result = json.getString("result");
					String msg = json.getString("msg");
					// Code "0000" marks success. Any other code shows the server's msg and leaves
					// the views unchanged.
					if ("0000".equals(code)) {
						Map mapResult =JSONUtil.getMapForJson(result);
						// className, regionName, gradeName and schoolName must be present. Calling
						// toString on a missing value throws NullPointerException, which the
						// JSONException catch does not handle. Name and subject fall back to an
						// empty string.
						classText.setText(mapResult.get("className").toString());
						regionText.setText(mapResult.get("regionName").toString());
						gradeText.setText(mapResult.get("gradeName").toString());
						schoolText.setText(mapResult.get("schoolName").toString());
						stuNameText.setText(mapResult.get("name")!=null?mapResult.get("name").toString():"" );
						subjectText.setText(mapResult.get("subject")!=null?mapResult.get("subject").toString():"" );
					}else {
						ToastUtils.showMessage(msg);
					}
					
				} catch (JSONException e1) {
					// A malformed reply, or one missing code, result or msg, ends here with only a
					// stack trace and no message to the user.
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});
	}

	private void doCheck(final String type) {
		AbRequestParams params = new AbRequestParams();
		// The id used for the detail lookup is sent here as classUserId, together with the
		// reviewing user's id and the decision type.
		params.put("classUserId", map.get("id").toString());
		params.put("userId", user.getUserId());
		params.put("verifyType", type);

		mAbHttpUtil.post(urlCheck, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject json = null;
				try {
					json = new JSONObject(content);
					String code =json.getString("code");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						// Broadcasts ACTION_UPDATE_TEACHER_NUM locally so registered screens such
						// as the pending list reload. setResult(RESULT_OK) lets the list's
						// onActivityResult refresh as well.
						LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(TeacherCheckActivity.this);
						intent = new Intent();
						intent.setAction(Constant.ACTION_UPDATE_TEACHER_NUM);
						mLocalBroadcastManager.sendBroadcast(intent);		
						setResult(RESULT_OK);
						// getString throws when a key is absent, so finish() runs only if the
						// reply carries both classGroupId and userId. The broadcast and result
						// have already been sent by then.
						String classGroupId =json.getString("classGroupId");
						String userId = json.get("userId").toString();
						finish();
					}else {
						ToastUtils.showMessage(msg);
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.okBtn:
			alertDialog = new GuoAlertDialog(this);
			alertDialog.setTitle("友情提示");
			alertDialog.setMessage("确定审核通过吗？");
			// Confirming passes verifyType "1" (approve) and closes the dialog. The request is
			// asynchronous, so the screen stays open until its reply succeeds.
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doCheck("1");
					alertDialog.dismiss(); // 取消对话框
				}
			});
			alertDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss(); // 取消对话框
				}
			});
			break;
		case R.id.cancelBtn:
			alertDialog = new GuoAlertDialog(this);
			alertDialog.setTitle("友情提示");
			alertDialog.setMessage("确定驳回吗？");
			// Rejecting passes verifyType "3" and otherwise follows the same flow as approval.
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doCheck("3");
					alertDialog.dismiss(); // 取消对话框
				}
			});
			alertDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss(); // 取消对话框
				}
			});
			break;
		default:
			break;
		}
	}

}
