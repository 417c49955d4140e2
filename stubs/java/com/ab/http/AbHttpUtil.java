/*
 * Replacement of the AndBase library class com.ab.http.AbHttpUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends HTTP requests over HttpURLConnection on background threads and reports the answer
 * as text to an {@link AbStringHttpResponseListener} on the main thread (onStart right away
 * when called there).
 * POST sends the text fields form-urlencoded, or multipart/form-data when a file was put;
 * GET appends the fields to the URL as a query string.
 */
public class AbHttpUtil {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/** Status passed to onFailure when no HTTP answer was received at all. */
	private static final int TRANSPORT_ERROR = 600;

	private static AbHttpUtil instance;

	private final ExecutorService executor;
	private final Handler mainHandler;

	private AbHttpUtil() {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AbHttpUtil-" + (++count));
				t.setDaemon(true);
				return t;
			}
		});
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("POST", url, params, listener);
	}

	public void post(String url, AbStringHttpResponseListener listener) {
		request("POST", url, null, listener);
	}

	public void get(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("GET", url, params, listener);
	}

	private void request(final String method, final String url, final AbRequestParams params,
			final AbStringHttpResponseListener listener) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onStart();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = TRANSPORT_ERROR;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn;
					if ("GET".equals(method)) {
						conn = open(withQuery(url, params));
						conn.setRequestMethod("GET");
					} else {
						conn = open(url);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						if (params != null && !params.getFileParams().isEmpty()) {
							writeMultipart(conn, params);
						} else {
							writeForm(conn, params);
						}
					}
					status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : readText(in, charsetOf(conn.getContentType()));
					conn.disconnect();
					if (status < 200 || status >= 300) {
						error = new IOException("HTTP " + status + " for " + url);
					}
				} catch (Throwable e) {
					error = e;
				}
				deliver(listener, status, body, error);
			}
		});
	}

	private void deliver(final AbStringHttpResponseListener listener, final int status, final String body,
			final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (error == null) {
						listener.onSuccess(status, body);
					} else {
						String content = body != null ? body : String.valueOf(error.getMessage());
						listener.onFailure(status, content, error);
					}
				} finally {
					listener.onFinish();
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	private static String encodeForm(AbRequestParams params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.getTextParams().entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(e.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String withQuery(String url, AbRequestParams params) throws UnsupportedEncodingException {
		String query = encodeForm(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	private static void writeForm(HttpURLConnection conn, AbRequestParams params) throws IOException {
		byte[] data = encodeForm(params).getBytes(CHARSET);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, AbRequestParams params) throws IOException {
		String boundary = "----AbFormBoundary" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> e : params.getTextParams().entrySet()) {
				out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n").getBytes(CHARSET));
				out.write(("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
				out.write(e.getValue().getBytes(CHARSET));
				out.write("\r\n".getBytes(CHARSET));
			}
			for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
				File file = e.getValue();
				out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\n").getBytes(CHARSET));
				out.write(("Content-Type: " + mimeOf(file.getName()) + "\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		} finally {
			out.close();
		}
	}

	private static String mimeOf(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					return p.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	private static String readText(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
