/*
 * Shows a web page in a WebView, taking its url and title from saved state or intent extras. After
 * each page loads, injected JavaScript collects every img src and passes the list to
 * local_obj.showSource, which refills picList. A touch listener treats a near-stationary tap on an
 * image as a request to open PictureDetailsActivity at that image's index in picList. A buy
 * button, shown only for one title, opens the list screen when logged in and the login screen
 * otherwise.
 */
package com.sydaria.guoguo.ui;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.happywrite.XizibenListActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import java.util.ArrayList;

public class HtmlActivity extends BaseActivity implements View.OnClickListener {

	private String url;

	private String title;
	
	private Button choosebuy;

	private WebView webView;

	private ImageView backBtn;

	private TextView titleView;
	
	/**
	 * Written by the JavaScript bridge and read by the touch handler; both lock on this list
	 * because bridge calls arrive on a WebView background thread, not the UI thread.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		// 获取参数
		initPass(savedInstanceState);
		// 初始化view
		initView();
		// 初始化数据
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored with putSerializable but read back with getString in initPass, which works
		// because the value is a String.
		outState.putSerializable("url", url);
		outState.putString("title", title);
	}

	/**
	 * Saved state takes priority over the launching intent. On any exception, url and title stay
	 * as they were, possibly null.
	 */
	private void initPass(Bundle savedInstanceState) {
		try {
			if (savedInstanceState != null) {
				url = savedInstanceState.getString("url");
				title = savedInstanceState.getString("title");
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						url = bundle.getString("url");
						title = bundle.getString("title");
					}
				}
			}
		} catch (Exception e) {
			// 解析错误,根据需要这里可以不做处理
		}
	}

	protected void initView() {
		choosebuy=(Button) findViewById(R.id.choosebuy);
		choosebuy.setOnClickListener(this);
		backBtn = (ImageView) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText(TextUtils.isEmpty(title) ? "" : title);
		titleView.setOnClickListener(this);

		// The buy button is shown only when the title matches this exact text.
		if("小学语文习字本".equals(title)){
			choosebuy.setVisibility(View.VISIBLE);
		}
		
		webView = (WebView) findViewById(R.id.charity_detial);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		// The name "local_obj" must match the window.local_obj call in the script injected by
		// onPageFinished.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
                // curP tracks the latest pointer position on every event, while downP records only
                // the press.
                curP.x = event.getX();  
                curP.y = event.getY();  
                
                if(event.getAction() == MotionEvent.ACTION_DOWN) {  
                	downP.x = event.getX();  
					downP.y = event.getY();  
                }  
				
                // 点击(几乎未移动)时, 若点中的是图片则打开图片详情
                if(event.getAction() == MotionEvent.ACTION_UP &&   
                        Math.abs(downP.x - curP.x) < 5 && Math.abs(downP.y - curP.y) < 5) {  
                	WebView.HitTestResult result = ((WebView) v).getHitTestResult();  
					if (null == result) {
						return false;
					}
					
					int type = result.getType();  
                    if (type == WebView.HitTestResult.IMAGE_TYPE ||   
                            type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                            type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {  
                    	// For these image hit types, getExtra holds the image URL, which is
                    	// matched against picList entries.
                    	String extra = result.getExtra().toString();
                    	int currPosition = 0;
                    	synchronized (picList) {
                    	// Uses the first index whose URL equals the tapped one. If none matches,
                    	// the event is still consumed by the return below.
                    	for(int i=0;i<picList.size();i++){
                    		String src = picList.get(i);
                    		if(extra.equals(src)){
                    			Intent intent = new Intent();
                    			intent.setClass(HtmlActivity.this, PictureDetailsActivity.class);
                    			currPosition = i;
                    			intent.putExtra("currPosition", currPosition);
                    			intent.putExtra("photoList", picList);
                    			intent.putExtra("canEdit", false);
                    			startActivity(intent);
                    			return true;
                    		}
                    	}
                    	}
                    	return true;
                    }  
                    return true;
                }
				// Other events return false so the WebView keeps handling scrolling and links.
				return false;
			}
		});
	}
	
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			synchronized (picList) {
			picList.clear();
			if(!TextUtils.isEmpty(html)){
				// The script sends the array's toString, which joins the URLs with commas, so
				// splitting on commas recovers them.
				String[] pics = html.split("\\,");
				if(pics.length>0){
					for(String url:pics){
						// Images whose URL ends with icon-word.png are left out of the viewer
						// list.
						if(!url.endsWith("icon-word.png")){
							picList.add(url);
						}
					}
				}
			}
			}
		}
	}

	protected void initData() {
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 购买习字本
		case R.id.choosebuy:
			// Opens the list screen only when the stored IsLoginHome flag is true; otherwise it
			// sends the user to login.
			if(Boolean.valueOf(PreferencesUtils.getBoolean(HtmlActivity.this, "IsLoginHome"))){
				openActivity(XizibenListActivity.class);
			}else{
				Intent intent = new Intent();
				intent.setClass(HtmlActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.include_title_head_back:
			finish();
			break;
		case R.id.include_title_head_title:
			break;

		default:
			break;
		}
	}
	
	private class SampleWebViewClient extends WebViewClient { 
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every page load, so picList always reflects the current page; showSource
			// clears the old entries first.
			view.loadUrl("javascript:var a=document.getElementsByTagName('img');var list = new Array();for(i=0;i<a.length;i++){list.push(a[i].src);};window.local_obj.showSource(list.toString());");
		}
	}  
	 
	/**
	 * Created with the activity, so the touch handler never sees null points.
	 */
	PointF downP = new PointF();  
	PointF curP = new PointF();  

}
