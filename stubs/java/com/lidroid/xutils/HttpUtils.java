// Stand-in for xUtils 2 com.lidroid.xutils.HttpUtils: real HTTP over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests on background threads and hands the outcome to the callback on the main thread.
 * A 2xx answer goes to onSuccess with the body (UTF-8 text) as result; any other status goes to
 * onFailure with that status as exception code and the body as message; no answer at all goes to
 * onFailure with code 0.
 */
public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, whereas xUtils 2's send returns an HttpHandler through which the caller can
	 * cancel the request, so a request sent here cannot be cancelled.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		if (callBack != null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(method, url, params, callBack);
			}
		});
	}

	private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method.name());
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			RequestParams body = params != null ? params : new RequestParams();
			final long total = body.getContentLength();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", body.getContentType());
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = new ProgressOutputStream(conn.getOutputStream(), total, callBack);
			try {
				body.writeTo(out);
			} finally {
				out.close();
			}

			final int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			final String text = in == null ? "" : read(in, conn.getContentLength(), callBack);
			if (status >= 200 && status < 300) {
				onMain(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onSuccess(new ResponseInfo<T>(status, (T) text));
						}
					}
				});
			} else {
				final String msg = text.length() > 0 ? text : conn.getResponseMessage();
				fail(callBack, new HttpException(status, msg), msg);
			}
		} catch (IOException e) {
			fail(callBack, new HttpException(0, e), String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String read(InputStream in, long length, final RequestCallBack<?> callBack) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
		} finally {
			in.close();
		}
		final long total = length >= 0 ? length : buffer.size();
		final long current = buffer.size();
		if (callBack != null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					// Download progress arrives as one onLoading call after the whole answer has
					// been read, not step by step while reading as in xUtils 2; upload progress
					// comes from ProgressOutputStream.
					callBack.onLoading(total, current, false);
				}
			});
		}
		return buffer.toString("UTF-8");
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		if (callBack == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/** Counts the body bytes sent and reports upload progress (at most every 64 KiB and at the end). */
	private class ProgressOutputStream extends FilterOutputStream {
		private final long total;
		private final RequestCallBack<?> callBack;
		private long current;
		private long reported;

		ProgressOutputStream(OutputStream out, long total, RequestCallBack<?> callBack) {
			super(out);
			this.total = total;
			this.callBack = callBack;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			advance(1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			advance(len);
		}

		private void advance(long n) {
			current += n;
			if (callBack == null || (current - reported < 65536 && current < total)) {
				return;
			}
			reported = current;
			final long now = current;
			onMain(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, now, true);
				}
			});
		}
	}
}
