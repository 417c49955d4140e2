/*
 * Generic list adapter like CommonAdapter that also passes each row's position to convert. getView
 * gets a recycled or new row holder from ViewHolder.get for the single row layout, lets the
 * subclass fill it and returns its view; a null list counts as empty.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Like CommonAdapter, but convert() also gets the row's position.
 */
public abstract class CommonAdapterZH<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mDatas;

	protected final int mItemLayoutId;

	public CommonAdapterZH(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	/** Fills the row held by holder with item, the row at position. */
	public abstract void convert(ViewHolder holder, T item, int position);
}
