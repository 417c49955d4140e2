/*
 * Wraps a plain Dialog around a white rounded card built in code: a bold centred title, a centred
 * message and a row for two buttons that start hidden. The setters fill these views in place, so
 * they work while the dialog is already on screen. The window is given four fifths of the screen
 * width and wraps its height.
 */
package com.sydaria.guoguo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog with a title, a message and up to two buttons. It is shown as soon as it
 * is made; each button appears once its text and listener are set, and its listener decides
 * whether to dismiss.
 */
public class GuoAlertDialog {

	/**
	 * The one dialog behind show, dismiss and isShow; dismissing keeps it, so show brings the same
	 * content back.
	 */
	private final Dialog dialog;
	private final TextView titleView;
	private final TextView messageView;
	private final Button positiveButton;
	private final Button negativeButton;

	public GuoAlertDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = dp(context, 16);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(context, 8));
		panel.setBackgroundDrawable(background);

		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		// No bottom padding, as the message below supplies the gap with its own top padding.
		titleView.setPadding(padding, padding, padding, 0);
		panel.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(padding, padding, padding, padding);
		panel.addView(messageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Half padding around the buttons and none above them, e.g. 8dp at the sides and bottom.
		buttons.setPadding(padding / 2, 0, padding / 2, padding / 2);
		// Negative is added first, so it sits on the left and positive on the right.
		negativeButton = addButton(context, buttons);
		positiveButton = addButton(context, buttons);
		panel.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Taken from the display, e.g. 1080 pixels wide gives 864.
		int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		dialog.setContentView(panel);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Only the width is fixed; the height follows the content.
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static Button addButton(Context context, LinearLayout row) {
		Button button = new Button(context);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setVisibility(View.GONE);
		// Width 0 with weight 1: visible buttons split the row equally, and a lone visible button
		// fills it because a GONE view takes no space.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		row.addView(button, params);
		return button;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Each call replaces the button's previous text and listener.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
		positiveButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeButton.setText(text);
		negativeButton.setOnClickListener(listener);
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShow() {
		return dialog.isShowing();
	}

	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
