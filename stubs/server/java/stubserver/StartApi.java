/* The backend replacement: the start path's endpoints (home, textbook versions, news, course home, pages). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StartApi {
	public static void register(final StubServer s) {
		s.on("/guoguo/rest/mobilecms/sitemain", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = news(s, "SchoolAndTeacher");
				JsonArray shown = new JsonArray();
				for (int i = 0; i < Math.min(r.getInt("displayNum", 4), rows.size()); i++) {
					shown.add(rows.get(i));
				}
				JsonObject o = new JsonObject();
				o.add("schoolAndTeacher", shown);
				return o;
			}
		});
		s.on("url_klxz_Versionggxz", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return version(s, r);
			}
		});
		s.on("url_klxz_Version", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject o = version(s, r);
				if (o.has("info")) {
					o.getAsJsonObject("info").addProperty("status", "1");
				}
				return o;
			}
		});
		s.on("url_teachernews_mnewsList", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject o = Reply.page(news(s, r.get("reqCode")), r, 15);
				o.add("Piclist", banners(s, "news"));
				return o;
			}
		});
		s.on("url_course_new_home", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String region = r.get("regionId");
				JsonArray columns = new JsonArray();
				for (JsonElement c : s.table("courseColumns")) {
					JsonObject column = c.getAsJsonObject().deepCopy();
					JsonArray list = new JsonArray();
					for (JsonElement course : s.table("courses")) {
						JsonObject o = course.getAsJsonObject();
						if (o.get("column").getAsString().equals(column.get("name").getAsString())
								&& (region.isEmpty() || o.get("regionId").getAsString().startsWith(region.substring(0, 2)))) {
							list.add(o);
						}
					}
					column.add("list", list);
					columns.add(column);
				}
				JsonObject o = Reply.ok(null);
				o.add("picsilider", banners(s, "course"));
				o.add("columnlist", columns);
				return o;
			}
		});
		s.on("/guoguo/rest/mobilecms/newsContentPTDC", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject item = s.find("news", "id", r.get("cId"));
				if (item == null) {
					return page("内容不存在", "<p>内容不存在或已删除。</p>");
				}
				return page(item.get("title").getAsString(), item.get("content").getAsString());
			}
		});
		s.on("/guoguo/rest/mobilecms/adPage", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject banner = s.find("banners", "id", r.get("id"));
				if (banner == null) {
					return page("活动不存在", "<p>活动不存在或已结束。</p>");
				}
				return page(banner.get("title").getAsString(), "<p><img src=\"http://download.edu-platform.example/"
						+ banner.get("picUrl").getAsString() + "\"/></p>");
			}
		});
	}

	/** The textbook versions, banner and the user's books, paystate "0" paid and "1" not; code "2" for a stale login. */
	public static JsonObject version(StubServer s, StubServer.Request r) {
		String userId = r.get("userId");
		JsonObject user = userId.isEmpty() ? null : s.find("users", "userid", userId);
		if (user != null && !user.get("logincode").getAsString().equals(r.get("logincode"))) {
			return Reply.code("2", "您的账号已在其他设备登录");
		}
		JsonArray payed = new JsonArray();
		for (JsonElement b : s.table("books")) {
			JsonObject book = b.getAsJsonObject().deepCopy();
			book.addProperty("paystate", user != null && paid(s, userId, book) ? "0" : "1");
			payed.add(book);
		}
		JsonObject info = new JsonObject();
		info.add("piclist", banners(s, "home"));
		info.add("versionlist", s.table("versions"));
		info.add("payedlist", payed);
		return Reply.signed(info);
	}

	/** Whether the user has a paid (paystate "0") textbook order for the book's grade and level. */
	static boolean paid(StubServer s, String userId, JsonObject book) {
		for (JsonElement e : s.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			if ("klxz".equals(o.get("type").getAsString()) && userId.equals(o.get("userId").getAsString())
					&& book.get("grade").getAsString().equals(o.get("grade").getAsString())
					&& book.get("level").getAsString().equals(o.get("level").getAsString())
					&& "0".equals(o.get("paystate").getAsString())) {
				return true;
			}
		}
		return false;
	}

	static JsonArray news(StubServer s, String reqCode) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.table("news")) {
			if (e.getAsJsonObject().get("reqCode").getAsString().equals(reqCode)) {
				rows.add(e);
			}
		}
		return rows;
	}

	static JsonArray banners(StubServer s, String place) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.table("banners")) {
			if (e.getAsJsonObject().get("place").getAsString().equals(place)) {
				rows.add(e);
			}
		}
		return rows;
	}

	/** An HTML page, as the app's web views show it. */
	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}
}
