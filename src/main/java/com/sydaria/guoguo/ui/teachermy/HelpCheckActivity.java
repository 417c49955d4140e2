/*
 * Shows one help request to a teacher and lets the teacher approve or reject it. initData reads
 * the "help" map from the launching intent, builds both server URLs and calls doGetHelp, whose
 * callback fills the views and shows either the approve/reject buttons or the final status.
 * Pressing okBtn or cancelBtn opens a confirmation dialog, and its positive button calls
 * doCheckHelp with "1" or "3". A successful check sends a local broadcast, returns RESULT_OK and
 * closes the screen. Both requests read helpMap's "id", so initData must have run before either
 * request or any click.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师审核求救
 */
public class HelpCheckActivity extends GuoBaseActivity implements View.OnClickListener {

    private Button backBtn, okBtn, cancelBtn;
    private Intent intent;
    private TextView titleView;
    private ImageView imageView;
    private View statusView, operateView;
    /**
     * Both URLs are built in initData from the shared base URL plus a per-endpoint path. The empty
     * default of urlCheck only lasts until then.
     */
    private String url, urlCheck = "";
    private TextView helpDateText, helpTimeText, helpAddressText, helpCity, helpMobileText, descriptionText;
    private TextView nameText, sexText, birthText, helpStatusText;
    private AbImageLoader abImageLoader;
    /**
     * Holds the dialog that was created last. Each press of okBtn or cancelBtn replaces it, and
     * the button handlers and onResume all act on this same field.
     */
    GuoAlertDialog alertDialog;
    /**
     * The row map passed in by the list screen. Only its "id" entry is read, so a map without "id"
     * makes both requests throw a NullPointerException while the parameters are being built.
     */
    private Map helpMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_check);
        abImageLoader = AbImageLoader.getInstance(this);
        // The placeholder is shown in imageView when the photo URL fails to load.
        abImageLoader.setErrorImage(R.mipmap.default_400_300);
        // initView must run first because initData starts the request whose callback writes into
        // the views that initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // If the last dialog still reports itself as showing when the activity resumes, it is
        // dismissed and shown again.
        if (null != alertDialog && alertDialog.isShow()) {
            alertDialog.dismiss();
            alertDialog.show();
        }
        super.onResume();
    }

    @Override
    protected void initView() {

        descriptionText = (TextView) findViewById(R.id.help_description);
        imageView = (ImageView) findViewById(R.id.help_image);

        okBtn = (Button) findViewById(R.id.okBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        operateView = findViewById(R.id.operate_view);
        statusView = findViewById(R.id.status_view);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("求救信息");

        nameText = (TextView) findViewById(R.id.help_name);
        sexText = (TextView) findViewById(R.id.help_sex);
        birthText = (TextView) findViewById(R.id.help_birth);
        helpDateText = (TextView) findViewById(R.id.help_date);
        helpTimeText = (TextView) findViewById(R.id.help_time);
        helpAddressText = (TextView) findViewById(R.id.help_address);
        helpCity = (TextView) findViewById(R.id.help_city);
        helpMobileText = (TextView) findViewById(R.id.help_mobile);
        helpStatusText = (TextView) findViewById(R.id.help_status);
    }

    @Override
    protected void initData() {
        // HelpCheckListActivity puts a HashMap under "help", which is why it can be read back as a
        // Serializable.
        helpMap = (Map) getIntent().getSerializableExtra("help");
        urlCheck = getString(R.string.baseUrl) + getString(R.string.url_teacher_help_check);

        url = getString(R.string.baseUrl) + getString(R.string.url_teacher_helpinfo);
        doGetHelp();

    }

    private void doGetHelp() {
        AbRequestParams abRequestParams = new AbRequestParams();
        // Only the id is sent, and the full record comes back in the response's "result" field.
        abRequestParams.put("id", helpMap.get("id").toString());
        mAbHttpUtil.post(url, abRequestParams, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                   // The response is an envelope with "code" and "result". A missing field throws
                   // JSONException, which is caught below, so nothing on screen changes. Any code
                   // other than "0000" also leaves the screen unchanged.
                   String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    if ("0000".equals(code)) {
                        // "result" is a JSON object string that JSONUtil turns into a map. A null
                        // map is reported with a toast instead of filling the views.
                        Map map = JSONUtil.getMapForJson(result);

                        // 设置属性
                        if (null != map) {
                            // Status "2" means not yet reviewed, so the approve/reject buttons are
                            // shown. "1" shows as approved, and any other value, such as the "3"
                            // sent on rejection, shows as rejected with the buttons hidden.
                            String status = map.get("status").toString();
                            if ("2".equals(status)) {
                                // 还没审批
                                operateView.setVisibility(View.VISIBLE);
                                statusView.setVisibility(View.GONE);
                            } else {
                                if ("1".equals(status)) {
                                    helpStatusText.setText("已通过");
                                } else {
                                    helpStatusText.setText("被驳回");
                                }
                                // 审批过了
                                operateView.setVisibility(View.GONE);
                                statusView.setVisibility(View.VISIBLE);
                            }
                            nameText.setText(map.get("name").toString());

                            //性别男:m 女:f
                            String sex = "";
                            // "m" maps to male and "f" to female. Any other value leaves the sex
                            // field blank.
                            if ("m".equals(map.get("sex").toString())) {
                                sex = "男";
                            } else if ("f".equals(map.get("sex").toString())) {
                                sex = "女";
                            }
                            sexText.setText(sex);
                            String date = map.get("birthday").toString();
                            // formate2 parses the server's date and formate1 renders it, for
                            // example "2015-03-08" becomes "2015年03月08日". On a ParseException the
                            // birthday view is left as it was.
                            SimpleDateFormat formate1 = new SimpleDateFormat("yyyy年MM月dd日");
                            SimpleDateFormat formate2 = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                date = formate1.format(formate2.parse(date));
                                birthText.setText(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // lostTime is optional. When it is absent, the date and time views
                            // keep their layout defaults.
                            String lostTime = null;
                            if (null != map.get("lostTime")) {
                                lostTime = map.get("lostTime").toString();
                            }
                            if (null != lostTime) {
                                // The value is split on spaces. For "2017-06-01 14:30:00" the
                                // first token is reformatted to "2017年06月01日" for the date view,
                                // and the second token "14:30:00" goes to the time view unchanged.
                                String[] lostTimes = lostTime.split(" ");
                                try {
                                    lostTime = formate1.format(formate2.parse(lostTimes[0]));
                                    helpDateText.setText(lostTime);
                                    helpTimeText.setText(lostTimes[1]);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            helpAddressText.setText(map.get("lostPosition").toString());
                            helpCity.setText(map.get("lostRegionName").toString());
                            // "concact" is the key as the server names it.
                            helpMobileText.setText(map.get("concact").toString());
                            // The photo field is a path that is appended to Constant.IMAGE_URL2 to
                            // form the full image URL.
                            abImageLoader.display(imageView, Constant.IMAGE_URL2 + map.get("photo").toString());
                            descriptionText.setText(map.get("description").toString());
                        } else {
                            ToastUtils.showMessage("无数据返回");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // 审核求救
    private void doCheckHelp(String type) {
        AbRequestParams abRequestParams = new AbRequestParams();
        // helpId identifies the record, userId identifies the reviewing teacher, and verifyType
        // carries the decision: "1" approves and "3" rejects.
        abRequestParams.put("helpId", helpMap.get("id").toString());
        abRequestParams.put("userId", user.getUserId());
        abRequestParams.put("verifyType", type);
        mAbHttpUtil.post(urlCheck, abRequestParams, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {
                        // On success the local broadcast notifies in-process receivers registered
                        // for ACTION_UPDATE_HELP_NUM. setResult(RESULT_OK) then lets
                        // HelpCheckListActivity reload its list in onActivityResult before this
                        // screen closes.
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(HelpCheckActivity.this);
                        intent = new Intent();
                        intent.setAction(Constant.ACTION_UPDATE_HELP_NUM);
                        broadcastManager.sendBroadcast(intent);
                        ToastUtils.showMessage(msg);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a non-success code the server's message is shown and the screen stays
                        // open, so the teacher can try again.
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Transport failures show the throwable's message.
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_head_back:
                onBackPressed();
                break;
            case R.id.okBtn:
                // A new dialog is built on every press. Both the approve and reject branches only
                // differ in their message and verifyType.
                alertDialog = new GuoAlertDialog(this);
                alertDialog.setTitle("友情提示");
                alertDialog.setMessage("确定审核通过吗？");
                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 确定操作
                        // 通过是1  驳回是3
                        doCheckHelp("1");
                        // doCheckHelp only posts the request, so the dialog closes at once without
                        // waiting for the server's reply.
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
            case R.id.cancelBtn:
                alertDialog = new GuoAlertDialog(this);
                alertDialog.setTitle("友情提示");
                alertDialog.setMessage("确定驳回吗？");
                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 确定操作
                        // 通过是1  驳回是3
                        doCheckHelp("3");
                        // "3" is the reject code; on success the list screen receives RESULT_OK
                        // just as it does for approval.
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
