/*
 * Shows a remote page of lost-child notices in a WebView with JavaScript enabled, and keeps
 * followed links inside the same WebView. A background thread closes the progress dialog opened in
 * initView after a fixed two seconds, however long the page takes to load.
 */
package com.sydaria.guoguo.fragment.lovecharity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.utils.Constant;

public class LostChildFragment extends BaseFragment {
	private WebView webView;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载布局
		view = inflater.inflate(R.layout.fragment_lost_child_list, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void initView() {
		webView = (WebView) view.findViewById(R.id.lost_child_list_webview);
		
		// Opened here and closed only by the timed thread in setUpView.
		startProgressDialog();
	}

	@Override
	protected void setUpView() {
		// 两秒后关闭进度框
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A fixed 2000 ms wait; closing the dialog is not tied to any WebView load
					// callback.
					Thread.sleep(2000);
					stopProgressDialog();
				} catch (InterruptedException e) {
				}
			}
		}).start();
		webView.getSettings().setJavaScriptEnabled(true);
		// Uses a cached copy only while it is still valid, otherwise the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new SampleWebViewClient());
		webView.loadUrl(Constant.API_URL + "/guoguo/rest/mobilecms/listChild");
	}

	private final static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url here and returning true keeps every followed link in this WebView
			// instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
