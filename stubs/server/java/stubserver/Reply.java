/* The backend replacement: the answer envelopes the app's callers read. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Reply {
	/** E0: code "0000" and the result. */
	public static JsonObject ok(JsonElement result) {
		JsonObject o = code("0000", "成功");
		if (result != null) {
			o.add("result", result);
		}
		return o;
	}

	/** A code and its message (a failure shows the message as a toast). */
	public static JsonObject code(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	/** E0p: one page of the rows, with totalpage and totalcount. */
	public static JsonObject page(JsonArray rows, StubServer.Request request, int defaultSize) {
		int size = Math.max(1, request.getInt("pageSize", defaultSize));
		int num = Math.max(1, request.getInt("pageNum", 1));
		JsonArray slice = new JsonArray();
		for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
			slice.add(rows.get(i));
		}
		JsonObject o = ok(slice);
		o.addProperty("totalpage", String.valueOf((rows.size() + size - 1) / size));
		o.addProperty("totalcount", rows.size());
		return o;
	}

	/** E1: result "success" and the payload under its key. */
	public static JsonObject success(String key, JsonElement payload) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "success");
		o.addProperty("msg", "成功");
		if (key != null) {
			o.add(key, payload);
		}
		return o;
	}

	/** E1 failure. */
	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "fail");
		o.addProperty("msg", msg);
		return o;
	}

	/** E2: code "200" and info. */
	public static JsonObject info(JsonElement info) {
		JsonObject o = code("200", "成功");
		if (info != null) {
			o.add("info", info);
		}
		return o;
	}

	/** E2m: E2 with rdk and m5 = the MD5 of rdk, which the app's MD5Util.checkMd5 verifies. */
	public static JsonObject signed(JsonElement info) {
		JsonObject o = info(info);
		String rdk = String.valueOf(System.nanoTime());
		o.addProperty("rdk", rdk);
		o.addProperty("m5", md5(rdk));
		return o;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
