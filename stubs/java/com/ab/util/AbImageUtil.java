/*
 * Replacement of the AndBase library class com.ab.util.AbImageUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers: sizes and scaling that keeps the aspect ratio.
 */
public class AbImageUtil {

	/** Width and height of the image in the file, read without decoding the pixels. */
	public static float[] getBitmapSize(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		return new float[] { opts.outWidth, opts.outHeight };
	}

	/**
	 * Decodes the file, sub-sampled when it is much larger than needed, and scales it down to
	 * fit in newWidth x newHeight (aspect ratio kept).
	 */
	public static Bitmap getScaleBitmap(File file, int newWidth, int newHeight) {
		float[] size = getBitmapSize(file);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int sample = 1;
		if (newWidth > 0 && newHeight > 0) {
			while (size[0] / (sample * 2) >= newWidth && size[1] / (sample * 2) >= newHeight) {
				sample *= 2;
			}
		}
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		return getScaleBitmap(bitmap, newWidth, newHeight);
	}

	/** Scales the bitmap down to fit in newWidth x newHeight (aspect ratio kept); never enlarges. */
	public static Bitmap getScaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min((float) newWidth / w, (float) newHeight / h);
		if (scale >= 1f) {
			return bitmap;
		}
		int sw = Math.max(1, Math.round(w * scale));
		int sh = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, sw, sh, true);
	}
}
