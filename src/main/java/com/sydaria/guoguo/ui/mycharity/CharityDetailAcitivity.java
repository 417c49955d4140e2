/*
 * Shows one help request by loading a server page in a WebView. The id comes from the launching
 * intent's "id" extra and is added as a query parameter to the detail endpoint. The only click
 * handled is back.
 */
package com.sydaria.guoguo.ui.mycharity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

public class CharityDetailAcitivity extends GuoBaseActivity implements View.OnClickListener {
	private TextView titleView;
	private Button backBtn;
	private WebView webView;
	private String id,url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charity_detail);
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("求助信息");
		
		webView = (WebView) findViewById(R.id.charity_detial);
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra("id");
		url = getString(R.string.baseUrl)+getString(R.string.url_help_detail);
		// The page loads once, from initData. A missing extra becomes the literal text "null" in
		// the query.
		webView.loadUrl(url+"?id="+id);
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
