/*
 * Builds and shows plain AlertDialogs. The dialogBuilder overloads create a builder, set only the
 * title, message or custom view that is supplied, and return it unshown; null strings and
 * non-positive resource ids are skipped. The showTips overloads resolve resource ids to strings
 * and funnel into the four-argument String version. That version builds through dialogBuilder,
 * adds one positive button and shows the dialog at once.
 */
package com.sydaria.guoguo.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.view.View;

public class DialogUtils {

	public static Builder dialogBuilder(Context context, String title,
			String message) {
		Builder dialog = new AlertDialog.Builder(context);
		if (message != null)
			dialog.setMessage(message);
		if (title != null)
			dialog.setTitle(title);
		return dialog;
	}

	public static Builder dialogBuilder(Context context, String title,
			String message,int htmlflag) {
		Builder dialog = new AlertDialog.Builder(context);
		if (message != null)
			dialog.setMessage(Html.fromHtml(message));
		if (title != null)
			dialog.setTitle(title);
		return dialog;
	}


	public static Builder dialogBuilder(Context context, int title, View view) {
		Builder dialog = new AlertDialog.Builder(context);
		if (view != null)
			dialog.setView(view);
		// A resource id of 0 or less means no title.
		if (title > 0)
			dialog.setTitle(title);
		return dialog;
	}

	public static Builder dialogBuilder(Context context, int title, int message) {
		// The ids are resolved to strings here, and an id of 0 becomes null so that the string
		// overload leaves that part out.
		return dialogBuilder(context, title > 0
				? context.getResources().getString(title) : null,
				message > 0 ? context.getResources().getString(message) : null);
	}

	public static Dialog showTips(Context context, String title, String message) {
		return showTips(context, title, message, null, null);
	}

	public static Dialog showTips(Context context, int title, int message) {
		return showTips(context, context.getString(title),
				context.getString(message));
	}

	public static Dialog showTips(Context context, int title, int message, int button,
			OnDismissListener onDismissListener) {
		return showTips(context, context.getString(title),
				context.getString(message), context.getString(button),
				onDismissListener);
	}

	public static Dialog showTips(Context context, String title,
			String message, String button,
			OnDismissListener onDismissListener) {
		Builder builder = dialogBuilder(context, title, message);
		builder.setCancelable(true);
		// The positive button has no click listener; AlertDialog dismisses itself when a button is
		// pressed, and that dismissal reaches onDismissListener.
		builder.setPositiveButton(button, null);
		Dialog dialog = builder.show();
		// Together with setCancelable(true), both the back key and an outside tap close the dialog
		// and trigger the dismiss listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(onDismissListener);
		return dialog;
	}




}
