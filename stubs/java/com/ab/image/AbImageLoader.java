/*
 * Replacement of the AndBase library class com.ab.image.AbImageLoader,
 * written for this project from the app's callers (AndBase is not served by any registry).
 * It hands the work on to Universal-Image-Loader, which is on the class path.
 */
package com.ab.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads a network image into an ImageView (memory and disk cached), showing the error image
 * set by the caller when the URL is empty or the load fails. Each caller gets its own
 * instance, so the error image of one screen does not change another's; the loading itself
 * is shared through Universal-Image-Loader's singleton, initialised here with a default
 * configuration when the app has not done so.
 */
public class AbImageLoader {

	private final Context context;
	private int errorImage;
	private DisplayImageOptions options;

	private AbImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static AbImageLoader getInstance(Context context) {
		return new AbImageLoader(context);
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
		options = null;
	}

	public void display(ImageView imageView, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (AbImageLoader.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
		}
		if (options == null) {
			DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
			if (errorImage != 0) {
				b.showImageOnFail(errorImage).showImageForEmptyUri(errorImage);
			}
			options = b.build();
		}
		loader.displayImage(url, imageView, options);
	}
}
