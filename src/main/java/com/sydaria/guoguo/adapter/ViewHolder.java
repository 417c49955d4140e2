/*
 * Wraps one inflated row layout and caches its child views by id, so adapters look each view up
 * once per row. The chainable setters each return this. get inflates a new holder when no view is
 * passed and otherwise takes the holder from the view's tag and updates its position, so reused
 * views must come from this class.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	private SparseArray<View> mViews;
	private int mPostion;
	private View mConvertView;

	public ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.mPostion = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
		// Storing the holder in the tag is what lets get recover it when the row view is recycled.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {

			return new ViewHolder(context, parent, layoutId, position);
		}
		// The cast requires the tag set by the constructor; a convertView carrying any other tag
		// throws ClassCastException here.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPostion = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// On a miss the view is found once with findViewById and stored in the SparseArray for
		// later calls on this row. The cast to T is unchecked, so a wrong expected type fails only
		// where the caller assigns it.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public int getmPostion() {
		return mPostion;
	}

	public void setmPostion(int mPostion) {
		this.mPostion = mPostion;
	}

	public ViewHolder setImageURI(int viewId, Uri uri) {
		ImageView view = getView(viewId);
		view.setImageURI(uri);
		return this;
	}
	
	/**
	 * 设置文字颜色
	 */
	public ViewHolder setTextColor(int viewId, int color) {
		TextView tv = getView(viewId);
		tv.setTextColor(color);
		return this;
	}
	
	/**
	 * 设置显示或隐藏
	 */
	public ViewHolder setVisible(int viewId, boolean b) {
		View view = getView(viewId);
		// false maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout
		// space.
		view.setVisibility(b?View.VISIBLE:View.GONE);
		return this;
	}
	
	/**
	 * 设置背景资源
	 */
	public ViewHolder setBackgroundResource(int viewId, int resId) {
		View view = getView(viewId);
        view.setBackgroundResource(resId);
		return this;
	}
	
	/**
	 * 设置背景颜色
	 */
	public ViewHolder setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
        view.setBackgroundColor(color);

		return this;
	}
	
	
	
	public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener touchListener) {
		View view = getView(viewId);
		view.setOnTouchListener(touchListener);
		return this;
	}
	public ViewHolder setOnClickListener(int viewId, View.OnClickListener touchListener) {
		View view = getView(viewId);
		view.setOnClickListener(touchListener);
		return this;
	}
	public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener touchListener) {
		View view = getView(viewId);
		view.setOnLongClickListener(touchListener);
		return this;
	}
	public ViewHolder setTag(int viewId, Object obj) {
		View view = getView(viewId);
		view.setTag(obj);
		return this;
	}

	public ViewHolder setTypeface(Typeface typeface, int... viewIds) {
		for (int viewId : viewIds) {
			TextView view = getView(viewId);
			view.setTypeface(typeface);
			// OR-ing keeps every paint flag the view already had and only adds subpixel text
			// positioning.
			view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return this;
	}
}
