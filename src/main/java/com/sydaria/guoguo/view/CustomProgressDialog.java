/*
 * Builds a waiting dialog in code: a vertical panel with a 40dp spinner above a message line that
 * stays hidden until setMessage gives it text. The panel draws its own dark rounded background and
 * the window background is made transparent, so only the panel shows.
 */
package com.sydaria.guoguo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialog: a spinner over a one-line message, on a dark rounded panel.
 */
public class CustomProgressDialog extends Dialog {

	private TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context);
		// Asked for before setContentView, since a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		int padding = dp(context, 16);
		// Double padding at the sides: 32dp left and right, 16dp top and bottom.
		panel.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		// Black with alpha 0xCC (204 of 255), so what lies behind shows faintly through.
		background.setColor(0xCC000000);
		background.setCornerRadius(dp(context, 8));
		panel.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		panel.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		messageView.setVisibility(View.GONE);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = dp(context, 10);
		panel.addView(messageView, textParams);

		setContentView(panel);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside do not close it; the back key still can, as cancelable is left at its
		// default.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * Text under the spinner; an empty or null message hides the text line.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	private static int dp(Context context, int dp) {
		// Converts dp to pixels and truncates: 16dp at density 1.5 gives 24px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
