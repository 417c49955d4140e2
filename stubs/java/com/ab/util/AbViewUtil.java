/*
 * Replacement of the AndBase library class com.ab.util.AbViewUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * View size helpers.
 */
public class AbViewUtil {

	/** Density-independent pixels to pixels on the given context's screen. */
	public static float dip2px(Context context, float dipValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				context.getResources().getDisplayMetrics());
	}
}
