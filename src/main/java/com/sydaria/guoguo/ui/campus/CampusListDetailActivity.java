/*
 * Shows one news item in a WebView loaded from the newsContentPTDC endpoint using the cId and
 * reqCode extras, and lets a tap on an image open a full-screen gallery. When a page finishes
 * loading, injected JavaScript gathers every img src and passes them to local_obj, which fills
 * picList. The touch listener then matches a tapped image URL against picList to choose the
 * starting index. Links outside the API host are handed to other apps.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.JSGetPicUrl;
import com.sydaria.guoguo.ui.PictureDetailsActivity;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;

import java.util.ArrayList;

/**
 * 校园公告的详情
 * 
 */
public class CampusListDetailActivity extends BaseActivity {

	@ViewInject(R.id.include_common_title_tv)
	private TextView titleTv;
	@ViewInject(R.id.campus_list_detail_webview)
	private WebView webView;
	
	/**
	 * Positions of the last ACTION_DOWN and the current event, used to tell a tap from a scroll.
	 */
	private PointF downP = new PointF();
	private PointF curP = new PointF();
	/**
	 * Image URLs in page order, filled by showSource. It is never cleared, so each finished page
	 * load appends its images again.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	private String cId;
	private String reqCode;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_list_detail);
		// Must run after setContentView so the @ViewInject fields exist before init uses them.
		ViewUtils.inject(this);
		init();
	}

	private void init() {

		cId = getIntent().getStringExtra("cId");
		reqCode = getIntent().getStringExtra("reqCode");
		title = getIntent().getStringExtra("title");
		titleTv.setText(title);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new SampleWebViewClient());

		webView.addJavascriptInterface(new JSGetPicUrl(this), "js2java");
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/newsContentPTDC?cId="
				+ cId + "&reqCode=" + reqCode;
		webView.loadUrl(url);

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				curP.x = event.getX();
				curP.y = event.getY();
				// curP is refreshed on every event, so on ACTION_UP it holds the lift point while
				// downP still holds the press point.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downP.x = event.getX();
					downP.y = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 防止滑动结束后弹出图片地址
					if (Math.abs((downP.x - curP.x)) < 5
							&& Math.abs((downP.y - curP.y)) < 5) {
						WebView webview = (WebView) v;
						WebView.HitTestResult hr = webview.getHitTestResult();
						if (hr == null) {
							return false;
						}

						if (hr.getType() != WebView.HitTestResult.IMAGE_TYPE
								&& hr.getType() != WebView.HitTestResult.IMAGE_ANCHOR_TYPE
								&& hr.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
							return false;
						} else {
							String url = hr.getExtra().toString();
							// The first matching URL sets the gallery's starting index, and the
							// whole list is passed so the user can swipe through the others.
							for (int i = 0; i < picList.size(); i++) {
								if (url.equals(picList.get(i))) {
									Intent intent = new Intent();
									intent.setClass(
											CampusListDetailActivity.this,
											PictureDetailsActivity.class);
									intent.putExtra("currPosition", i);
									intent.putExtra("photoList", picList);
									intent.putExtra("canEdit", false);
									startActivity(intent);
									return true;
								}
							}

							// Image taps are consumed even when the URL is not in picList, so
							// nothing opens in that case.
							return true;
						}
					}
				}

				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the activity only when there is
		// no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		webView = null;
		super.onDestroy();
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String sources) {
			if (!TextUtils.isEmpty(sources)) {
				// Splits the comma-joined src list produced by the script injected in
				// onPageFinished.
				String[] srcs = sources.split("\\,");
				if (srcs.length > 0) {
					for (String src : srcs) {
						// 过滤掉icon-word图标
						if (src.endsWith("icon-word.png")) {
							continue;
						} else {
							picList.add(src);
						}
					}
				}
			}
		}
	}

	private class SampleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Same-origin URLs stay in the WebView, since the default returns false. Everything
			// else goes to an external viewer and is not loaded here.
			if (isApiUrl(url)) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// 没有可处理该链接的应用
			}
			return true;
		}

		private boolean isApiUrl(String url) {
			if (url == null) {
				return false;
			}
			Uri target = Uri.parse(url);
			Uri base = Uri.parse(Constant.API_URL);
			return base.getScheme() != null
					&& base.getScheme().equalsIgnoreCase(target.getScheme())
					&& base.getHost() != null
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& base.getPort() == target.getPort();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after each page load, collects every img src and sends them to
			// local_obj.showSource as one comma-joined string.
			view.loadUrl("javascript:var a="
					+ "document.getElementsByTagName('img');var list = new Array();"
					+ "for(i=0;i<a.length;i++){list.push(a[i].src);};"
					+ "window.local_obj.showSource(list.toString());");
		}
	}

	@OnClick(R.id.include_common_back)
	private void onBackClick(View v) {
		finish();
	}

}
