/*
 * Replacement of the AndBase library class com.ab.util.AbDialogUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a view in a dialog at the bottom (or another gravity) of its activity's window,
 * and removes the dialogs of an activity again.
 */
public class AbDialogUtil {

	private static final Map<Context, List<Dialog>> shown = new WeakHashMap<Context, List<Dialog>>();

	public static void showDialog(View view, int gravity) {
		final Context owner = ownerOf(view.getContext());
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		final Dialog dialog = new Dialog(owner);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(gravity);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		synchronized (shown) {
			List<Dialog> list = shown.get(owner);
			if (list == null) {
				list = new ArrayList<Dialog>();
				shown.put(owner, list);
			}
			list.add(dialog);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				synchronized (shown) {
					List<Dialog> list = shown.get(owner);
					if (list != null) {
						list.remove(dialog);
					}
				}
			}
		});
		dialog.show();
	}

	public static void removeDialog(Context context) {
		Context owner = ownerOf(context);
		List<Dialog> list;
		synchronized (shown) {
			list = shown.remove(owner);
		}
		if (list != null) {
			for (Dialog d : new ArrayList<Dialog>(list)) {
				if (d.isShowing()) {
					d.dismiss();
				}
			}
		}
	}

	/** The activity behind a context (views inflated in an activity carry it, maybe wrapped). */
	private static Context ownerOf(Context context) {
		Context c = context;
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return c;
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return context;
	}
}
