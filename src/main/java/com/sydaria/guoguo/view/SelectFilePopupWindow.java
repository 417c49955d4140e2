package com.sydaria.guoguo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sydaria.guoguo.R;

/**
 * Bottom sheet for choosing a picture: "take a photo" (R.id.btn_take_photo) and "choose from the
 * album" (R.id.btn_pick_file) are handed to the caller's click listener, which tells them apart
 * by id; "cancel" just closes the sheet.
 */
public class SelectFilePopupWindow extends PopupWindow {

	public SelectFilePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0xFFEEEEEE);
		panel.setPadding(padding, padding, padding, padding);

		Button takePhoto = addButton(context, panel, R.id.btn_take_photo, "拍照", padding);
		takePhoto.setOnClickListener(itemsOnClick);
		Button pickFile = addButton(context, panel, R.id.btn_pick_file, "从相册选择", padding);
		pickFile.setOnClickListener(itemsOnClick);
		Button cancel = addButton(context, panel, R.id.btn_cancel, "取消", padding);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(panel);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background is what lets a touch outside the sheet (or the back key) close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	private static Button addButton(Activity context, LinearLayout panel, int id, String text, int margin) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = panel.getChildCount() == 0 ? 0 : margin / 2;
		panel.addView(button, params);
		return button;
	}
}
