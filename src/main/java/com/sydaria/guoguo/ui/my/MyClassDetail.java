/*
 * Shows one class membership passed in as a ClassModel, lets the user edit and save it, and lets
 * the user leave, cancel or clear it. initData reads the model, labels its state and picks the
 * detail, exit and relation URLs by class type. It then starts doGetDetail and getRelation, and
 * every later request relies on those URLs having been set. The sex and relation buttons open
 * bottom wheel dialogs that write the choice back to the button text, and doAdd reads that text
 * when saving. A successful save or exit returns RESULT_OK with RESULT "Add" and finishes, which
 * makes the calling list reload.
 */
package com.sydaria.guoguo.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级信息
 */
public class MyClassDetail extends GuoBaseFragmentActivity implements View.OnClickListener {
    Button btnSchool;
    Button btnSex;
    Button btnClass;
    Button btnGrade;
    Button btnSave;
    EditText stuNameText;
    private TextView classStatusText;
    Button btnRelation;
    Button btnExit;

    Button backBtn;
    TextView titleView;

    private LinearLayout layout_grade;
    View relationView;
    AbWheelView relationWheelView;

    View sexView;
    AbWheelView sexWheelView;

    /**
     * Model received from the list screen. Its id loads the details, its classId is sent on save
     * and exit, and its state drives the status label, the exit button text and the confirmation
     * prompt.
     */
    private ClassModel classModel;
    View btnView;
    View statusView;

    /**
     * Relation options filled by getRelation, one map per option; initWheelRelation reads each
     * map's name. It starts empty, so the wheel has no entries until the response has arrived.
     */
    List<Map<String, Object>> listMap;
    /**
     * Endpoint for both loading and saving, chosen by class type in initData. It keeps its empty
     * initial value when the type is neither "0" nor "1".
     */
    private String url = "";
    private String relationUrl;

    private String regionId;
    private String schoolId;
    private String gradeId;
    private String classId;
    private String exitUrl;
    Button btnProvinceChoice;
    /**
     * Kept as a field so that onResume can find a confirmation dialog that is still showing.
     */
    GuoAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        btnView = findViewById(R.id.view_btn);
        statusView = findViewById(R.id.view_state);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSex = (Button) findViewById(R.id.btn_sex);
        btnSave.setOnClickListener(this);
        btnSex.setOnClickListener(this);
        classStatusText = (TextView) findViewById(R.id.class_status);
        btnRelation = (Button) findViewById(R.id.relation_btn);
        btnRelation.setOnClickListener(this);
        btnSchool = (Button) findViewById(R.id.btn_school);
        btnClass = (Button) findViewById(R.id.btn_class);
        btnGrade = (Button) findViewById(R.id.btn_grade);
        layout_grade = (LinearLayout) findViewById(R.id.layout_grade);
        stuNameText = (EditText) findViewById(R.id.stuname_text);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("班级信息");
        btnProvinceChoice = (Button) findViewById(R.id.btn_province_choice);
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Uses the same extra key as MyClassActivity. State "1" is labelled joined, "2" pending
        // review and "3" rejected, and each state sets its own exit button text.
        classModel = (ClassModel) getIntent().getSerializableExtra("classModel");
        listMap = new ArrayList<>();
        if ("1".equals(classModel.getState())) {
            classStatusText.setText("已加入");
            classStatusText.setTextColor(Color.rgb(255, 127, 0));
            btnExit.setText("退出班级");
        } else if ("2".equals(classModel.getState())) {
            classStatusText.setText("待审核");
            classStatusText.setTextColor(Color.rgb(19, 136, 27));
            btnExit.setText("取消申请");
        } else if ("3".equals(classModel.getState())) {
            classStatusText.setTextColor(Color.GRAY);
            classStatusText.setText("被驳回");
            btnExit.setText("清除");
        } else {
            classStatusText.setText("待审核");
            classStatusText.setTextColor(Color.rgb(19, 136, 27));
        }


        // Type "0" uses the class endpoints and shows the grade row. Type "1" uses the
        // teacher-apply endpoints and hides that row. Both types use the same relation endpoint.
        if ("0".equals(classModel.getClassType())) {
            relationUrl = getString(R.string.baseUrl) + getString(R.string.url_get_relation);
            exitUrl = getString(R.string.baseUrl) + getString(R.string.url_exit_class);
            url = getString(R.string.baseUrl) + getString(R.string.url_class_detail);
            layout_grade.setVisibility(View.VISIBLE);
        } else if ("1".equals(classModel.getClassType())) {
            relationUrl = getString(R.string.baseUrl) + getString(R.string.url_get_relation);
            exitUrl = getString(R.string.baseUrl) + getString(R.string.url_tr_exit_class);
            url = getString(R.string.baseUrl) + getString(R.string.url_tr_teacher_parentapplyinfo);

            layout_grade.setVisibility(View.GONE);
        }
        // Both requests start at once without waiting on each other. One fills the form views and
        // the other fills listMap.
        doGetDetail();
        getRelation();
    }

    private void doGetDetail() {

        AbRequestParams params = new AbRequestParams();
        // Sends the model's id, which the list screen took from classuerId, rather than its
        // classId.
        params.put("id", classModel.getId());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String msg = jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    if ("0000".equals(code)) {
                        Map<String, Object> map = JSONUtil.getMapForJson(result);
                        // When the result cannot be turned into a map, a no-data toast is shown
                        // and the views keep their layout defaults.
                        if (map == null) {
                            ToastUtils.showMessage("班级信息无数据");
                            return;
                        }
                        // childSex is applied without a presence check. The remaining fields are
                        // applied only when their key is present, so an absent key leaves that
                        // view's previous text.
                        btnSex.setText(map.get("childSex").toString());
                        if (map.get("regionName") != null) {
                            btnProvinceChoice.setText(map.get("regionName").toString());
                        }
                        if (map.get("schoolName") != null) {
                            btnSchool.setText(map.get("schoolName").toString());
                        }
                        if (map.get("gradeName") != null) {
                            btnGrade.setText(map.get("gradeName").toString());
                        }
                        if (map.get("className") != null) {
                            btnClass.setText(map.get("className").toString());
                        }
                        if (map.get("stuName") != null) {
                            stuNameText.setText(map.get("stuName").toString());
                        }
                        if (map.get("relation") != null) {
                            btnRelation.setText(map.get("relation").toString());
                        }
                        // Repeats the type-based grade visibility from initData after the fields
                        // are filled.
                        if ("1".equals(classModel.getClassType())) {
                            layout_grade.setVisibility(View.GONE);
                        } else {
                            layout_grade.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // The progress dialog shown here is closed in onFinish, or in onFailure if the
                // request fails.
                startProgressDialog("正在加载");
            }

            @Override
            public void onFinish() {
                stopProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
                stopProgressDialog();
            }
        });
    }

    private void doAdd(View v) {
        // The save button stays disabled until onFinish or onFailure turns it back on, so a second
        // tap cannot send another save while one is in flight.
        btnSave.setEnabled(false);
        AbRequestParams params = new AbRequestParams();
        params.put("id", classModel.getClassId());
        params.put("stuName", stuNameText.getText().toString());
        // Button text "男" sends m and any other non-empty text sends f. Empty text leaves out the
        // sex parameter entirely.
        if (!"".equals(btnSex.getText().toString())) {
            if ("男".equals(btnSex.getText().toString())) {
                params.put("sex", "m");
            } else {
                params.put("sex", "f");
            }
        }
        params.put("userId", user.getUserId());
        // The class's classId is sent twice, once as id and once as classId, together with the
        // user id and the relation text.
        params.put("classId", classModel.getClassId());
        params.put("relation", btnRelation.getText().toString());

        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String msg = jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        Intent intent = new Intent();
                        // This is the result MyClassActivity checks in onActivityResult before it
                        // reloads its list.
                        intent.putExtra("RESULT", "Add");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the success, error-code and parse-failure paths alike, so the
                // progress dialog opened in onStart is closed in each case.
                stopProgressDialog();
            }

            @Override
            public void onStart() {
                startProgressDialog("正在保存");
            }

            @Override
            public void onFinish() {
                btnSave.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                stopProgressDialog();
                btnSave.setEnabled(true);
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
            case R.id.btn_save:
                doAdd(v);
                break;
            case R.id.btn_exit:
                // The prompt follows the state: "1" asks to confirm leaving, "2" asks to confirm
                // cancelling and "3" asks to confirm clearing. Any other state leaves the message
                // empty.
                String msg = "";
                if ("1".equals(classModel.getState())) {
                    msg = "确认退出吗？";
                } else if ("2".equals(classModel.getState())) {
                    msg = "确认取消吗？";
                } else if ("3".equals(classModel.getState())) {
                    msg = "确认清除吗？";
                }
                // Builds a confirmation dialog. Confirming runs doExit and then dismisses the
                // dialog; cancelling only dismisses it.
                alertDialog = new GuoAlertDialog(this);
                alertDialog.setTitle("友情提示");
                alertDialog.setMessage(msg);
                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                break;
            case R.id.btn_sex:
                initWheelSex();
                break;
            case R.id.relation_btn:
                initWheelRelation();
                break;
        }
    }

    private void doExit() {
        // Posts the classId, the user id and the model's current state to exitUrl, which initData
        // chose by class type.
        AbRequestParams params = new AbRequestParams();
        params.put("classId", classModel.getClassId());
        params.put("userId", user.getUserId());
        params.put("status", classModel.getState());
        mAbHttpUtil.post(exitUrl, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {
                        // On success the server's msg is shown, and the same RESULT "Add" that a
                        // save returns is set, so the list reloads after this screen finishes.
                        ToastUtils.showMessage(msg);
                        Intent intent = new Intent();
                        intent.putExtra("RESULT", "Add");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the progress dialog after any response has been handled. On failure,
                // onFailure closes it instead.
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

    /**
     * Builds a fresh picker on each tap with the two fixed options 男 and 女 and shows it at the
     * bottom of the screen.
     */
    private void initWheelSex() {

        sexView = getLayoutInflater().inflate(R.layout.choose_one, null);
        sexWheelView = (AbWheelView) sexView.findViewById(R.id.sex_view);
        List<String> listSex = new ArrayList<String>();
        listSex.add("男");
        listSex.add("女");
        AbStringWheelAdapter adapter = new AbStringWheelAdapter(listSex);
        sexWheelView.setCenterSelectGradientColors(null);
        sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
        sexWheelView.setCenterSelectStrokeWidth(1);
        sexWheelView.setAdapter(adapter);
        sexWheelView.setLabelTextSize(35);
        sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
        sexWheelView.setAlpha(0.5f);
        AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);
        Button btn = (Button) sexView.findViewById(R.id.okBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the dialog first, then copies the text of the centred item into btnSex,
                // where doAdd maps it to m or f.
                AbDialogUtil.removeDialog(v.getContext());
                int curItem = sexWheelView.getCurrentItem();
                String sex = sexWheelView.getAdapter().getItem(curItem);
                btnSex.setText(sex);
            }
        });
    }


    /**
     * A GET with no parameters, sent once from initData. Its result decides which options the
     * relation wheel offers.
     */
    private void getRelation() {
        final AbRequestParams params = new AbRequestParams();
        mAbHttpUtil.get(relationUrl, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {
                        listMap.clear();
                        String result = jsonObject.getString("result");
                        // Points listMap at the freshly parsed list. The clear above only empties
                        // the old instance.
                        listMap = JSONUtil.getlistForJson(result);
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
        });
    }

    @Override
    protected void onResume() {
        // If the confirmation dialog is showing when the activity resumes, it is dismissed and
        // shown again before the base onResume runs.
        if (alertDialog != null && alertDialog.isShow()) {
            alertDialog.dismiss();
            alertDialog.show();
        }
        super.onResume();
    }

    /**
     * Reuses the choose_one layout and its wheel id from the sex picker. The options are the name
     * values in listMap, so the wheel is empty if getRelation has not succeeded yet.
     */
    private void initWheelRelation() {

        relationView = getLayoutInflater().inflate(R.layout.choose_one, null);
        relationWheelView = (AbWheelView) relationView.findViewById(R.id.sex_view);
        List<String> listSex = new ArrayList<String>();
        for (Map<String, Object> map : listMap) {
            listSex.add(map.get("name").toString());
        }
        AbStringWheelAdapter adapter = new AbStringWheelAdapter(listSex);
        relationWheelView.setCenterSelectGradientColors(null);
        relationWheelView.setCenterSelectStrokeColor(Color.GRAY);
        relationWheelView.setCenterSelectStrokeWidth(1);
        relationWheelView.setAdapter(adapter);
        relationWheelView.setValueTextSize(35);

        relationWheelView.setLabelTextSize(35);
        relationWheelView.setValueTextColor(Color.rgb(0, 0, 0));

        relationWheelView.setAlpha(0.5f);
        AbDialogUtil.showDialog(relationView, Gravity.BOTTOM);
        Button btn = (Button) relationView.findViewById(R.id.okBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the selected relation into btnRelation, whose text doAdd sends as the
                // relation parameter.
                AbDialogUtil.removeDialog(v.getContext());
                int curItem = relationWheelView.getCurrentItem();
                String sex = relationWheelView.getAdapter().getItem(curItem);
                btnRelation.setText(sex);
            }
        });
    }
}
