/*
 * Collects a relation and a phone number for the device passed in by the caller, and posts them to
 * the server to add that phone as a follower of the device. onCreate binds the views, then reads
 * the "deviceModel" extra and the HTTP helper. The OK button runs submit, which validates both
 * fields, reads the stored "user" and posts createUser, followerTel, relation and eiId. On a
 * "success" reply the activity returns RESULT_OK with extra RESULT = "Add" and closes. Otherwise
 * it shows the server's msg.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionAddActivity extends GuoBaseActivity implements View.OnClickListener {
    private Button backBtn;
    private EditText relationText,phoneText;
    private TextView titleView;
    private Button okBtn;
    private DeviceModel deviceModel;
    private AbHttpUtil abHttpUtil;
    private String url,relation,phoneNumber,followerTel;
    private User user;
    private AbRequestParams abRequestParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById looks up views in the
        // current content view.
        setContentView(R.layout.activity_attention_add);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        relationText = (EditText)findViewById(R.id.relation_text);
        phoneText = (EditText)findViewById(R.id.phone_text);
        backBtn = (Button)findViewById(R.id.include_title_head_back);
        okBtn = (Button)findViewById(R.id.okBtn);
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.include_title_head_title);
        titleView.setText("邀请关注");
    }

    @Override
    protected void initData() {
        // submit reads the device id from this model without a null check, so the caller must
        // supply the "deviceModel" extra, as AttentionListActivity does.
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
        abHttpUtil = AbHttpUtil.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_head_back:
                onBackPressed();
                break;
            case R.id.okBtn:
                submit();
                break;
            default:
                break;
        }
    }
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if("".equals(relationText.getText().toString()) || "".equals(phoneText.getText().toString())){
                okBtn.setEnabled(false);
                okBtn.setBackgroundResource(R.color.gray);
            }else{
                okBtn.setEnabled(true);
                okBtn.setBackgroundResource(R.color.btn_ye);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * The phone is checked before the relation, so with both fields empty only the phone prompt
     * appears. The text is not trimmed, so a field holding only spaces passes.
     */
    private void submit() {
        followerTel= phoneText.getText().toString();
        relation = relationText.getText().toString();
        if("".equals(followerTel)){
            ToastUtils.showMessage("请输入手机号");
            return;
        }
        if("".equals(relation)){
            ToastUtils.showMessage("请输入与使用人的关系");
            return;
        }
        // The user is loaded from preferences under the key "user" at each submit, and getUserId
        // is called on it directly, so a user object must already be stored there.
        user = (User) PreferencesUtils.getObject(this,"user");
        url = getString(R.string.baseUrl)+getString(R.string.url_attention_add);
        abRequestParams = new AbRequestParams();
        abRequestParams.put("createUser", user.getUserId());
        abRequestParams.put("followerTel", followerTel);//关注电话
        abRequestParams.put("relation", relation);//關係
        abRequestParams.put("eiId", deviceModel.getEqId());//设备ID

        // The post runs asynchronously, and the reply arrives only through these listener
        // callbacks; submit itself returns at once.
        abHttpUtil.post(url,abRequestParams,new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // msg is read before result is checked, so a reply without a msg key throws
                    // JSONException even when result is "success". The catch then only logs it,
                    // and the activity stays open.
                    String msg = object.getString("msg");
                    String result = object.getString("result");
                    if("success".equals(result)){
                        Intent intent = new Intent();
                        // AttentionListActivity compares this "Add" value, ignoring case, together
                        // with RESULT_OK before it reloads its list.
                        intent.putExtra("RESULT","Add");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // The toast shows the message of the throwable that the HTTP helper reports.
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
