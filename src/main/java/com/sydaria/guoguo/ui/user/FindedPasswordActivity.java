/*
 * Second step of a password reset: it takes a phone number and an optional role code from the
 * launching screen, asks the server to text a verification code, and then posts that code with a
 * new password. Tapping the code button disables it, sends the SMS request and starts a one-second
 * countdown on the activity's shared Timer, which onDestroy cancels. Submitting first runs
 * check(), which fills the code and password fields that setSubmit then sends. On success it
 * finishes both this screen and the forget-password screen. Typing in either field hides the hint
 * panel.
 */
package com.sydaria.guoguo.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindedPasswordActivity extends BaseFragmentActivity {

    @ViewInject(R.id.finded_password_hint_tv)
    private TextView hintTv;
    @ViewInject(R.id.finded_password_back_layout)
    private LinearLayout backLayout;
    @ViewInject(R.id.finded_password_set_psd)
    private EditText psdEdt;
    @ViewInject(R.id.finded_password_code)
    private EditText codeEdt;
    @ViewInject(R.id.finded_password_submit)
    private Button submitBtn;
    @ViewInject(R.id.finded_password_hint_layout)
    private LinearLayout hintLayout;
    @ViewInject(R.id.finded_password_code_btn)
    private Button codeBtn;
    /**
     * Set to true in setUpView. isShowHit hides the hint panel only while this is true.
     */
    private boolean isHint = false;
    private String mobile;
    /**
     * Both this and psd are filled by check() and read by setSubmit, so check must run before each
     * submit.
     */
    private String code;
    private String psd;
    private String switchFlag;
    private String roleCode;
    Bundle bundle = new Bundle();
    /**
     * Seconds left in the code-button countdown. Each click resets it to 60, and each timer tick
     * on the UI thread decrements it.
     */
    private int time = 60;
    /**
     * One Timer serves the whole activity lifetime. clearTimer cancels it and sets it to null in
     * onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * The countdown task from the latest click. It is kept in a field so that the task can cancel
     * itself at zero and clearTimer can cancel it.
     */
    TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finded_password);
        ViewUtils.inject(this);
        // Supplied by ForgetPasswordActivity along with switchFlag and roleCode.
        mobile = this.getIntent().getStringExtra("mobile");
        switchFlag = this.getIntent().getStringExtra("switchFlag");
        roleCode = this.getIntent().getStringExtra("roleCode");
        setUpView();
    }
@Override
protected void onDestroy() {
    super.onDestroy();
    // Stops the countdown so no later tick touches views after the activity is gone.
    clearTimer();
}
    private void setUpView() {
        isHint = true;
        // Masks the middle digits, keeping the first three and everything from index 7 on. For
        // example, 13812345678 becomes 138****5678. The mobile string must have at least 7
        // characters here.
        String sMobile=mobile.substring(0, 3)+"****"+mobile.substring(7, mobile.length());
        hintTv.setText("点击获取验证码.系统会给你账号所绑定或注册的手机号" +sMobile+ "发送一条验证短信");
        // The watchers are attached only for a non-empty mobile. Otherwise a toast reports the
        // missing number.
        if (mobile != null && !mobile.equals("")) {
            codeEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Any edit in the code field, reported both before and during the change,
                    // hides the hint panel.
                    isShowHit();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    isShowHit();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            psdEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    isShowHit();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    isShowHit();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else {
            ToastUtils.showMessage("手机号为空");
        }
    }

    @OnClick(R.id.finded_password_back_layout)
    private void onBackClick(View view){
        finish();
    }

    @OnClick(R.id.finded_password_code_btn)
    private void onCodeClick(View v) {
        clickCode();
    }

    @OnClick(R.id.finded_password_submit)
    private void onSubmitClick(View v) {
        if (check()) {
            setSubmit();
        }
    }

    private boolean check(){
        // Checks run in order: code, then password, then mobile. The first empty one shows its
        // toast and returns false.
        psd = psdEdt.getText().toString().trim();
        code = codeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showMessage("验证码为空!");
            return false;
        }
        if (TextUtils.isEmpty(psd)) {
            ToastUtils.showMessage("密码为空!");
            return false;
        }
        if(TextUtils.isEmpty(mobile)){
            ToastUtils.showMessage("手机号为空");
            return false;
        }
        return true;
    }
    private void isShowHit() {
        if (isHint) {
            // Runs on every keystroke while isHint is true. It applies the slide transition and
            // hides the hint panel.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            hintLayout.setVisibility(View.GONE);
        }
    }

    private void clickCode() {
        // The button stays disabled until the countdown reaches zero and re-enables it.
        codeBtn.setEnabled(false);
        codeBtn.setBackgroundResource(R.drawable.btn_code_font_size);
        codeData();
        // run() executes on the Timer's background thread, so all view changes are posted to the
        // main thread through runOnUiThread.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the first tick shows "60秒", then "59秒", and so on down to "2秒".
                        // At time 1 the text is blanked. At time 0 the button is re-enabled and
                        // restyled, and the task cancels itself. The decrement still runs
                        // afterwards, leaving time at -1.
                        if(time <= 0){
                            codeBtn.setEnabled(true);
                            codeBtn.setBackgroundResource(R.drawable.btn_code_conner);
                            task.cancel();
                        }else if (time > 0) {
                            codeBtn.setText(time + "秒");
                            if(time==1){
                                codeBtn.setText("");
                            }
                            codeBtn.setTextColor(Color.rgb(125, 125, 125));
                        }
                        time--;
                    }
                });
            }
        };

        // The reset happens before scheduling. A delay of 0 makes the first tick run at once, and
        // later ticks follow every 1000 ms.
        time = 60;
        timer.schedule(task, 0, 1000);
    }

    private void codeData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneno", mobile);
        // roleCode is sent only when it is non-null and non-empty. The same rule applies on
        // submit.
        if (roleCode != null && !"".equals(roleCode)) {
            params.addBodyParameter("roleCode", roleCode);
        }
        String path = Constant.API_URL + "/guoguo/rest/mobileregister/sendsmsforupdate";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Map<String, Object> map = JSONUtil.getMapForJson(responseInfo.result);
                String code = String.valueOf(map.get("code"));
                String msg = String.valueOf(map.get("msg"));
                // A "0000" code means the SMS was sent, and nothing else happens. Any other code
                // shows the server's msg.
                if (code.equals("0000")) {
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("Login:" + msg);
                // A network failure is only logged, and the progress dialog is dismissed. The
                // countdown keeps running.
                stopProgressDialog();
            }
        });
    }

    /**
     * The null checks make repeated calls harmless.
     */
    private void clearTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setSubmit() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneno", mobile);
        // The password is sent as the MD5Util hash of the trimmed input, while the code is sent as
        // typed.
        params.addBodyParameter("password", MD5Util.getMD5(psd));
        params.addBodyParameter("code", code);
        if(roleCode!=null&&!"".equals(roleCode)){
            params.addBodyParameter("roleCode", roleCode);
        }
        String path = Constant.API_URL + "/guoguo/rest/mobileregister/rePwd";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // An exception code of 0 is shown as network unavailable. Any other failure shows
                // a generic change-failed message.
                if (error.getExceptionCode() == 0) {
                    ToastUtils.showMessage(R.string.network_unavailable);
                } else {
                    ToastUtils.showMessage("修改密码失败");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Map<String, Object> map = JSONUtil.getMapForJson(responseInfo.result);
                String code = String.valueOf(map.get("code"));
                String msg = String.valueOf(map.get("msg"));
                if (code.equals("0000")) {
                    ToastUtils.showMessage(R.string.modify_psd_successful);
                    // Finishing the forget-password screen as well as this one returns the user to
                    // whatever screen opened the reset flow.
                    if (ForgetPasswordActivity.instence != null) {
                        ForgetPasswordActivity.instence.finish();
                    }
                    FindedPasswordActivity.this.finish();
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
