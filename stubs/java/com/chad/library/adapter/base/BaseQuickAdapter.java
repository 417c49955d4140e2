// Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper 2.x).
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items that inflates one layout per item and lets the
 * subclass fill it in {@link #convert}. The list given to the constructor is kept (not copied),
 * so callers change it and call notifyDataSetChanged. A footer layout (a vertical LinearLayout)
 * follows the items while it holds a view. Item clicks go to the OnItemClickListener with the
 * item's index in the data.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	private static final int FOOTER_VIEW = 0x00000555;

	protected Context mContext;
	private final int layoutResId;
	private List<T> mData;
	private LinearLayout footerLayout;
	private OnItemClickListener onItemClickListener;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.layoutResId = layoutResId;
		this.mData = data == null ? new ArrayList<T>() : data;
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** Makes {@code footer} the only view of the footer layout. */
	public void setFooterView(View footer) {
		boolean had = hasFooter();
		if (footerLayout == null) {
			footerLayout = new LinearLayout(footer.getContext());
			footerLayout.setOrientation(LinearLayout.VERTICAL);
			footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		footerLayout.removeAllViews();
		if (footer.getParent() instanceof ViewGroup) {
			((ViewGroup) footer.getParent()).removeView(footer);
		}
		footerLayout.addView(footer);
		if (had) {
			notifyItemChanged(mData.size());
		} else {
			notifyItemInserted(mData.size());
		}
	}

	public LinearLayout getFooterLayout() {
		return footerLayout;
	}

	public void removeAllFooterView() {
		if (hasFooter()) {
			footerLayout.removeAllViews();
			notifyItemRemoved(mData.size());
		}
	}

	private boolean hasFooter() {
		return footerLayout != null && footerLayout.getChildCount() > 0;
	}

	@Override
	public int getItemCount() {
		return mData.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return position >= mData.size() ? FOOTER_VIEW : 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		if (viewType == FOOTER_VIEW) {
			if (footerLayout.getParent() instanceof ViewGroup) {
				((ViewGroup) footerLayout.getParent()).removeView(footerLayout);
			}
			return (K) new BaseViewHolder(footerLayout);
		}
		View view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
		final K holder = (K) new BaseViewHolder(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getLayoutPosition();
				if (onItemClickListener != null && position >= 0 && position < mData.size()) {
					onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		if (getItemViewType(position) != FOOTER_VIEW) {
			convert(holder, mData.get(position));
		}
	}
}
