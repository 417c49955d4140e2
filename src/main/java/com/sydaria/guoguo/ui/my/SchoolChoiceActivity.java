/*
 * Lets the user pick a school from a server list and returns the choice to the calling activity.
 * initView wires the search button, the two radio buttons, the back button and the list. initData
 * reads regionId from the intent, chooses the endpoint in schoolUrl from the stored teacher_mode
 * and the user's role, then loads. doRefreshData posts to whatever schoolUrl holds, so each radio
 * tap first rewrites schoolUrl and then reloads. The list field is shared with the adapter and is
 * refilled in place; a tapped row ends the activity with RESULT_OK.
 */
package com.sydaria.guoguo.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassModel2Adapter;
import com.sydaria.guoguo.model.ClassModel2;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolChoiceActivity extends GuoBaseActivity implements View.OnClickListener {
	private Button backBtn;
	private TextView titleView;
	private Button schoolSeach;
	private ListView listView;
	private ClearEditText clearEditText;

	private RadioButton rb_school;
	private RadioButton rb_rimschool;
	private LinearLayout layout_radiobutton;
	private ClassModel2Adapter classModel2Adapter;
	/**
	 * The same instance handed to ClassModel2Adapter, so loads clear and refill it rather than
	 * assign a new list.
	 */
	private List<ClassModel2> list;
	/**
	 * Endpoint used by doRefreshData: either the url_get_school_byname resource or the
	 * schlistbynameOrg path, both under baseUrl. The isTrainSchool result flag is computed by
	 * comparing against the latter.
	 */
	private String schoolUrl;
	private String regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_school_list);
		initView();
		initData();

	}

	@Override
	protected void initView() {
		schoolSeach = (Button) findViewById(R.id.school_seach);
		schoolSeach.setOnClickListener(this);
		clearEditText = (ClearEditText) findViewById(R.id.clear_text);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("选择学校");
		layout_radiobutton = (LinearLayout) findViewById(R.id.layout_radiobutton);
		rb_school = (RadioButton) findViewById(R.id.rb_school);
		// The plain school list is the default selection, matching the URL initData sets before
		// any role check.
		rb_school.setChecked(true);
		rb_rimschool = (RadioButton) findViewById(R.id.rb_rimschool);
		rb_school.setOnClickListener(this);
		rb_rimschool.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_view);
		list = new ArrayList<ClassModel2>();
		classModel2Adapter = new ClassModel2Adapter(this, list);
		listView.setAdapter(classModel2Adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("name", list.get(position).getName());
				// true when the list came from the training-organisation school endpoint
				intent.putExtra("isTrainSchool", schoolUrl
						.equals(getString(R.string.baseUrl)+"/rest/mobileuser/schlistbynameOrg"));
				// The caller gets "id", "name" and "isTrainSchool".
				setResult(RESULT_OK, intent);
				finish();

			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		regionId = intent.getStringExtra("regionId");
		// Default endpoint, kept when no teacher-mode branch below replaces it.
		schoolUrl = getString(R.string.baseUrl)
				+ getString(R.string.url_get_school_byname);
		String teacherMode = PreferencesUtils.getString(
				SchoolChoiceActivity.this, "teacher_mode");

		// Outside teacher mode both radio buttons stay visible and the default URL is used. In
		// teacher mode a trteacher gets only the training-organisation list, and a teacher whose
		// Teacherschid is not "0" gets only the plain list; both cases hide the radio row. Other
		// roles keep the row as the layout sets it.
		if ("teacher".equals(teacherMode)) {

			if ("trteacher".equals(user.getRoleCode())) {
				schoolUrl = getString(R.string.baseUrl)
						+ "/rest/mobileuser/schlistbynameOrg";
				layout_radiobutton.setVisibility(View.GONE);
				// Calling onClick directly reuses the tap path to set the check state and
				// schoolUrl together.
				onClick(rb_rimschool);

			} else if ("teacher".equals(user.getRoleCode())
					&& !"0".equals(user.getTeacherschid())) {
				layout_radiobutton.setVisibility(View.GONE);
				onClick(rb_school);

			}

		} else {
			layout_radiobutton.setVisibility(View.VISIBLE);

		}

		doRefreshData(false);
	}

	/**
	 * Posts page 1 with pageSize 10000, so one page carries the whole list. searchName is sent
	 * only when searh is true and the box is non-empty; radio switches and the first load pass
	 * false, so they ignore any typed text.
	 */
	private void doRefreshData(boolean searh) {
		AbRequestParams params = new AbRequestParams();
		params.put("pageSize", 10000);
		params.put("pageNum", 1);
		if (!"".equals(clearEditText.getText().toString()) && searh) {
			params.put("searchName", clearEditText.getText().toString());
		}
		params.put("regionId", regionId);
		Log.e("SchoolChoiceActivity", "doRefreshData:" + regionId);
		mAbHttpUtil.post(schoolUrl, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				stopProgressDialog();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
					String msg = jsonObject.getString("msg");
					String code = jsonObject.getString("code");
					String result = jsonObject.getString("result");
					// Only code "0000" replaces the list; any other code shows msg and leaves the
					// previous rows. A JSON parse error is only printed, also leaving the rows as
					// they were.
					if ("0000".equals(code)) {
						list.clear();
						List<Map<String, Object>> maplist = JSONUtil
								.getlistForJson(result);
						// Each map from result becomes one ClassModel2 holding its name and id as
						// strings.
						for (Map<String, Object> map : maplist) {
							ClassModel2 classModel2 = new ClassModel2();
							classModel2.setName(map.get("name").toString());
							classModel2.setId(map.get("id").toString());
							list.add(classModel2);
						}
						classModel2Adapter.notifyDataSetChanged();
					} else {
						ToastUtils.showMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				startProgressDialog("加载中");
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				// On failure the list is emptied, so rows loaded from an earlier URL or search
				// cannot be picked.
				list.clear();
				classModel2Adapter.notifyDataSetChanged();
				stopProgressDialog();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.school_seach:
			// The search button is the only path that passes true and so sends searchName.
			doRefreshData(true);
			break;
		case R.id.rb_school:
			rb_school.setChecked(true);
			rb_rimschool.setChecked(false);
			schoolUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_get_school_byname);
			doRefreshData(false);
			break;
		case R.id.rb_rimschool:
			rb_rimschool.setChecked(true);
			rb_school.setChecked(false);
			schoolUrl = getString(R.string.baseUrl)
					+ "/rest/mobileuser/schlistbynameOrg";
			doRefreshData(false);
			break;
		default:
			break;
		}
	}

}
