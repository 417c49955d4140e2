/*
 * Shows the detail of one class notice in a WebView. All the work happens in initView. The role of
 * user picks both the endpoint and the reqCode: "trteacher" gets the TR variant and every other
 * role gets the plain one. The notice id and the reqCode are added to the URL as query parameters.
 * The back button returns to the previous screen.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.NoticeModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

import java.util.HashMap;

public class ClassNoticeDetailActivity extends GuoBaseActivity implements View.OnClickListener{
	
	private HashMap classMap;
	private NoticeModel noticeModel;	
	private Button backBtn;
	private TextView titleView;	
	WebView webView;
	String url;
	private String reqCode;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_notice_detail);   
        initView();
        initData();
    }  
	
	@Override
	protected void initView() {
		backBtn=(Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView=(TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("班级公告详情");
		classMap=(HashMap) getIntent().getSerializableExtra("class");
		noticeModel=(NoticeModel) getIntent().getSerializableExtra("notice");
		// equals is called on the role code, so it must not be null.
		if (user.getRoleCode().equals("trteacher")) {
			reqCode="ClassNoticeTR";
			url=getString(R.string.baseUrl)+getString(R.string.url_tr_teacher_notice_detail);
		}else {
			reqCode="ClassNotice";
			url=getString(R.string.baseUrl)+getString(R.string.url_teacher_notice_detail);
		}
		webView=(WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.setWebChromeClient(new WebChromeClient());
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		webView.setWebViewClient(new WebViewClient());
		// The "notice" extra must be present. The request has the form
		// url?cId=<id>&reqCode=ClassNoticeTR or ClassNotice.
		webView.loadUrl(url + "?cId="+ noticeModel.getId()+"&reqCode="+reqCode);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
  	  case R.id.include_title_head_back:
				onBackPressed();
				break;
		default:
			break;
		}		
	}
}
