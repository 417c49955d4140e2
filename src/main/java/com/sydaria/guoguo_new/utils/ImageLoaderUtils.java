package com.sydaria.guoguo_new.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sydaria.guoguo.R;

/**
 * Display options and listeners for Universal-Image-Loader.
 */
public class ImageLoaderUtils {

	/** Pictures of lists and detail pages, with the 400x300 placeholder. */
	public static DisplayImageOptions getImageListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_400_300)
				.showImageForEmptyUri(R.mipmap.default_400_300)
				.showImageOnFail(R.mipmap.default_400_300)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** User photos, with the logo as placeholder. */
	public static DisplayImageOptions getTeacherNewListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_logo_1)
				.showImageForEmptyUri(R.mipmap.ic_logo_1)
				.showImageOnFail(R.mipmap.ic_logo_1)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/**
	 * A listener that, once the image is loaded, shows it scaled to the current size of
	 * imageView (when the view has been laid out).
	 */
	public static ImageLoadingListener getImageSize(Context context, final ImageView imageView) {
		return new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int width = imageView.getWidth();
				int height = imageView.getHeight();
				if (loadedImage != null && width > 0 && height > 0) {
					imageView.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, width, height, true));
				}
			}
		};
	}
}
