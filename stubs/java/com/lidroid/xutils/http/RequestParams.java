// Stand-in for xUtils 2 com.lidroid.xutils.http.RequestParams.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The body parameters of a request, in the order they were added. Text parameters alone are sent
 * form-urlencoded (UTF-8); once a File is added, the whole body is sent as multipart/form-data.
 * A null text value is sent as an empty one.
 */
public class RequestParams {

	private static final String CHARSET = "UTF-8";

	private final List<String[]> textParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();
	private final String boundary = "----xu" + Long.toHexString(System.nanoTime())
			+ Long.toHexString(Double.doubleToLongBits(Math.random()));

	public void addBodyParameter(String name, String value) {
		textParams.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	/** The Content-Type header of the body written by {@link #writeTo}. */
	public String getContentType() {
		if (fileParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=" + CHARSET;
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	/** The exact number of bytes {@link #writeTo} writes. */
	public long getContentLength() {
		if (fileParams.isEmpty()) {
			return formBody().length;
		}
		long length = 0;
		for (String[] p : textParams) {
			length += textPartHead(p[0]).length + bytes(p[1]).length + 2;
		}
		for (Object[] p : fileParams) {
			File file = (File) p[1];
			length += filePartHead((String) p[0], file).length + file.length() + 2;
		}
		return length + bytes("--" + boundary + "--\r\n").length;
	}

	/** Writes the body: the form string, or every multipart part (texts first, then files). */
	public void writeTo(OutputStream out) throws IOException {
		if (fileParams.isEmpty()) {
			out.write(formBody());
			return;
		}
		byte[] crlf = bytes("\r\n");
		for (String[] p : textParams) {
			out.write(textPartHead(p[0]));
			out.write(bytes(p[1]));
			out.write(crlf);
		}
		byte[] buffer = new byte[8192];
		for (Object[] p : fileParams) {
			File file = (File) p[1];
			out.write(filePartHead((String) p[0], file));
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(crlf);
		}
		out.write(bytes("--" + boundary + "--\r\n"));
	}

	private byte[] formBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : textParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], CHARSET)).append('=')
						.append(URLEncoder.encode(p[1], CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return bytes(sb.toString());
	}

	private byte[] textPartHead(String name) {
		return bytes("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
	}

	private byte[] filePartHead(String name, File file) {
		return bytes("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: " + mimeType(file.getName()) + "\r\n\r\n");
	}

	private static String mimeType(String fileName) {
		String lower = fileName.toLowerCase();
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

	private static byte[] bytes(String s) {
		try {
			return s.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
