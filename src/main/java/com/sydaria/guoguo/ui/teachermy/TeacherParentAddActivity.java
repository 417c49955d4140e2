/*
 * Invites a parent to a class by posting their name and phone number together with the teacher's
 * id and the class id. initData picks the endpoint from the user's role code and reads the class
 * from the "class" intent extra. The contact button opens ContactActivity, and onActivityResult
 * copies the chosen contact's phone number into the phone field. The server's "msg" is shown as a
 * toast whatever the outcome.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.SortModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherParentAddActivity extends GuoBaseActivity implements View.OnClickListener {
    private EditText nameText, phoneText;
    private TextView titleView;
    private Button okBtn, backBtn;
    private ImageView btnContact;
    private String url;
    private HashMap classMap;
    /**
     * Request code used both to open ContactActivity and to recognise its reply in
     * onActivityResult.
     */
    private final int RESULT_CONTACT = 210;
    Intent intent;
    private SortModel contactModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_parent_add);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        btnContact = (ImageView) findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("邀请家长");
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        okBtn = (Button) findViewById(R.id.okBtn);
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        nameText = (EditText) findViewById(R.id.name);
        phoneText = (EditText) findViewById(R.id.phone);
    }

    @Override
    protected void initData() {
        // A role code of exactly "trteacher" selects the tr parent endpoint and any other role
        // selects the general one. equals is called on the role code, so it must not be null.
        if (user.getRoleCode().equals("trteacher")) {
            url = getString(R.string.baseUrl) + getString(R.string.url_tr_parent_add);
        } else {
            url = getString(R.string.baseUrl) + getString(R.string.url_parent_add);
        }
        classMap = (HashMap) getIntent().getSerializableExtra("class");
    }

    /**
     * Both fields must be non-empty before the request is built; the name is checked first, so at
     * most one toast appears.
     */
    private void doInvationParent() {
        if ("".equals(nameText.getText().toString())) {
            ToastUtils.showMessage("姓名不能为空");
            return;
        }

        if ("".equals(phoneText.getText().toString())) {
            ToastUtils.showMessage("电话不能为空");
            return;
        }

        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("name", nameText.getText().toString());
        abRequestParams.put("phoneno", phoneText.getText().toString());
        abRequestParams.put("userId", user.getUserId());
        // The class id comes from the map passed in under "class" and is sent as a string.
        abRequestParams.put("classId", classMap.get("id").toString());
        mAbHttpUtil.post(url, abRequestParams, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Both branches show the server message. On success the screen stays open and
                    // the fields keep their text, so another parent can be entered.
                    if ("0000".equals(code)) {
                        ToastUtils.showMessage(msg);
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.include_title_head_back:
                this.onBackPressed();
                break;
            case R.id.okBtn:
                doInvationParent();
                break;
            case R.id.btn_contact:
                bundle=new Bundle();
                // Starts ContactActivity with an empty bundle; the picked contact comes back
                // through onActivityResult with RESULT_CONTACT.
                openActivityForResult(ContactActivity.class, bundle, RESULT_CONTACT);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a reply to another request code, leaves the phone field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CONTACT) {
                contactModel = (SortModel) data.getSerializableExtra("contact");
                // Every space is removed from the contact's number, e.g. "123 456 7890" becomes
                // "1234567890"; other whitespace such as tabs is kept.
                phoneText.setText(contactModel.getPhone().replaceAll(" ", ""));
            }
        }
    }

    /**
     * Enables the OK button and sets its color from whether both fields hold text; it only acts on
     * a field it has been added to.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence strChar, int start, int before,
                                  int count) {

            // Both fields are read fresh on every change, whichever field fired, so clearing
            // either one disables OK and turns it gray.
            if (!"".equals(nameText.getText().toString())
                    && !"".equals(phoneText.getText().toString())) {
                okBtn.setEnabled(true);
                okBtn.setBackgroundResource(R.color.btn_ye);
            } else {
                okBtn.setEnabled(false);
                okBtn.setBackgroundResource(R.color.gray);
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
