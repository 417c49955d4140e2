/*
 * Loads and shows one class's details. initData picks the endpoint by role code ("trteacher" uses
 * the tr URL and hides the grade row) and reads the class map from the "class" extra. doGetDetail
 * then posts the class "id" and fills six text views from the "result" object of a "0000" reply.
 * Other codes, replies that are not JSON and network failures only produce a toast.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级信息详细
 */
public class TeacherClassInfoDetailActivity extends GuoBaseActivity implements
		View.OnClickListener {

	/**
	 * All but titleView are filled from the detail reply; titleView shows a fixed title.
	 */
	private TextView titleView, regionText, schoolText, gradeText, classText,
			schoolDate, schoolTime;
	private Button backBtn;
	private HashMap classMap;
	private String url;
	/**
	 * Grade row; initData hides it for the "trteacher" role.
	 */
	private LinearLayout layout_grade_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_info_detail);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("班级信息");
		regionText = (TextView) findViewById(R.id.class_region);
		schoolText = (TextView) findViewById(R.id.class_school);
		gradeText = (TextView) findViewById(R.id.class_grade);
		classText = (TextView) findViewById(R.id.class_class);
		schoolDate = (TextView) findViewById(R.id.class_school_date);
		schoolTime = (TextView) findViewById(R.id.class_school_time);
		layout_grade_container = (LinearLayout) findViewById(R.id.layout_grade_container);
	}

	@Override
	protected void initData() {
		// Comparing from the literal keeps a null role code on the else branch instead of
		// throwing.
		if ("trteacher".equals(user.getRoleCode())) {
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_teacher_myclass_info);
			layout_grade_container.setVisibility(View.GONE);
		} else {
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_teacher_myclass_info);
			layout_grade_container.setVisibility(View.VISIBLE);
		}
		// classMap must be set before doGetDetail, which reads its "id".
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		doGetDetail();
	}

	private void doGetDetail() {
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");
					// getString throws JSONException for any missing key, so an error reply
					// without "result" shows the exception message instead of msg.
					String result = object.getString("result");
					String msg = object.getString("msg");
					if ("0000".equals(code)) {
						// "result" holds a JSON object string that JSONUtil turns into a Map. Each
						// value is toString'd, so a missing key gives a NullPointerException that
						// is not caught here.
						Map map = JSONUtil.getMapForJson(result);
						classText.setText(map.get("className").toString());
						regionText.setText(map.get("regionName").toString());
						schoolText.setText(map.get("schoolName").toString());
						schoolDate.setText(map.get("inYear").toString());
						schoolTime.setText(map.get("inTime").toString());
						gradeText.setText(map.get("gradeName").toString());
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage(e.getMessage());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
