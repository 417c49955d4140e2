/*
 * Changes the logged-in user's password. The user id, role code and a flag come from the launching
 * intent, and the forget-password link passes the role code and flag on to ForgetPasswordActivity.
 * updatePassWord checks that all three inputs are filled and that the new password is 6 to 16
 * characters and matches its confirmation. It then posts MD5 hashes of the old and new passwords.
 * On a "200" reply it sets the new hash on the User object read from preferences and closes.
 */
package com.sydaria.guoguo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.Map;

/**
 * 更新密码
 */
public class UpdatePassWordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout back_ll;
    private TextView login_forget_password_tv;
    private TextView login_password_edt_old;
    private TextView login_password_edt_new;
    private TextView login_password_edt_new_conform;
    private Button update_btn;
    private String switchFlag;

    /**
     * Read from the launching intent in initData and sent as the request's userId; it is null if
     * the caller supplied none.
     */
    private String userId;
    private String roleCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass_word);
        initView();
        initData();
    }

    private void initView() {
        // Plain findViewById lookups; initView must run before initData, which registers click
        // listeners on these views.
        login_password_edt_old = (TextView) findViewById(R.id.login_password_edt_old);
        login_password_edt_new = (TextView) findViewById(R.id.login_password_edt_new);
        login_password_edt_new_conform = (TextView) findViewById(R.id.login_password_edt_new_conform);
        login_forget_password_tv = (TextView) findViewById(R.id.login_forget_password_tv);
        update_btn = (Button) findViewById(R.id.update_btn);
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
    }

    private void initData() {
        switchFlag = getIntent().getStringExtra("switchFlag");
        roleCode = getIntent().getStringExtra("roleCode");
        userId = getIntent().getStringExtra("userId");

        login_forget_password_tv.setOnClickListener(this);
        update_btn.setOnClickListener(this);
        back_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One click handler serves the back row, the forget-password link and the update button,
        // dispatched by view id.
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            // 忘记密码
            case R.id.login_forget_password_tv:
                Intent intent = new Intent();
                intent.putExtra("switchFlag", switchFlag);
                intent.putExtra("roleCode", roleCode);
                intent.setClass(UpdatePassWordActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            // 更新密码
            case R.id.update_btn:
                updatePassWord();
                break;

            default:
                break;
        }
    }

    private void updatePassWord() {
        // Inputs are used as typed, without trimming, so surrounding spaces count toward the
        // 6-to-16 length and are included in the hash.
        final String oldPsd = login_password_edt_old.getText().toString();
        final String newPsd = login_password_edt_new.getText().toString();
        final String confirmPsd = login_password_edt_new_conform.getText().toString();
        // 密码不可以为空
        if (TextUtils.isEmpty(oldPsd) || TextUtils.isEmpty(newPsd) || TextUtils.isEmpty(confirmPsd)) {
            ToastUtils.showMessage("输入不能为空");
            return;
        }
        // 密码长度要符合
        if (newPsd.length() < 6 || newPsd.length() > 16 || confirmPsd.length() < 6 || confirmPsd.length() > 16) {
            // Only the new password and its confirmation are length-checked; the old password only
            // needs to be non-empty.
            ToastUtils.showMessage("新密码长度不符合要求，重新输入");
            return;
        }

        // 两次输入的新密码需一致
        if (!TextUtils.equals(newPsd, confirmPsd)) {
            ToastUtils.showMessage("新旧密码不一致，重新输入");
            return;
        }

        //修改密码
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        // Both passwords are sent as MD5 hashes of the typed text.
        params.addBodyParameter("oldpas", MD5Util.getMD5(oldPsd));
        params.addBodyParameter("newpas", MD5Util.getMD5(newPsd));
        startProgressDialog("请稍后");
        String url = Constant.API_URL + "/guoguo/rest/mobileklxz/updatepas";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                stopProgressDialog();
                Map<String, Object> map = JSONUtil.getMapForJson(responseInfo.result);

                String code = String.valueOf(map.get("code"));
                String message = String.valueOf(map.get("msg"));
                // Success here is "200", unlike the "0000" used by registration. Any other code
                // shows the server message and keeps the screen open.
                if (code.equals("200")) {
                    ToastUtils.showMessage(message);
                    // Reads the cached object stored under the key "user" and sets the hash of the
                    // new password on it.
                    User user = (User) PreferencesUtils.getObject(UpdatePassWordActivity.this.getApplicationContext(), "user");
                    user.setPassword(MD5Util.getMD5(newPsd));

                    UpdatePassWordActivity.this.finish();
                } else {
                    ToastUtils.showMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException iE, String s) {
                // Every transport failure closes the dialog and then shows the same generic toast.
                stopProgressDialog();
                ToastUtils.showMessage("网络异常，请稍后重试");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

        });
    }

}
