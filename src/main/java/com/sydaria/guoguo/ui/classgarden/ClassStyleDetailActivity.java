/*
 * Shows a class-style page in a WebView: the URL path and request code are chosen from the
 * classType extra, and the cid extra is appended as a query parameter. JavaScript is enabled, a
 * native object is exposed to the page as js2java, and page alerts are confirmed without showing a
 * dialog.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.JSGetPicUrl;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;

public class ClassStyleDetailActivity extends GuoBaseFragmentActivity {

	private String urlWebView;
	private WebView webView;
	private String cid,title,classType;
	private TextView titleView;
	
	
	private String reqCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_style_detail);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		title=getIntent().getStringExtra("title");
		classType=getIntent().getStringExtra("classType");
		titleView=(TextView) findViewById(R.id.include_common_title_tv);
		titleView.setText(title);
		cid=getIntent().getStringExtra("cid");
		// A classType of "1" selects the TR web path and reqCode ClassStyleTR; any other value,
		// including a missing extra, uses the default path and ClassStyle.
		if("1".equals(classType)){
			urlWebView=getString(R.string.baseUrl)+getString(R.string.url_tr_rimschool_webview);
			reqCode="ClassStyleTR";
		}else{
			urlWebView=getString(R.string.baseUrl)+getString(R.string.url_webview);
			reqCode="ClassStyle";
		}
		webView=(WebView) findViewById(R.id.webview);
		// TEXT_AUTOSIZING exists only from API level 19, so older devices fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		WebSettings webSettings = webView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true); // 打开js支持
		webSettings.setSupportZoom(false); // 不支持缩放
		webView.setWebChromeClient(new MyWebChromeClient());

		/** 注册供 JS 调用的本地对象 */
		webView.addJavascriptInterface(new JSGetPicUrl(this), "js2java");

		// For reqCode ClassStyle and cid 12, the loaded URL ends with ?reqCode=ClassStyle&cId=12.
		webView.loadUrl(urlWebView + "?reqCode="+reqCode+"&cId=" + cid);
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirming and returning true marks the alert as handled, so the script continues
			// and no dialog is shown.
			result.confirm();
			return true;
		}
	}

	@Override
	protected void initData() {
	}

	public void back(View view) {
		onBackPressed();
	}

}
