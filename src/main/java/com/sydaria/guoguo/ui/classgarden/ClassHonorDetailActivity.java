/*
 * Shows a single class honour as a web page. The title and the cid come from the intent. The URL
 * is built from two string resources plus the query "reqCode=ClassHonors&cId=<cid>". JavaScript is
 * enabled, a JSGetPicUrl bridge is exposed to the page as js2java, and JavaScript alerts are
 * acknowledged without showing a dialog.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.annotation.SuppressLint;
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

public class ClassHonorDetailActivity extends GuoBaseFragmentActivity {

	private String title;
    private TextView titleView;
	private String urlWebView;
	private String cid;
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_style_detail);
		initView();
		initData();

	}

	/**
	 * Does the same as the system back action.
	 */
	public void back(View v) {
		onBackPressed();

	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void initView() {

		title = getIntent().getStringExtra("title");
        titleView = (TextView) findViewById(R.id.include_common_title_tv);
        titleView.setText(title);

		cid = getIntent().getStringExtra("cid");
		urlWebView = getString(R.string.baseUrl) + getString(R.string.url_webview);
	
		webView = (WebView) findViewById( R.id.webview );
	
		// TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
		    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
		    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword( false );
		webSettings.setSaveFormData( false );
		webSettings.setJavaScriptEnabled( true);  
		webSettings.setSupportZoom( false );
	
	  // 设置setWebChromeClient对象 
    webView.setWebChromeClient( new MyWebChromeClient() );
    // Scripts in the loaded page can reach this JSGetPicUrl instance through the global name
    // js2java.
    webView.addJavascriptInterface(new JSGetPicUrl(this), "js2java");
    webView.loadUrl( urlWebView + "?reqCode=ClassHonors&cId=" + cid );
}

	// WebChromeClient是辅助WebView处理Javascript的对话框，网站图标，网站title，加载进度等 
	final class MyWebChromeClient extends WebChromeClient { 
	
		/** 
	     * 处理JavaScript Alert事件 
	     */  
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,  
	            final JsResult result) {  
	        // Confirming the result lets the page script continue. Returning true tells WebView
	        // the alert is handled, so no dialog appears.
	        result.confirm();  
	        return true;  
	    } 
	
	}

	@Override
	protected void initData() {
		
	}

}
