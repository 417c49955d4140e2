package com.sydaria.guoguo_new.utils.util;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo_new.utils.FileUtils;

import java.io.File;

/**
 * Directories the app writes its own files to.
 */
public class PathUtil {

	private static PathUtil instance;

	private PathUtil() {
	}

	public static synchronized PathUtil getInstance() {
		if (instance == null) {
			instance = new PathUtil();
		}
		return instance;
	}

	/** Directory for generated images (e.g. video thumbnails), created when missing. */
	public File getImagePath() {
		File dir = new File(FileUtils.getDiskCacheDir(GGApplication.applicationContext), "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
