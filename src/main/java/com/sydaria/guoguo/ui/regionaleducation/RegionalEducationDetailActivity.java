/*
 * Displays one education content page in a WebView, with a title and a source line taken from the
 * launching Intent. initView sets up the views, the page settings, the alert handler and the
 * js2java bridge. initData then reads the extras, fills in the text and loads the content URL, so
 * it must run after initView. Tapping the look area opens a campus or rim-school screen chosen by
 * schoolType, passing along the school's id and name.
 */
package com.sydaria.guoguo.ui.regionaleducation;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.JSGetPicUrl;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.campus.CampusEducationActivity;
import com.sydaria.guoguo.ui.train.RimSchoolActivity;
import com.sydaria.guoguo.utils.Constant;

public class RegionalEducationDetailActivity extends  GuoBaseFragmentActivity{

	private String contentId;
	private String schoolName;
	private String schoolId;
	private String title;
	private String schoolType;
	private TextView titleView;
	private TextView tv_source;
	private RelativeLayout layout_look;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regional_education_detail);
		initView();
		initData();
	}
	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		tv_source= (TextView) findViewById(R.id.tv_source);
		layout_look=(RelativeLayout) findViewById(R.id.layout_look);
		layout_look.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" opens CampusEducationActivity and "2" opens RimSchoolActivity. Any other
				// value, null included, does nothing.
				if ("1".equals(schoolType)) {
					openDetialActivity(CampusEducationActivity.class);
				}else if("2".equals(schoolType)){
					openDetialActivity(RimSchoolActivity.class);
				}
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		// LayoutAlgorithm.TEXT_AUTOSIZING exists only from API 19, so older devices fall back to
		// NORMAL.
		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);


		webView.setWebChromeClient(new MyWebChromeClient());


		// Page script can call JSGetPicUrl through the global name js2java. This works only
		// because JavaScript is enabled above.
		webView.addJavascriptInterface(new JSGetPicUrl(this), "js2java");
	}
	private void openDetialActivity(Class clas) {
		Intent itt=new Intent(this,clas);
		// The school id travels under the key "schId", not "schoolId".
		itt.putExtra("schId", schoolId);
		itt.putExtra("schoolName", schoolName);
		startActivity(itt);
	}
	@Override
	protected void initData() {
		contentId = getIntent().getStringExtra("contentId");
		title = getIntent().getStringExtra("title");
		schoolType=getIntent().getStringExtra("schoolType");
		schoolName=getIntent().getStringExtra("schoolName");
		schoolId=getIntent().getStringExtra("schoolId");
		titleView.setText(title);
		// String concatenation turns a missing schoolName into the text "null".
		tv_source.setText("来源："+schoolName);
		// contentId is appended to the query string exactly as it was received.
		webView.loadUrl(Constant.API_URL + "/guoguo/rest/mobileeducation/content?contentId="+contentId);
	}
	
	/**
	 * Public with a single View parameter, which is the signature a layout's android:onClick
	 * attribute calls.
	 */
	public void back(View view) {
		this.onBackPressed();
	}
	
	final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
        	// Confirming the alert and returning true marks it handled, so no dialog appears and
        	// the page's script continues at once.
        	result.confirm();
            return true;
        }
	}
}
