// Stand-in for com.jauker.widget.BadgeView (BadgeView library).
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over the top-right corner of a target view. In a FrameLayout target's
 * parent it is added as a child at the top-right; in any other parent it is drawn in that
 * parent's overlay and follows the target's bounds, so the parent's own children (a RadioGroup's
 * buttons, say) stay as they are.
 */
public class BadgeView extends TextView {

	private View target;
	private final View.OnLayoutChangeListener follower = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			place();
		}
	};

	public BadgeView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		place();
	}

	public void setTargetView(View targetView) {
		if (target != null) {
			target.removeOnLayoutChangeListener(follower);
		}
		// The parent is the target's FrameLayout, or the overlay group of the earlier target's parent.
		ViewGroup old = (ViewGroup) getParent();
		if (old != null) {
			old.removeView(this);
		}
		target = targetView;
		if (targetView == null || !(targetView.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) targetView.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		} else {
			parent.getOverlay().add(this);
			targetView.addOnLayoutChangeListener(follower);
			place();
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		place();
	}

	/** Sizes the badge and puts it on the target's top-right corner (overlay case only). */
	private void place() {
		if (target == null || getParent() instanceof FrameLayout) {
			return;
		}
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int right = target.getRight();
		int top = target.getTop();
		layout(right - w, top, right, top + h);
		invalidate();
	}
}
