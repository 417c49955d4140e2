/*
 * Replacement of the AndBase library class com.ab.view.wheel.AbWheelView,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker drawn in code: shows a few rows of its adapter's items around the current
 * one, the current row framed in the middle with the label beside it. Dragging up or down moves
 * the current item one row per row height; cyclic wheels wrap around at the ends. Every change
 * of the current item (by drag or by setCurrentItem) is reported to the changing listeners.
 */
public class AbWheelView extends View {

	/** Told when the current item changes from oldValue to newValue (both indexes). */
	public interface AbOnWheelChangedListener {
		void onChanged(AbWheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ROWS = 5;

	private AbWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	private float valueTextSize = 35f;
	private float labelTextSize = 35f;
	private int valueTextColor = Color.BLACK;
	private int labelTextColor = Color.BLACK;

	private int[] centerSelectGradientColors = new int[] { 0x70CCCCCC, 0x70EEEEEE, 0x70CCCCCC };
	private int centerSelectStrokeColor = Color.GRAY;
	private int centerSelectStrokeWidth = 1;
	private Drawable centerSelectDrawable;

	private final List<AbOnWheelChangedListener> changingListeners = new ArrayList<AbOnWheelChangedListener>();

	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float lastTouchY;
	private float dragOffset;

	public AbWheelView(Context context) {
		super(context);
		init();
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		valuePaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		strokePaint.setStyle(Paint.Style.STROKE);
		setClickable(true);
	}

	public void setAdapter(AbWheelAdapter adapter) {
		this.adapter = adapter;
		int count = itemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		dragOffset = 0;
		requestLayout();
		invalidate();
	}

	public AbWheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count > 0) {
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(count - 1, index));
			}
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (AbOnWheelChangedListener l : new ArrayList<AbOnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setValueTextSize(int size) {
		valueTextSize = size;
		requestLayout();
		invalidate();
	}

	public void setLabelTextSize(int size) {
		labelTextSize = size;
		invalidate();
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
		invalidate();
	}

	public void setLabelTextColor(int color) {
		labelTextColor = color;
		invalidate();
	}

	public void setCenterSelectGradientColors(int[] colors) {
		centerSelectGradientColors = colors;
		invalidate();
	}

	public void setCenterSelectStrokeColor(int color) {
		centerSelectStrokeColor = color;
		invalidate();
	}

	public void setCenterSelectStrokeWidth(int width) {
		centerSelectStrokeWidth = width;
		invalidate();
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerSelectDrawable = drawable;
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int rowHeight() {
		return (int) (Math.max(valueTextSize, labelTextSize) * 1.6f) + 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantedHeight = rowHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
		valuePaint.setTextSize(valueTextSize);
		float widest = 0;
		for (int i = 0; i < itemsCount(); i++) {
			String s = adapter.getItem(i);
			if (s != null) {
				widest = Math.max(widest, valuePaint.measureText(s));
			}
		}
		labelPaint.setTextSize(labelTextSize);
		float labelWidth = label == null ? 0 : labelPaint.measureText(label) * 2;
		int wantedWidth = (int) (widest + labelWidth + valueTextSize) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int row = rowHeight();
		int bandTop = (height - row) / 2;
		int bandBottom = bandTop + row;

		if (centerSelectDrawable != null) {
			centerSelectDrawable.setBounds(0, bandTop, width, bandBottom);
			centerSelectDrawable.draw(canvas);
		} else if (centerSelectGradientColors != null && centerSelectGradientColors.length >= 2) {
			GradientDrawable band = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					centerSelectGradientColors);
			band.setBounds(0, bandTop, width, bandBottom);
			band.draw(canvas);
		}
		if (centerSelectStrokeWidth > 0) {
			strokePaint.setColor(centerSelectStrokeColor);
			strokePaint.setStrokeWidth(centerSelectStrokeWidth);
			canvas.drawRect(0, bandTop, width, bandBottom, strokePaint);
		}

		int count = itemsCount();
		if (count == 0) {
			return;
		}
		valuePaint.setTextSize(valueTextSize);
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		float centerX = width / 2f;
		float centerY = height / 2f + dragOffset;
		int half = VISIBLE_ROWS / 2 + 1;
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			valuePaint.setColor(offset == 0 ? valueTextColor
					: Color.argb(Color.alpha(valueTextColor) / 3, Color.red(valueTextColor),
							Color.green(valueTextColor), Color.blue(valueTextColor)));
			canvas.drawText(text, centerX, centerY + offset * row + baselineShift, valuePaint);
		}

		if (label != null) {
			String current = adapter.getItem(currentItem);
			float valueWidth = current == null ? 0 : valuePaint.measureText(current);
			labelPaint.setTextSize(labelTextSize);
			labelPaint.setColor(labelTextColor);
			Paint.FontMetrics lfm = labelPaint.getFontMetrics();
			canvas.drawText(label, centerX + valueWidth / 2f + valueTextSize / 4f,
					height / 2f - (lfm.ascent + lfm.descent) / 2f, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int row = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Dragging down brings the earlier items to the middle, dragging up the later ones.
			while (dragOffset > row / 2f) {
				if (!cyclic && currentItem == 0) {
					dragOffset = Math.min(dragOffset, row / 2f);
					break;
				}
				dragOffset -= row;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset < -row / 2f) {
				if (!cyclic && currentItem == itemsCount() - 1) {
					dragOffset = Math.max(dragOffset, -row / 2f);
					break;
				}
				dragOffset += row;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
