/*
 * Decides whether an announced version code is newer than the installed one and, if so, builds an
 * update dialog whose confirm button starts the download. setData must run before checkUpdate,
 * because checkUpdate compares against the stored versionCode and the dialog uses the stored
 * description, url and force flag. The download runs on a new thread that writes the APK into a
 * cache directory. It posts progress and its result to the main-thread handler, which dismisses
 * the progress dialog and either opens the installer or shows a failure toast.
 */
package com.sydaria.guoguo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sydaria.guoguo.view.GuoAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app update: given the newest version the server announces, offers it when it is newer than
 * the installed one, downloads the APK and hands it to the package installer.
 */
public class UpdateManager {

	private static final String APK_NAME = "guoguo_update.apk";

	private final Context mContext;

	/**
	 * Bound to the main looper so the download thread can post progress and its result to the
	 * dialogs, which must be touched on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private int versionCode;

	private String versionDesc;

	private String url;

	/** "1": the update may not be declined. */
	private String isForce;

	private GuoAlertDialog noticeDialog;

	private ProgressDialog progressDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** The newest version as announced: its version code, description, APK url and force flag. */
	public void setData(int versionCode, String versionDesc, String url, String isForce) {
		this.versionCode = versionCode;
		this.versionDesc = versionDesc;
		this.url = url;
		this.isForce = isForce;
	}

	/** Shows the update prompt when the announced version is newer than the installed one. */
	public void checkUpdate() {
		// Until setData runs, versionCode is 0, so no prompt is built.
		if (versionCode > installedVersionCode()) {
			showNoticeDialog();
		}
	}

	private int installedVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// With 0 as the installed code, any announced code above 0 counts as newer.
			return 0;
		}
	}

	private boolean isForced() {
		// Only the exact string "1" forces the update; null or any other value keeps the decline
		// button.
		return "1".equals(isForce);
	}

	private void showNoticeDialog() {
		noticeDialog = new GuoAlertDialog(mContext);
		noticeDialog.setTitle("发现新版本");
		noticeDialog.setMessage(versionDesc == null ? "" : versionDesc);
		noticeDialog.setPositiveButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				downloadApk();
			}
		});
		if (!isForced()) {
			noticeDialog.setNegativeButton("以后再说", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
		}
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		final File apkFile = new File(mContext.getExternalCacheDir() != null
				? mContext.getExternalCacheDir() : mContext.getCacheDir(), APK_NAME);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(apkFile);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (ok) {
							installApk(apkFile);
						} else {
							ToastUtils.showMessage("下载失败，请稍后重试");
						}
					}
				});
			}
		}).start();
	}

	/** Fetches url into apkFile, reporting the percentage to the progress dialog. */
	private boolean download(File apkFile) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Integer division keeps the hundreds digit: 200 and 206 give 2 and pass, while 304 or
			// 404 give 3 or 4 and return false before any file is written.
			if (connection.getResponseCode() / 100 != 2) {
				return false;
			}
			// This is -1 when the server sends no length; the percent step below is then skipped
			// and the bar stays at 0.
			final int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				int count = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					count += read;
					if (length > 0) {
						// The product is taken in long because count*100 in int would pass
						// 2,147,483,647 once count exceeds about 21 MB; for example, 3,000,000 of
						// 12,000,000 bytes gives 25.
						final int percent = (int) (count * 100L / length);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				// Both streams are closed even after a read error, before the outer catch returns
				// false.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed so the installer can be started when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
