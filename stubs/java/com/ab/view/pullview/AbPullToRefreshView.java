/*
 * Replacement of the AndBase library class com.ab.view.pullview.AbPullToRefreshView,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout around one scrolling child (a list, grid or scroll view from the
 * layout). Pulling the child down while it is scrolled to its top shows a header and, when
 * released far enough, starts a refresh: the header listener is told, and the header stays
 * until {@link #onHeaderRefreshFinish()}. Pulling up while the child is at its bottom does the
 * same with the footer and the footer listener (load more), if load-more is enabled, until
 * {@link #onFooterLoadFinish()}. The header and footer are plain text rows built in code.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView headerView;
	private TextView footerView;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterLoadListener onFooterLoadListener;
	private boolean loadMoreEnable = true;
	private boolean headerRefreshing;
	private boolean footerLoading;

	private final int touchSlop;
	private final int triggerDistance;
	private float downY;
	private int pullState = PULL_NONE;

	public AbPullToRefreshView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = dp(60);
		init();
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = dp(60);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		headerView = makeRow();
		footerView = makeRow();
	}

	private TextView makeRow() {
		TextView row = new TextView(getContext());
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.GRAY);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		row.setPadding(0, dp(12), 0, dp(12));
		row.setVisibility(View.GONE);
		return row;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Built in code rather than inflated: header and footer are added once, around the children.
		if (headerView.getParent() == null) {
			addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (footerView.getParent() == null) {
			addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		onFooterLoadListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		if (!enable && !footerLoading) {
			footerView.setVisibility(View.GONE);
		}
	}

	/** Ends the refresh the header listener started: the header is hidden again. */
	public void onHeaderRefreshFinish() {
		headerRefreshing = false;
		headerView.setVisibility(View.GONE);
	}

	/** Ends the load the footer listener started: the footer is hidden again. */
	public void onFooterLoadFinish() {
		footerLoading = false;
		footerView.setVisibility(View.GONE);
	}

	private void startHeaderRefresh() {
		headerRefreshing = true;
		headerView.setText("正在刷新...");
		headerView.setVisibility(View.VISIBLE);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		} else {
			onHeaderRefreshFinish();
		}
	}

	private void startFooterLoad() {
		footerLoading = true;
		footerView.setText("正在加载...");
		footerView.setVisibility(View.VISIBLE);
		if (onFooterLoadListener != null) {
			onFooterLoadListener.onFooterLoad(this);
		} else {
			onFooterLoadFinish();
		}
	}

	/** The scrolling child: the first child that is not the header or the footer. */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				return child;
			}
		}
		return null;
	}

	private boolean contentAtTop() {
		View c = content();
		return c == null || !c.canScrollVertically(-1);
	}

	private boolean contentAtBottom() {
		View c = content();
		return c == null || !c.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (headerRefreshing || footerLoading) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && contentAtTop()) {
				pullState = PULL_DOWN;
				return true;
			}
			if (dy < -touchSlop && loadMoreEnable && contentAtBottom()) {
				pullState = PULL_UP;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headerRefreshing || footerLoading) {
			return super.onTouchEvent(event);
		}
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullState == PULL_DOWN || (pullState == PULL_NONE && dy > touchSlop && contentAtTop())) {
				pullState = PULL_DOWN;
				headerView.setText(dy >= triggerDistance ? "松开刷新" : "下拉刷新");
				headerView.setVisibility(dy > 0 ? View.VISIBLE : View.GONE);
			} else if (pullState == PULL_UP
					|| (pullState == PULL_NONE && dy < -touchSlop && loadMoreEnable && contentAtBottom())) {
				pullState = PULL_UP;
				footerView.setText(-dy >= triggerDistance ? "松开加载更多" : "上拉加载更多");
				footerView.setVisibility(dy < 0 ? View.VISIBLE : View.GONE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			int state = pullState;
			pullState = PULL_NONE;
			if (state == PULL_DOWN) {
				if (dy >= triggerDistance) {
					startHeaderRefresh();
				} else {
					headerView.setVisibility(View.GONE);
				}
			} else if (state == PULL_UP) {
				if (-dy >= triggerDistance && loadMoreEnable) {
					startFooterLoad();
				} else {
					footerView.setVisibility(View.GONE);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pullState = PULL_NONE;
			if (!headerRefreshing) {
				headerView.setVisibility(View.GONE);
			}
			if (!footerLoading) {
				footerView.setVisibility(View.GONE);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
