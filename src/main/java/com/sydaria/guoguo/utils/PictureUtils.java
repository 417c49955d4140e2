package com.sydaria.guoguo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for pictures picked from the gallery or taken with the camera before they are shown or
 * uploaded.
 */
public class PictureUtils {

	/** Longest side of the bitmaps getSmallBitmap gives. */
	private static final int SMALL_SIZE = 800;

	/** compressBmpToFile lowers the JPEG quality until the file is at most this size. */
	private static final int MAX_FILE_BYTES = 200 * 1024;

	/**
	 * The file path behind a picked or taken image: the path of a file: Uri, or the DATA column
	 * of a content: Uri; null when there is none.
	 */
	public static String getPathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		if (path == null && uri.getScheme() == null) {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Turns the image file at path upright: when its EXIF orientation says it is rotated, the
	 * pixels are rotated and the file is rewritten.
	 */
	public static void setNoramlDigree(String path) {
		if (path == null) {
			return;
		}
		int degree = readDegree(path);
		if (degree == 0) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int readDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The image at path scaled down by a power of two so that its longest side is about 800 px. */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, SMALL_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getbitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Writes bmp to file as a JPEG, lowering the quality step by step until it is at most 200 KB;
	 * returns file. A file that cannot be written whole is removed, so an upload of it fails
	 * instead of sending part of a picture.
	 */
	public static File compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > MAX_FILE_BYTES && quality > 10) {
			quality -= 10;
			bytes.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		return file;
	}

	/**
	 * A thumbnail of the image file at path: the gallery's own thumbnail when the file is in the
	 * media store, else the file decoded small.
	 */
	public static Bitmap getThumbnailsBitmap(ContentResolver cr, String path) {
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long id = cursor.getLong(0);
					Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					if (thumb != null) {
						return thumb;
					}
				}
			} finally {
				cursor.close();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, 200);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(int width, int height, int maxSide) {
		int sample = 1;
		int longest = Math.max(width, height);
		while (longest / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		return sample;
	}
}
