/*
 * Object exposed to page JavaScript: back(url) opens PictureDetailsActivity showing a one-item
 * photo list holding the given url.
 */
package com.sydaria.guoguo.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

/**
 *
 * 供页面javascript调用的回调接口
 *
 */
public class JSGetPicUrl {

	private Context mContext;

	public JSGetPicUrl(Context context) {
		mContext = context;
	}

	/**
	 * 由javascript调用, 打开传入url对应的图片详情
	 *
	 * @param url 所要展示图片的url
	 */
	@JavascriptInterface
	public void back(String url) {
		Intent intent = new Intent();
		intent.setClass(mContext, PictureDetailsActivity.class);
		ArrayList<String> picList = new ArrayList<String>();
		picList.add(url);
		// Position 0 is the only valid index, since the list holds just the passed url.
		intent.putExtra("currPosition", 0);
		intent.putExtra("photoList", picList);
		mContext.startActivity(intent);
	}

}
