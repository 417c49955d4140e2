// Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView 3.x API), built in code.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom dialog with up to three wheels (cancel, title and submit above them). The first wheel
 * shows options1; with linkage on, the second shows options2[first] and the third
 * options3[first][second], refilled when a wheel before them turns. A wheel whose list is null
 * is hidden. Submit dismisses the dialog and reports the three selected indexes (0 for a hidden
 * or empty wheel) and the submit button. Entries show their toString().
 */
public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;
		private String submitText = "确定";
		private String cancelText = "取消";
		private String titleText = "";
		private int subCalSize = 17;
		private int titleSize = 18;
		private int titleColor = Color.BLACK;
		private int submitColor = Color.BLUE;
		private int cancelColor = Color.BLUE;
		private boolean linkage = true;
		private final boolean[] cyclic = new boolean[3];
		private boolean outSideCancelable = true;
		private final int[] selectOptions = new int[3];

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setSubmitText(String text) {
			this.submitText = text;
			return this;
		}

		public Builder setCancelText(String text) {
			this.cancelText = text;
			return this;
		}

		public Builder setTitleText(String text) {
			this.titleText = text;
			return this;
		}

		/** Text size (sp) of the submit and cancel buttons. */
		public Builder setSubCalSize(int size) {
			this.subCalSize = size;
			return this;
		}

		public Builder setTitleSize(int size) {
			this.titleSize = size;
			return this;
		}

		public Builder setTitleColor(int color) {
			this.titleColor = color;
			return this;
		}

		public Builder setSubmitColor(int color) {
			this.submitColor = color;
			return this;
		}

		public Builder setCancelColor(int color) {
			this.cancelColor = color;
			return this;
		}

		public Builder setLinkage(boolean linkage) {
			this.linkage = linkage;
			return this;
		}

		public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
			cyclic[0] = cyclic1;
			cyclic[1] = cyclic2;
			cyclic[2] = cyclic3;
			return this;
		}

		public Builder setOutSideCancelable(boolean cancelable) {
			this.outSideCancelable = cancelable;
			return this;
		}

		/** The indexes selected when the picker first shows. */
		public Builder setSelectOptions(int option1, int option2, int option3) {
			selectOptions[0] = option1;
			selectOptions[1] = option2;
			selectOptions[2] = option3;
			return this;
		}

		public <T> OptionsPickerView<T> build() {
			return new OptionsPickerView<T>(this);
		}
	}

	private final Builder builder;
	private final Dialog dialog;
	private final NumberPicker[] wheels = new NumberPicker[3];
	private List<T> options1Items;
	private List<List<T>> options2Items;
	private List<List<List<T>>> options3Items;

	private OptionsPickerView(Builder b) {
		this.builder = b;
		Context context = b.context;
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFFF5F5F5);
		Button cancel = button(context, b.cancelText, b.cancelColor, b.subCalSize);
		TextView title = new TextView(context);
		title.setText(b.titleText);
		title.setTextColor(b.titleColor);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
		title.setGravity(Gravity.CENTER);
		final Button submit = button(context, b.submitText, b.submitColor, b.subCalSize);
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheelRow = new LinearLayout(context);
		wheelRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			// Each wheel is a platform NumberPicker rather than the library's own WheelView, so
			// the wheels' look and scrolling differ from the library's.
			NumberPicker wheel = new NumberPicker(context);
			wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if (builder.linkage) {
						fill(level + 1, false);
					}
				}
			});
			wheels[i] = wheel;
			wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The picker opens in its own Dialog window at the bottom of the screen, while the
		// library's picker by default adds its view to the activity's content view.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(b.outSideCancelable);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (builder.listener != null) {
					builder.listener.onOptionsSelect(selected(0), selected(1), selected(2), submit);
				}
			}
		});
	}

	private static Button button(Context context, String text, int color, int size) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		button.setBackgroundColor(Color.TRANSPARENT);
		return button;
	}

	/** Sets the three lists (the second and third may be null) and selects the builder's options. */
	public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
		if (builder.linkage) {
			fill(0, true);
		} else {
			fillWheel(0, options1Items, builder.selectOptions[0]);
			fillWheel(1, item(options2Items, 0), builder.selectOptions[1]);
			fillWheel(2, item(item(options3Items, 0), 0), builder.selectOptions[2]);
		}
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Fills the wheel of {@code level} and those after it from the current selection before them,
	 * selecting the builder's options at first and index 0 after a wheel turned.
	 */
	private void fill(int level, boolean initial) {
		if (level > 2) {
			return;
		}
		List<T> list;
		if (level == 0) {
			list = options1Items;
		} else if (level == 1) {
			list = item(options2Items, selected(0));
		} else {
			list = item(item(options3Items, selected(0)), selected(1));
		}
		fillWheel(level, list, initial ? builder.selectOptions[level] : 0);
		fill(level + 1, initial);
	}

	private static <E> E item(List<E> list, int index) {
		return list == null || index < 0 || index >= list.size() ? null : list.get(index);
	}

	/** Shows {@code list} on the wheel (a blank entry when empty); a wheel without lists is hidden. */
	private void fillWheel(int level, List<T> list, int select) {
		NumberPicker wheel = wheels[level];
		boolean hidden = (level == 1 && options2Items == null) || (level == 2 && options3Items == null);
		wheel.setVisibility(hidden ? View.GONE : View.VISIBLE);
		String[] values;
		if (list == null || list.isEmpty()) {
			values = new String[] { "" };
		} else {
			values = new String[list.size()];
			for (int i = 0; i < values.length; i++) {
				// Entries always show String.valueOf(item), while the library shows
				// getPickerViewText() for an item that implements its IPickerViewData and
				// toString() only otherwise.
				values[i] = String.valueOf(list.get(i));
			}
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		wheel.setWrapSelectorWheel(builder.cyclic[level]);
		wheel.setValue(Math.max(0, Math.min(select, values.length - 1)));
	}

	private int selected(int level) {
		return wheels[level].getVisibility() == View.VISIBLE ? wheels[level].getValue() : 0;
	}
}
