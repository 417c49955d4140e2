/*
 * Shows one pending parent application and lets the teacher approve or reject it. The row map
 * passed in the "parent" extra supplies the application id. initData picks the detail and verify
 * endpoints from the inherited user's role code, then doGetCheck loads the details into the text
 * views. The confirm listeners of the dialogs built in onClick call doCheck, which posts the
 * decision and, on success, broadcasts ACTION_UPDATE_PARENT_NUM, sets RESULT_OK and finishes so
 * the list screen reloads.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
 * 家长审核
 */
public class ParentCheckActivity extends GuoBaseActivity implements View.OnClickListener {
    TextView titleView;
    private Button backBtn;
    private Button okBtn;
    private Button cancelBtn;
    /**
     * Detail endpoint used by doGetCheck; urlCheck below is the verify endpoint used by doCheck.
     * Both are set only in initData.
     */
    private String url;
    private String urlCheck;
    /**
     * Row map from the list screen; its "id" entry is sent as "id" when loading details and as
     * "classUserId" when verifying, so it must be present before initData runs.
     */
    HashMap map;

    private TextView regionText;
    private TextView schootText;
    private TextView gradeText;
    private TextView classText;
    private TextView stuNameText;
    private TextView sexText;
    private TextView relationText;
    /**
     * Row holding the grade label; it is hidden for the "trteacher" role and shown for "teacher",
     * both in initData and again after the details arrive.
     */
    private LinearLayout layout_grade;

    private Intent intent;
    /**
     * Last confirmation dialog built by onClick; it is replaced on every button press and read by
     * onResume.
     */
    GuoAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_check);
        // initView must run before initData, because initData toggles layout_grade and the
        // response handlers write into the views found there.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        okBtn= (Button) findViewById(R.id.okBtn);
        cancelBtn= (Button) findViewById(R.id.cancelBtn);
        backBtn= (Button) findViewById(R.id.include_title_head_back);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        titleView= (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("待审核家长");

        regionText=(TextView)findViewById(R.id.check_region);
        schootText=(TextView)findViewById(R.id.check_school);
        gradeText=(TextView)findViewById(R.id.check_grade);
        classText=(TextView)findViewById(R.id.check_class);
        stuNameText=(TextView)findViewById(R.id.check_stuname);
        sexText=(TextView)findViewById(R.id.check_sex);
        relationText=(TextView)findViewById(R.id.check_relation);
        layout_grade=(LinearLayout)findViewById(R.id.layout_grade);
    }

    @Override
    protected void onResume() {
        // If a confirmation dialog is showing when the activity resumes, it is dismissed and shown
        // again so it comes back on screen; with no dialog, or a hidden one, nothing happens.
        if (alertDialog!=null && alertDialog.isShow()){
            alertDialog.dismiss();
            alertDialog.show();
        }
        super.onResume();
    }

    @Override
    protected void initData() {
        map = (HashMap) getIntent().getSerializableExtra("parent");
        // The role code decides both endpoints: "trteacher" uses the tr_teacher URLs and hides the
        // grade row, while "teacher" uses the teacher URLs and shows it. The constant-first
        // comparison means a null role code matches neither branch.
        if ("trteacher".equals(user.getRoleCode())) {
            url = getString(R.string.baseUrl) + getString(R.string.url_tr_teacher_parentapplyinfo);
            urlCheck = getString(R.string.baseUrl) + getString(R.string.url_tr_teacher_class_check);
            layout_grade.setVisibility(View.GONE);
        } else if ("teacher".equals(user.getRoleCode())) {
            layout_grade.setVisibility(View.VISIBLE);
            url = getString(R.string.baseUrl) + getString(R.string.url_teacher_parentapplyinfo);
            urlCheck = getString(R.string.baseUrl) + getString(R.string.url_teacher_class_check);
        }
        // Details are requested only after url has been set, since doGetCheck posts to it.
        doGetCheck();
    }

    /**
     * Posts the decision for this application: classUserId from the row map, the current user's
     * id, and verifyType as passed by the dialogs ("1" from the ok dialog, "3" from the cancel
     * dialog).
     */
    private void doCheck(String type) {
        AbRequestParams params = new AbRequestParams();
        params.put("classUserId", map.get("id").toString());
        params.put("userId", user.getUserId());
        params.put("verifyType", type);
        mAbHttpUtil.post(urlCheck, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // On code "0000" the list screen is told in two ways: a local broadcast it
                    // listens for, and RESULT_OK for its onActivityResult. Either one makes it
                    // reload. Any other code only shows the server message and keeps this screen
                    // open.
                    if ("0000".equals(code)) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ParentCheckActivity.this);
                        intent = new Intent();
                        intent.setAction(Constant.ACTION_UPDATE_PARENT_NUM);
                        localBroadcastManager.sendBroadcast(intent);
                        setResult(RESULT_OK);
                        // getString and get throw JSONException if these keys are absent. The
                        // broadcast and result have already been sent by then, but finish is
                        // skipped, so the screen stays open.
                        String groupId = jsonObject.getString("classGroupId");
                        String userId = jsonObject.get("userId").toString();
                        ParentCheckActivity.this.finish();
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing "code" or "msg" key, is only logged; no toast
                    // is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Network or HTTP failures show the throwable's message as a toast, and the screen
                // stays as it is.
                ToastUtils.showMessage(error.getMessage());
            }
        });
    }

    private void doGetCheck() {

        AbRequestParams params = new AbRequestParams();
        // The detail request sends only the row id.
        params.put("id", map.get("id").toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The raw response is logged at error level under the class name.
                Log.e("ParentCheckActivity","onSuccess:"+content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {
                        // "result" is parsed into a map, and toString is called on each listed
                        // value, so every key read below must be present.
                        Map mapResult = JSONUtil.getMapForJson(jsonObject.getString("result"));
                        regionText.setText(mapResult.get("regionName").toString());
                        schootText.setText(mapResult.get("schoolName").toString());
                        classText.setText(mapResult.get("className").toString());
                        relationText.setText(mapResult.get("relation").toString());
                        stuNameText.setText(mapResult.get("stuName").toString());
                        sexText.setText(mapResult.get("childSex").toString());

                        // Grade visibility is set again from the role, so the grade is filled and
                        // shown only for roles other than "trteacher".
                        if ("trteacher".equals(user.getRoleCode())) {
                            layout_grade.setVisibility(View.GONE);
                        } else {
                            gradeText.setText(mapResult.get("gradeName").toString());
                            layout_grade.setVisibility(View.VISIBLE);
                        }

                    }else if ("0410".equals(code)){
                        // Code "0410" returns RESULT_OK, shows the server message and closes,
                        // which makes the list screen reload just as it does after a verification.
                        ParentCheckActivity.this.setResult(RESULT_OK);
                        ToastUtils.showMessage(msg);
                        ParentCheckActivity.this.finish();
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
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_head_back:
                // 后退事件
                onBackPressed();
                break;
            case R.id.cancelBtn:
                // Each press builds a fresh dialog and stores it in alertDialog, so its positive
                // and negative listeners and onResume all reach the same instance.
                alertDialog = new GuoAlertDialog(ParentCheckActivity.this);
                alertDialog.setTitle("友情提示");
                alertDialog.setMessage("确定驳回吗？");
                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is posted before the dialog is dismissed; its outcome
                        // arrives later through the response listener.
                        doCheck("3");
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                break;
            case R.id.okBtn:
                alertDialog = new GuoAlertDialog(ParentCheckActivity.this);
                alertDialog.setTitle("友情提示");
                alertDialog.setMessage("确定审核通过吗？");
                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same flow as the cancel dialog, but with verifyType "1".
                        doCheck("1");
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                break;


        }
    }
}
