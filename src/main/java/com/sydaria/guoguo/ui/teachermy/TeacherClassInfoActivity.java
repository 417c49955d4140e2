/*
 * Shows the hub screen for one class, which arrives as a HashMap under the "class" extra. The same
 * map is passed on to the detail, notice-list, member-list and help screens. initView uses the
 * map's "type" and "status" values to decide whether the header and the action button appear.
 * onClick repeats those checks to build a confirm dialog: "type" "1" leads to doRemoveClass, and
 * otherwise "status" "1" leads to doExit. Each posts to a URL built in initData, and on a "0000"
 * reply each sends Constant.ACTION_UPDATE_CLASS as a local broadcast and finishes.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级信息
 */
public class TeacherClassInfoActivity extends GuoBaseActivity implements
		View.OnClickListener {
	private Button backBtn;
	private TextView titleView;
	private View headerView,OkView;
	/**
	 * Class record from the starting intent; its "type", "status" and "id" values are read here,
	 * and it is passed unchanged to every child screen.
	 */
	private HashMap classMap;
	Intent intent;
	/**
	 * Class-remove endpoint, set in initData and posted to by doRemoveClass.
	 */
	private String url;
	private String exitUrl;
	private Button okBtn;
	/**
	 * Last confirm dialog built by onClick, kept in a field so onResume and the dialog's own
	 * button handlers can reach it.
	 */
	GuoAlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_info);
		initView();
		initData();
	}

	/**
	 * The View argument is never read; each show* method reuses the intent field and sends
	 * classMap under "class".
	 */
	public void showClassDetail(View view) {
		intent = new Intent();
		intent.putExtra("class", classMap);
		intent.setClass(TeacherClassInfoActivity.this,TeacherClassInfoDetailActivity.class);
		startActivity(intent);
	}

	public void showClassNotice(View view) {
		intent = new Intent();
		intent.putExtra("class", classMap);
		intent.setClass(TeacherClassInfoActivity.this, TeacherClassNoticeListActivity.class);
		startActivity(intent);
	}

	public void showMember(View view) {
		intent = new Intent();
		intent.putExtra("class", classMap);
		intent.setClass(TeacherClassInfoActivity.this, TeacherMemberListActivity.class);
		startActivity(intent);
	}

	public void showHelp(View view) {
		intent = new Intent();
		intent.putExtra("class", classMap);
		intent.setClass(TeacherClassInfoActivity.this, TeacherHelpList.class);
		startActivity(intent);
	}

	@Override
	protected void initView() {
		OkView=findViewById(R.id.ok_view);
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		okBtn=(Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("班级信息");
		headerView=findViewById(R.id.header_view);
		// A missing "class" extra leaves classMap null, and the get calls below then throw
		// NullPointerException.
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		//主要确定headerView 的显示隐藏
		if("1".equals(classMap.get("type"))){
			headerView.setVisibility(View.VISIBLE);
			OkView.setVisibility(View.VISIBLE);
			OkView.setVisibility(View.GONE);//不用“退出班级”控件
		}else if("1".equals(classMap.get("status").toString())){
			headerView.setVisibility(View.GONE);
			OkView.setVisibility(View.VISIBLE);
			okBtn.setText("退出班级");
		}else{
			// Any other combination hides both areas, leaving only the navigation entries.
			headerView.setVisibility(View.GONE);
			OkView.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void initData() {
		// Both endpoints are the baseUrl string resource followed by an endpoint path.
		url = getString(R.string.baseUrl)+ getString(R.string.url_class_remove);
		//老师退出班级
		exitUrl = getString(R.string.baseUrl)+ getString(R.string.url_exit_class);
	}

	@Override
	protected void onResume() {
		// A dialog that is open when the screen resumes is dismissed and then shown again.
		if(alertDialog!=null&&alertDialog.isShow()){
			alertDialog.dismiss();
			alertDialog.show();
		}
		super.onResume();
	}
	/**
	 * Posts userId and the class "id"; the reply must be JSON with "code" and "msg", and "0000"
	 * means success.
	 */
	private void doRemoveClass(){
		// Disabled so repeat taps cannot send a second request; it is re-enabled after any parsed
		// reply, a reply that is not JSON, or a network failure.
		okBtn.setEnabled(false);
		AbRequestParams params=new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object=new JSONObject(content);
					// getString throws JSONException if "code" or "msg" is missing, which lands in
					// the catch below.
					String code=object.getString("code");
					String msg=object.getString("msg");
					if("0000".equals(code)){
						ToastUtils.showMessage(msg);
						Intent intent = new Intent();  
				        // Any receiver registered with LocalBroadcastManager for
				        // ACTION_UPDATE_CLASS gets this before the screen closes.
				        intent.setAction(Constant.ACTION_UPDATE_CLASS);  
				        LocalBroadcastManager.getInstance(TeacherClassInfoActivity.this).sendBroadcast(intent);  
						finish();
					}else{
						ToastUtils.showMessage(msg);
					}
					okBtn.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
					okBtn.setEnabled(true);
					ToastUtils.showMessage(e.getMessage());
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				okBtn.setEnabled(true);
				ToastUtils.showMessage(error.getMessage());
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
			//解散班级
			if("1".equals(classMap.get("type"))){
				alertDialog=new GuoAlertDialog(this);
				alertDialog.setTitle("友情提示");
				alertDialog.setMessage("确定解散班级吗？");
				alertDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request starts before the dialog closes, and its reply arrives later
						// on the listener.
						doRemoveClass();
						alertDialog.dismiss();
					}
				});
				alertDialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}else if("1".equals(classMap.get("status").toString())){
				alertDialog=new GuoAlertDialog(this);
				alertDialog.setTitle("友情提示");
				alertDialog.setMessage("确定退出班级吗？");
				alertDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same order as the dissolve branch: the exit request is sent, then the
						// dialog is closed.
						doExit();
						alertDialog.dismiss();
					}
				});
				alertDialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
			
			break;
		}
	}
	/**
	 * 老师退出班级
	 */
	private void doExit() {
		// Also sends the class's current "status". Unlike doRemoveClass, okBtn stays enabled, and
		// a progress dialog opened in onStart is closed in onSuccess and onFailure.
		AbRequestParams params=new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		params.put("userId", user.getUserId());
		params.put("status", classMap.get("status").toString());
		mAbHttpUtil.post(exitUrl, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object=new JSONObject(content);
					String code=object.getString("code");
					String msg=object.getString("msg");
					if("0000".equals(code)){
						ToastUtils.showMessage(msg);
						Intent intent = new Intent();  
				        intent.setAction(Constant.ACTION_UPDATE_CLASS);  
				        LocalBroadcastManager.getInstance(TeacherClassInfoActivity.this).sendBroadcast(intent);  
						finish();
					}else{
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged, and the progress dialog is still
					// closed below.
					e.printStackTrace();
				}
				stopProgressDialog();
			}
			
			@Override
			public void onStart() {
				startProgressDialog("正在退出");
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
	}
}
