/*
 * The backend replacement (stubs/server): the app's real backend cannot be had, so this small
 * server answers every endpoint the app calls, computed from one in-memory store seeded from
 * seed.json beside it. It listens on 127.0.0.1:8080 (API host) and 127.0.0.1:80 (image and
 * media host); stubs/hosts points the app's host names here.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
	/** One area of endpoints. */
	public interface Handler {
		/** Returns a JsonElement (sent as JSON), a String (sent as HTML) or a byte[] (a file). */
		Object handle(Request request) throws Exception;
	}

	/** The areas; each class has a static register(StubServer). */
	private static final String[] AREAS = {"StartApi", "AccountApi", "TextbookApi", "CourseApi", "ClassApi",
			"TeacherClassApi", "DeviceApi", "GardenApi", "SchoolApi", "ForumApi"};

	private static StubServer instance;

	/** The store: the seed data, changed by the requests. */
	public final JsonObject store;
	/** Uploaded and generated files by their path on the image host. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** SMS codes sent, by mobile number (the SMS gateway prints them). */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, String> urlNames = new HashMap<String, String>();
	private int nextId = 1000;

	private StubServer() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("seed.json");
		store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		Matcher m = Pattern.compile("<string name=\"((?:url_|alyunPlayer)[^\"]*)\">([^<]*)</string>")
				.matcher(new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()),
						StandardCharsets.UTF_8));
		while (m.find()) {
			urlNames.put(m.group(1), "/guoguo/" + m.group(2));
		}
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized StubServer startOnce() {
		if (instance == null) {
			try {
				StubServer server = new StubServer();
				for (String area : AREAS) {
					try {
						Class.forName("stubserver." + area).getMethod("register", StubServer.class).invoke(null, server);
					} catch (ClassNotFoundException notWritten) {
						// an area not written yet
					}
				}
				for (int port : new int[]{8080, 80}) {
					HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					http.createContext("/", server);
					http.setExecutor(Executors.newFixedThreadPool(4));
					http.start();
				}
				instance = server;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** Serves a path: "/guoguo/rest/..." as written in the code, or a url_* string's name. */
	public void on(String pathOrUrlName, Handler handler) {
		String path = urlNames.containsKey(pathOrUrlName) ? urlNames.get(pathOrUrlName) : pathOrUrlName;
		routes.put(path, handler);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** The store's array under a key, created when missing. */
	public JsonArray table(String name) {
		if (!store.has(name)) {
			store.add(name, new JsonArray());
		}
		return store.getAsJsonArray(name);
	}

	/** The first row of a table whose field equals the value, or null. */
	public JsonObject find(String table, String field, String value) {
		for (JsonElement row : table(table)) {
			JsonObject o = row.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Object answer;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			Request request = new Request(this, exchange);
			Handler handler = routes.get(request.path);
			if (handler != null) {
				synchronized (this) {
					answer = handler.handle(request);
				}
			} else if (files.containsKey(request.path)) {
				answer = files.get(request.path);
			} else if (request.path.matches(".*\\.(jpg|jpeg|png|gif)$")) {
				answer = Media.png(request.path);
			} else if (request.path.matches(".*\\.(mp3|mp4|flv|m3u8)$")) {
				answer = Media.silence();
			} else {
				status = 404;
				answer = "not found: " + request.path;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] body;
		if (answer instanceof byte[]) {
			body = (byte[]) answer;
			type = exchange.getRequestURI().getPath().endsWith(".png") || exchange.getRequestURI().getPath().endsWith(".jpg")
					? "image/png" : "application/octet-stream";
		} else if (answer instanceof String) {
			body = ((String) answer).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request's path (double slashes folded), query, form and multipart fields and files. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		/** Uploaded files: field name to the path where the image host now serves them. */
		public final Map<String, String> uploads = new HashMap<String, String>();

		Request(StubServer server, HttpExchange exchange) throws IOException {
			path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				Multipart.parse(server, body, contentType, params, uploads);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String form) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		/** A parameter, or "" when the app did not send it. */
		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name, int otherwise) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
