/*
 * Lets the user pick a grade of a given school and returns that grade's id and name to the
 * launching screen. It reuses the class-list layout, the ClassModel2 model and ClassModel2Adapter
 * for grade rows. initView creates the list and adapter, then initData reads schoolId from the
 * intent and posts to the grade endpoint. A "0000" reply refills the list in place. Tapping a row
 * sets RESULT_OK with "id" and "name" and finishes.
 */
package com.sydaria.guoguo.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassModel2Adapter;
import com.sydaria.guoguo.model.ClassModel2;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:选择年级
 */
public class GradeChoiceActivity extends GuoBaseActivity implements View.OnClickListener {

    private Button backBtn;
    private TextView titleView;
    private ListView listView;

    /**
     * Shared with classModel2Adapter. It is refilled in place so the adapter's reference stays
     * valid across refreshes.
     */
    private List<ClassModel2> list;
    private ClassModel2Adapter classModel2Adapter;
    private String schoolId;
    /**
     * Built once in initData from baseUrl plus url_get_grade.
     */
    private String gradeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("选择年级");
        listView = (ListView) findViewById(R.id.list_view);

        list = new ArrayList<>();
        classModel2Adapter = new ClassModel2Adapter(this, list);
        listView.setAdapter(classModel2Adapter);
        // The position indexes list directly, because the adapter wraps this same list object.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("name", list.get(position).getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The only input is the school id from the launching intent. No grade or school-type flag
        // is read here.
        schoolId = getIntent().getStringExtra("schoolId");
        gradeUrl = getString(R.string.baseUrl) + getString(R.string.url_get_grade);
        doRefreshData();
    }

    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        // The school id is the sole request parameter.
        params.put("schId", schoolId);
        mAbHttpUtil.post(gradeUrl, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String message = object.getString("msg");
                    String code = object.getString("code");
                    String result = object.getString("result");
                    // Only "0000" is success. Any other code toasts the server msg and keeps the
                    // rows shown.
                    if ("0000".equals(code)) {
                        // Clearing before the loop keeps a second reply from appending duplicate
                        // grades.
                        list.clear();
                        // Each map in the result array must hold "name" and "id", which are stored
                        // as strings via toString.
                        for (Map<String, Object> map : JSONUtil.getlistForJson(result)) {
                            ClassModel2 classModel2 = new ClassModel2();
                            classModel2.setName(map.get("name").toString());
                            classModel2.setId(map.get("id").toString());
                            list.add(classModel2);
                        }
                        classModel2Adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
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
            default:
                break;
        }
    }
}
