// Stand-in for com.dalong.francyconverflow.FancyCoverFlowAdapter (FancyCoverFlow library).
package com.dalong.francyconverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The adapter of a FancyCoverFlow: subclasses make each cover in getCoverFlowItem. */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
