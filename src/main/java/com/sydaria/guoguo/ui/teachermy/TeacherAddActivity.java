/*
 * Lets the user pick a teacher for a class and enter a teaching subject, then posts both to the
 * server. The class map arrives in the launching intent under "class", and the teacher comes back
 * from ChoiceTeacherActivity through onActivityResult. initData picks the endpoint from the user's
 * role. doSubmit checks the inputs, posts the request and, on a "0000" reply, returns RESULT_OK to
 * the caller and finishes. The isSubmit flag stops a second request while one is still pending.
 */
package com.sydaria.guoguo.ui.teachermy;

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
import com.sydaria.guoguo.model.TeacherModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 教师添加页面<br>
 * 
 * 
 */
public class TeacherAddActivity extends GuoBaseActivity implements
		View.OnClickListener {

	/**
	 * Set only by onActivityResult when the teacher picker returns. Until then it is null, and
	 * doSubmit refuses to send.
	 */
	TeacherModel teacherModel;
	
	private Button btnName;
	private Button backBtn;
	private EditText subjectText;
	private Button okBtn;
	private TextView titleView;
	Intent intent;
	/**
	 * Class map passed in under the "class" extra. Its "id" entry becomes the classId parameter,
	 * and the whole map is forwarded to the teacher picker.
	 */
	private HashMap classMap;

	/**
	 * Request code for the teacher picker, matched again in onActivityResult.
	 */
	private final int RESULT_TEACHER = 150;

	private String url;
	private String teacherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_add);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {

		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("添加教师");

		btnName = (Button) findViewById(R.id.btn_choice_teacher);
		btnName.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);

		subjectText = (EditText) findViewById(R.id.subject_text);

		btnName.setOnClickListener(this);

		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {

		classMap = (HashMap) getIntent().getSerializableExtra("class");

		// The "trteacher" role posts to the training-teacher add endpoint, and any other role
		// posts to the default one. Both are prefixed with the base URL string.
		if ("trteacher".equals(user.getRoleCode())) {
			url = this.getString(R.string.baseUrl)
					+ this.getString(R.string.url_tr_teacher_add);
		} else {
			url = this.getString(R.string.baseUrl)
					+ this.getString(R.string.url_teacher_add);

		}
	}

	/**
	 * True from the moment a request is posted until onFinish runs. onClick skips doSubmit while
	 * it is set, so repeated taps send only one request at a time.
	 */
	private boolean isSubmit = false;

	private void doSubmit() {
		if (teacherModel==null) {
			ToastUtils.showMessage("请选择教师");
			return;
		}
		// An empty subject is rejected, but a subject of only spaces passes this check.
		if ("".equals(subjectText.getText().toString())) {
			ToastUtils.showMessage("请输入任教学科");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		// The launching intent must supply a class map with an "id" entry, because toString is
		// called on it directly.
		params.put("classId", classMap.get("id").toString());
		params.put("id", teacherModel.getId());
		params.put("userId", user.getUserId());
		params.put("subject", subjectText.getText().toString());
		this.startProgressDialog("正在加载");
		isSubmit = true;
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				isSubmit = false;
				stopProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jobj = new JSONObject(content);
					// The reply is JSON with "code" and "msg", and "0000" means success. If either
					// key is missing, getString throws JSONException, which is only printed, so no
					// message is shown.
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if ("0000".equals(code)) {

						// RESULT_OK lets the activity that opened this page know a teacher was
						// added before this page closes.
						TeacherAddActivity.this.setResult(RESULT_OK);
						ToastUtils.showMessage(msg);
						TeacherAddActivity.this.finish();

					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			TeacherAddActivity.this.onBackPressed();
			break;
		case R.id.btn_choice_teacher:
			Bundle bundle = new Bundle();
			bundle.putSerializable("class", classMap);
			openActivityForResult(ChoiceTeacherActivity.class, bundle,
					RESULT_TEACHER);
			break;
		case R.id.okBtn:
			if (!isSubmit) {//如果正在提交则不重新提交
				doSubmit();
			}
			break;
		}

	}

	/*
	 * 页面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_TEACHER:
				// The picker returns the chosen TeacherModel under "teacher". Its name replaces
				// the choice button's label, so the button also shows the current selection.
				teacherModel = (TeacherModel) data.getSerializableExtra("teacher");
				btnName.setText(teacherModel.getName());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 输入框变化监听类
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/**
			 * 若教师或任教学科为空时，将提交按钮置为灰色状态
			 */
			if ("".equals(btnName.getText().toString())
					|| "".equals(subjectText.getText().toString())) {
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
