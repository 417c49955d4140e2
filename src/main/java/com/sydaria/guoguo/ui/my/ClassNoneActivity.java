/*
 * Shown when the user has no class yet. Its add button opens ClassAddActivity for a result. When
 * that screen returns RESULT_OK, its data intent is passed on unchanged to this screen's own
 * caller and this screen closes, so the caller receives the new class directly. Any other result
 * leaves this screen open.
 */
package com.sydaria.guoguo.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

/**
 * Description:没有班级的时候添加班级
 */
public class ClassNoneActivity extends GuoBaseActivity implements View.OnClickListener {

    private Button backBtn;
    private TextView titleView;

    /**
     * Request code sent with the ClassAddActivity launch. onActivityResult switches only on
     * resultCode, so this value is never compared.
     */
    private final int CLASS_ADD = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none_class);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("添加班级");
    }

    @Override
    protected void initData() {
    }

    /**
     * Takes a View so it can serve as a click handler. It opens ClassAddActivity with an empty
     * bundle.
     */
    public void addClass(View view){
        Bundle bundle = new Bundle();
        openActivityForResult(ClassAddActivity.class, bundle, CLASS_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. A cancelled add falls to default and the user stays here.
        switch (resultCode) {
            case Activity.RESULT_OK:
               setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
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
