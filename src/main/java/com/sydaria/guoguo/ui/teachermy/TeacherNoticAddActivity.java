/*
 * Lets a teacher write a notice (title, content, type) and send it to several classes picked from
 * a list loaded from the server when the screen opens. onCreate calls initView, which builds the
 * class list and its adapter and wires the buttons and type radio group. It then calls initData,
 * which builds the endpoint URLs and starts doGetClassList to fill that list, with every entry
 * flagged "check" false. Pressing OK runs doCreateNoticeMore: it validates the inputs, gathers the
 * checked classes into a JSON array and posts them. On a "0000" reply it posts an EventBus Result,
 * calls sendGroupMessage once for each returned group, returns RESULT_OK and finishes.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassChoiceAdapter;
import com.sydaria.guoguo.model.NoticeModel;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.EmojiTextWatcher;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherNoticAddActivity extends GuoBaseActivity implements View.OnClickListener {
    private EditText titleText, contentText;
    private RadioGroup type;
    /**
     * Stays "" until a type radio button is chosen; both submit methods treat "" as no type
     * selected and stop with a toast.
     */
    private String typeValue = "";
    private TextView titleView;
    private Button okBtn, backBtn;
    AbRequestParams abRequestParams;
    private String url,urlDetail,urlGetClassList, urlCreateNotice;
    /**
     * The class map passed in under the "class" intent extra; doSubmit sends its "id" entry as the
     * classId.
     */
    private HashMap classMap;
    private ListView listView;
    private ClassChoiceAdapter classChoiceAdapter;
    /**
     * classlist is the adapter's backing list and is only changed in place (clear/addAll), so the
     * adapter keeps seeing it. checkList is rebuilt on each submit from the entries whose "check"
     * is true. noticeGroupList holds the entries returned by the create request.
     */
    private List<Map<String,Object>> classlist,checkList,noticeGroupList;
    private NoticeModel noticeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notice_add);
        // initView must run first: initData starts doGetClassList, whose callback fills classlist
        // and notifies classChoiceAdapter, and both are created in initView.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        classlist=new ArrayList<>();
        listView = (ListView) findViewById(R.id.class_list);
        // The adapter is given this exact list instance, so assigning a new list to classlist
        // later would leave the adapter showing the old one.
        classChoiceAdapter = new ClassChoiceAdapter(this, classlist);
        listView.setAdapter(classChoiceAdapter);

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("发布公告");

        titleText = (EditText) findViewById(R.id.notice_title);
        contentText = (EditText) findViewById(R.id.notice_content);

        type = (RadioGroup) findViewById(R.id.notice_type);
        type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The group is looked up by its checked id rather than by the checkedId
                    // argument; both refer to the newly checked button.
                    RadioButton rb = (RadioButton) findViewById(type.getCheckedRadioButtonId());
                // The trimmed label is compared with one fixed literal: a match maps to type "1"
                // and any other label maps to "2".
                if ("通知".equals(rb.getText().toString().trim()))
                    typeValue = "1";
                else
                    typeValue = "2";
            }
        });
        titleText.addTextChangedListener(new EmojiTextWatcher(this, titleText));
        contentText.addTextChangedListener(new EmojiTextWatcher(this, contentText));
    }

    @Override
    protected void initData() {
        classMap = (HashMap) getIntent().getSerializableExtra("class");
        url = getString(R.string.baseUrl) + getString(R.string.url_teacher_notice_add);
        urlDetail = getString(R.string.baseUrl) + getString(R.string.url_teacher_notice_detail);
        urlGetClassList= getString(R.string.baseUrl) + getString(R.string.url_get_class_list);
        urlCreateNotice= getString(R.string.baseUrl) + getString(R.string.url_createnoticemore);

        noticeGroupList=new ArrayList<>();
        checkList=new ArrayList<>();
        doGetClassList();
    }

    /**
     * Posts the current user's id and replaces classlist with the classes the server returns for
     * that user.
     */
    private void doGetClassList() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        mAbHttpUtil.post(urlGetClassList, params, new AbStringHttpResponseListener() {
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
                    // The list is cleared before the code is checked, so a non-"0000" reply
                    // refreshes the adapter to an empty list. If the body is not JSON, or "code"
                    // or "msg" is missing, the exception comes first and the list and adapter are
                    // left unchanged.
                    classlist.clear();
                    if ("0000".equals(code)) {
                        List<Map<String, Object>> list = JSONUtil
                                .getlistForJson(jsonObject.getString("result"));
                        for(Map<String, Object> map:list)
                        {
                            // Adds the selection flag that doCreateNoticeMore later reads; a class
                            // counts as chosen only when this value is Boolean true.
                            map.put("check",Boolean.valueOf(false));
                        }
                        classlist.addAll(list);

                    } else {
                        ToastUtils.showMessage(msg);
                    }
                    // Runs on both the success branch and the error branch, so the view always
                    // matches the cleared or refilled list.
                    classChoiceAdapter
                            .notifyDataSetChanged();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_head_back:
                this.onBackPressed();
                break;
            case R.id.okBtn:
                doCreateNoticeMore();
                break;
            default:
                break;
        }

    }

    /**
     * Sends one notice to the single class from the "class" extra. Its checks are exact
     * comparisons with "", so text made only of spaces passes them.
     */
    private void doSubmit(){

        if ("".equals(typeValue)) {
            ToastUtils.showMessage("请选择类型");
            return;
        }
        if ("".equals(titleText.getText().toString())) {
            ToastUtils.showMessage("请输入标题");
            return;
        }
        if ("".equals(contentText.getText().toString())) {
            ToastUtils.showMessage("请输入内容");
            return;
        }

        // Disabled so the notice cannot be posted twice while the request is in flight; re-enabled
        // on failure and after any reply that parses.
        okBtn.setEnabled(false);
        abRequestParams = new AbRequestParams();
        abRequestParams.put("title", titleText.getText().toString());
        abRequestParams.put("content", contentText.getText().toString());
        abRequestParams.put("type", typeValue);
        abRequestParams.put("classId", classMap.get("id").toString());
        abRequestParams.put("userId", user.getUserId());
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
                okBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {
                        Result result =new Result();
                        result.setCode(100);
                        // Broadcasts a Result with code 100 on the default EventBus before this
                        // screen finishes.
                        EventBus.getDefault().post(result);
                        finish();
                        ToastUtils.showMessage(msg);
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                    okBtn.setEnabled(true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * Validates in a fixed order (type, title, content, at least one checked class) and shows a
     * toast for the first check that fails. It then posts one request that covers every checked
     * class.
     */
    private void doCreateNoticeMore() {

        if ("".equals(typeValue)) {
            ToastUtils.showMessage("请选择类型");
            return;
        }
        if ("".equals(titleText.getText().toString())) {
            ToastUtils.showMessage("请输入标题");
            return;
        }
        if ("".equals(contentText.getText().toString())) {
            ToastUtils.showMessage("请输入内容");
            return;
        }
        checkList.clear();
        for(Map<String, Object> map:classlist)
        {
            // The null check skips entries with no "check" key; the cast unboxes the stored
            // Boolean.
            if(map.get("check")!=null&&(boolean)map.get("check"))
                checkList.add(map);
        }
        // Example: three classes loaded and none checked leaves checkList empty, so a toast is
        // shown and no request is made.
        if(checkList.size()==0) {
            ToastUtils.showMessage("请选择目标班级");
            return;
        }

        // Example: checked classes {id 5, classType 1} and {id 8, classType 2} produce
        // [{"id":"5","classType":"1"},{"id":"8","classType":"2"}]. Both values are sent as strings
        // because of toString.
        JSONArray jsonArray = new JSONArray();
        for (Map<String, Object> map : checkList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", map.get("id").toString());
                jsonObject.put("classType", map.get("classType").toString());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Disabled here and re-enabled in onFinish rather than in each result branch.
        okBtn.setEnabled(false);
        AbRequestParams params = new AbRequestParams();
        params.put("title", titleText.getText().toString());
        params.put("content", contentText.getText().toString());
        params.put("type", typeValue);
        params.put("listclass", jsonArray.toString());
        params.put("userId", user.getUserId());
        mAbHttpUtil.post(urlCreateNotice, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                okBtn.setEnabled(true);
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
                    // Cleared on every reply so groups from an earlier response are never sent
                    // again.
                    noticeGroupList.clear();
                    if ("0000".equals(code)) {

                        Result result = new Result();
                        result.setCode(100);
                        // The event is posted before "result" and "content" are parsed. If parsing
                        // then throws, the event has already gone out and the activity stays open.
                        EventBus.getDefault().post(result);

                        List<Map<String, Object>> list = JSONUtil
                                .getlistForJson(jsonObject.getString("result"));
                        // "content" is read from the top level of the reply and passed unchanged
                        // to every sendGroupMessage call.
                        String content1 = jsonObject.getString("content");
                        noticeGroupList.addAll(list);

                        for (Map<String, Object> map : noticeGroupList)
                        {
                            // Each returned entry must carry "classGroupId" and "noticeId"; one
                            // call is made per entry.
                            sendGroupMessage(map.get("classGroupId").toString(),map.get("noticeId").toString(),content1);
                        }

                        // Reports RESULT_OK to the activity that opened this one, for
                        // startActivityForResult callers, then closes.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        ToastUtils.showMessage(msg);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    private void sendGroupMessage(final String layGroupId,final String noticeId,String content) {
    }


}
