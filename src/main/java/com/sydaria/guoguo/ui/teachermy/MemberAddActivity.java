/*
 * Lets the user choose between adding a parent or a teacher to a class. It forwards the "class"
 * map it received to TeacherParentAddActivity or TeacherAddActivity, and when either returns
 * RESULT_OK it also returns RESULT_OK and closes.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

import java.util.HashMap;

public class MemberAddActivity extends GuoBaseActivity implements View.OnClickListener {

    Intent intent;
    private Button backBtn;
    private TextView titleView;
    /**
     * One request code serves both child screens, so onActivityResult handles them the same way.
     */
    private final int RESULT_ADD = 251;
    private HashMap classMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add);
        initView();
        initData();
    }

    /**
     * The class map is passed on unchanged under the same "class" key.
     */
    public void requestParent(View view) {
        intent = new Intent();
        intent.putExtra("class", classMap);
        intent.setClass(this, TeacherParentAddActivity.class);
        startActivityForResult(intent, RESULT_ADD);
    }

    public void requestTeacher(View view) {
        intent = new Intent();
        intent.putExtra("class", classMap);
        intent.setClass(this, TeacherAddActivity.class);
        startActivityForResult(intent, RESULT_ADD);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("添加成员");

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the launcher put nothing under "class", classMap is null and null is forwarded.
        classMap = (HashMap) getIntent().getSerializableExtra("class");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_head_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful add in either child closes this menu and passes success back to its own
        // caller.
        if (RESULT_OK == resultCode && RESULT_ADD == requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
