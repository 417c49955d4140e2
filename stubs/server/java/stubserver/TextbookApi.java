/*
 * The backend replacement: happy writing ("klxz") — textbook lessons, characters, dictation audio,
 * reading, writing posture, calligraphy, poems, the player's credentials, exercise books, the
 * textbook and exercise-book orders, and the payment provider's notification for every order type.
 * Paid content: a book's paystate is "0" only while the user holds a paid order for its grade and
 * level; an order becomes paid only through /guoguo/rest/paynotify.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class TextbookApi {
	private static final String[] GRADES = {"", "一", "二", "三", "四", "五", "六"};

	public static void register(final StubServer s) {
		s.on("url_klxz_AllCourse", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray text = new JsonArray();
				for (JsonObject lesson : lessons(s, r.get("version"), r.get("grade"), r.get("level"))) {
					JsonObject row = new JsonObject();
					for (String key : new String[]{"shownum", "number", "title", "coursecode"}) {
						row.add(key, lesson.get(key));
					}
					JsonArray words = new JsonArray();
					for (JsonElement zi : lesson.getAsJsonArray("words")) {
						JsonObject word = new JsonObject();
						word.add("zi", zi);
						words.add(word);
					}
					row.add("newword", words);
					text.add(row);
				}
				JsonObject info = new JsonObject();
				info.addProperty("replace", r.get("version"));
				info.add("text", text);
				return Reply.info(info);
			}
		});
		s.on("url_klxz_CourseWordInfo", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject lesson = s.find("lessons", "coursecode", r.get("coursecode"));
				if (lesson == null) {
					return Reply.code("0001", "课程不存在");
				}
				JsonArray words = new JsonArray();
				for (JsonElement zi : lesson.getAsJsonArray("words")) {
					JsonObject word = new JsonObject();
					word.add("zi", zi);
					word.add("ziinfo", ziinfo(s, zi.getAsString(), r.get("replace")));
					words.add(word);
				}
				JsonObject info = new JsonObject();
				info.addProperty("paystate", paystate(s, r));
				info.add("word", words);
				return Reply.signed(info);
			}
		});
		s.on("url_klxz_CourseWordMp3Info", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject lesson = s.find("lessons", "coursecode", r.get("coursecode"));
				if (lesson == null) {
					return Reply.code("0001", "课程不存在");
				}
				JsonArray listen = new JsonArray();
				JsonArray urls = lesson.getAsJsonArray("listen");
				for (int i = 0; i < urls.size(); i++) {
					JsonObject mp3 = new JsonObject();
					mp3.add("url", urls.get(i));
					mp3.add("zi", lesson.getAsJsonArray("words").get(i));
					listen.add(mp3);
				}
				JsonObject info = new JsonObject();
				info.addProperty("paystate", paystate(s, r));
				info.add("picture", lesson.get("picture"));
				info.add("wordlisten", listen);
				return Reply.signed(info);
			}
		});
		s.on("url_klxz_CourseReadInfo", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject lesson = s.find("lessons", "coursecode", r.get("coursecode"));
				if (lesson == null) {
					return Reply.code("0001", "课程不存在");
				}
				JsonObject info = new JsonObject();
				info.addProperty("paystate", paystate(s, r));
				info.add("coursecode", lesson.get("coursecode"));
				for (String mode : new String[]{"qwyd", "qwfd", "qwgd"}) {
					info.add(mode, lesson.get(mode));
				}
				return Reply.signed(info);
			}
		});
		s.on("url_klxz_Calligraphy", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject info = new JsonObject();
				info.addProperty("paystate", paystate(s, r));
				for (String kind : new String[]{"yb", "mb"}) {
					JsonArray rows = new JsonArray();
					for (JsonElement e : s.table("calligraphy")) {
						JsonObject c = e.getAsJsonObject();
						if (kind.equals(str(c, "kind")) && ofBook(c, r.get("grade"), r.get("level"))) {
							JsonObject row = new JsonObject();
							row.add("number", c.get("number"));
							row.add("title", c.get("title"));
							row.add("jieinfo", c.get("jieinfo"));
							rows.add(row);
						}
					}
					info.add("calligraphy" + kind, rows);
				}
				return Reply.signed(info);
			}
		});
		s.on("url_klxz_CoursePoem", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.table("poems")) {
					JsonObject p = e.getAsJsonObject();
					if (ofBook(p, r.get("grade"), r.get("level"))) {
						JsonObject row = new JsonObject();
						for (String key : new String[]{"title", "imgurl", "verse"}) {
							row.add(key, p.get(key));
						}
						rows.add(row);
					}
				}
				JsonObject info = new JsonObject();
				info.addProperty("paystate", paystate(s, r));
				info.add("poem", rows);
				return Reply.signed(info);
			}
		});
		s.on("url_klxz_WritePosture", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject info = new JsonObject();
				info.add("writing", s.table("postures"));
				return Reply.info(info);
			}
		});
		s.on("alyunPlayer", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject info = new JsonObject();
				info.addProperty("accessKeyId", "STS.stub-access-key");
				info.addProperty("accessKeySecret", Reply.md5("secret" + r.get("vid")));
				info.addProperty("securityToken", Reply.md5(r.get("vid") + System.nanoTime()));
				return Reply.info(info);
			}
		});
		s.on("url_klxz_swjz", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("characters", "zi", r.get("zi"));
				if (c == null) {
					return Reply.code("0001", "暂无该字的说文解字");
				}
				String base = "/attachment/swjz/" + str(c, "code");
				JsonObject info = new JsonObject();
				info.add("pinyin", c.get("pinyin"));
				info.add("explain", c.get("explain"));
				for (String style : new String[]{"big", "zhuan", "li", "kai", "xing", "cao"}) {
					info.addProperty(style + "picurl", base + "_" + style + ".jpg");
				}
				info.addProperty("listen", base + ".mp3");
				return Reply.info(info);
			}
		});
		s.on("url_klxz_wordList", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject wordlist = new JsonObject();
				for (char letter = 'A'; letter <= 'Z'; letter++) {
					wordlist.add(String.valueOf(letter), new JsonArray());
				}
				boolean allBooks = "0".equals(r.get("grade"));
				for (JsonObject lesson : lessons(s, r.get("version"), allBooks ? null : r.get("grade"),
						allBooks ? null : r.get("level"))) {
					for (JsonElement zi : lesson.getAsJsonArray("words")) {
						JsonObject c = s.find("characters", "zi", zi.getAsString());
						String initial = Normalizer.normalize(str(c, "pinyin"), Normalizer.Form.NFD).substring(0, 1).toUpperCase();
						JsonArray group = wordlist.getAsJsonArray(initial);
						JsonObject word = new JsonObject();
						word.add("zi", zi);
						word.add("pinyin", c.get("pinyin"));
						if (!group.contains(word)) {
							group.add(word);
						}
					}
				}
				JsonObject info = new JsonObject();
				info.add("wordlist", wordlist);
				return Reply.info(info);
			}
		});
		s.on("url_klxz_wordInfo", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (s.find("characters", "zi", r.get("zi")) == null) {
					return Reply.code("0001", "暂无该字信息");
				}
				JsonObject info = new JsonObject();
				info.add("wordinfo", ziinfo(s, r.get("zi"), "rj"));
				return Reply.info(info);
			}
		});
		s.on("url_klxz_workbookpic", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.info(s.store.getAsJsonObject("workbooks"));
			}
		});
		s.on("url_klxz_submitorder", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return submitWorkbookOrder(s, r);
			}
		});
		s.on("/guoguo/rest/mobileklxz/submitcourseorder", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return submitCourseOrder(s, r);
			}
		});
		s.on("url_order_list_klxz", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject info = new JsonObject();
				info.add("myorder", orders(s, "klxz", r.get("userId"), r.get("state")));
				return Reply.info(info);
			}
		});
		s.on("url_order_myorderwork", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject info = new JsonObject();
				info.add("productlist", orders(s, "xiziben", r.get("userId"), r.get("state")));
				return Reply.info(info);
			}
		});
		s.on("url_order_cancel_klxz", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return cancel(s, "klxz", r.get("orderid"));
			}
		});
		s.on("url_order_cancel_klxz_xiziben", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return cancel(s, "xiziben", r.get("orderid"));
			}
		});
		s.on("/guoguo/rest/paynotify", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String type = r.get("type");
				JsonObject order = null;
				for (JsonElement e : s.table("orders")) {
					JsonObject o = e.getAsJsonObject();
					String number = "device".equals(type) ? str(o, "eoNo") : str(o, "orderid");
					String wanted = "device".equals(type) ? r.get("orderNumber") : r.get("orderid");
					if (type.equals(str(o, "type")) && !wanted.isEmpty() && wanted.equals(number)) {
						order = o;
					}
				}
				if (order == null) {
					// a non-200 answer: the provider keeps the payment unconfirmed
					throw new IllegalArgumentException("paynotify: no " + type + " order " + r.get("orderid") + r.get("orderNumber"));
				}
				if ("device".equals(type)) {
					order.addProperty("eoStatus", "2");
					order.addProperty("eoStatusName", "待发货");
				} else {
					order.addProperty("paystate", "0");
					order.addProperty("payTime", now());
					if ("xiziben".equals(type)) {
						order.addProperty("logisticsinfo", "已付款，等待发货");
					}
				}
				return Reply.code("200", "success");
			}
		});
	}

	/** The lessons of a textbook (version, grade, level; a null grade and level: every book of the version). */
	static java.util.List<JsonObject> lessons(StubServer s, String version, String grade, String level) {
		java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : s.table("lessons")) {
			JsonObject lesson = e.getAsJsonObject();
			if (version.equals(str(lesson, "version")) && (grade == null || ofBook(lesson, grade, level))) {
				out.add(lesson);
			}
		}
		return out;
	}

	static boolean ofBook(JsonObject row, String grade, String level) {
		return grade.equals(str(row, "grade")) && level.equals(str(row, "level"));
	}

	/** "0" when the user holds a paid order for the book (grade, level) of the request, else "1". */
	static String paystate(StubServer s, StubServer.Request r) {
		JsonObject book = new JsonObject();
		book.addProperty("grade", r.get("grade"));
		book.addProperty("level", r.get("level"));
		return !r.get("userId").isEmpty() && StartApi.paid(s, r.get("userId"), book) ? "0" : "1";
	}

	/** A character's writing video and the edition's character set it belongs to. */
	static JsonObject ziinfo(StubServer s, String zi, String replace) {
		JsonObject c = s.find("characters", "zi", zi);
		JsonObject info = new JsonObject();
		info.addProperty("replace", replace);
		info.addProperty("vid", c == null ? "" : str(c, "vid"));
		info.addProperty("pinyin", c == null ? "" : str(c, "pinyin"));
		return info;
	}

	/** The pay prompt's course order: the user's unpaid order for the book, else a new unpaid one. */
	static JsonObject submitCourseOrder(StubServer s, StubServer.Request r) {
		String userId = r.get("userId");
		if (s.find("users", "userid", userId) == null) {
			return Reply.code("0002", "请先登录");
		}
		JsonObject book = null;
		for (JsonElement e : s.table("books")) {
			if (ofBook(e.getAsJsonObject(), r.get("grade"), r.get("level"))) {
				book = e.getAsJsonObject();
			}
		}
		if (book == null) {
			return Reply.code("0001", "该课程不存在");
		}
		if (StartApi.paid(s, userId, book)) {
			return Reply.code("0003", "该课程已购买");
		}
		JsonObject order = null;
		for (JsonElement e : s.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			if ("klxz".equals(str(o, "type")) && userId.equals(str(o, "userId")) && ofBook(o, str(book, "grade"), str(book, "level"))
					&& "1".equals(str(o, "paystate"))) {
				order = o;
			}
		}
		if (order == null) {
			order = new JsonObject();
			order.addProperty("type", "klxz");
			order.addProperty("orderid", orderNumber(s, "KL"));
			order.addProperty("userId", userId);
			order.add("grade", book.get("grade"));
			order.add("level", book.get("level"));
			order.addProperty("paystate", "1");
			order.addProperty("productname", "快乐写字·" + str(book, "name"));
			order.add("price", book.get("price"));
			order.addProperty("number", "1");
			order.addProperty("picurl", "/attachment/book/" + str(book, "grade") + "_" + str(book, "level") + ".jpg");
			order.addProperty("describe", GRADES[Integer.parseInt(str(book, "grade"))] + "年级" + ("1".equals(str(book, "level")) ? "上" : "下")
					+ "册全部课程（同步课堂、综合练习、写字小能手）");
			order.addProperty("createTime", now());
			s.table("orders").add(order);
		}
		JsonObject info = new JsonObject();
		for (String key : new String[]{"orderid", "price", "productname", "describe", "grade", "level"}) {
			info.add(key, order.get(key));
		}
		return Reply.info(info);
	}

	/** An exercise-book order from "gradelevel:count,..." at the catalogue's price; postage is waived above its threshold. */
	static JsonObject submitWorkbookOrder(StubServer s, StubServer.Request r) {
		if (s.find("users", "userid", r.get("userId")) == null) {
			return Reply.code("0002", "请先登录");
		}
		JsonObject catalogue = s.store.getAsJsonObject("workbooks");
		StringBuilder content = new StringBuilder();
		String imgurl = "";
		int count = 0;
		for (String item : r.get("content").split(",")) {
			String[] pair = item.split(":");
			JsonObject book = null;
			for (JsonElement e : catalogue.getAsJsonArray("workbooklist")) {
				if (pair[0].equals(str(e.getAsJsonObject(), "gradelevel"))) {
					book = e.getAsJsonObject();
				}
			}
			int n = pair.length == 2 ? Integer.parseInt(pair[1].trim()) : 0;
			if (book == null || n <= 0) {
				return Reply.code("0001", "请选择习字本");
			}
			content.append(content.length() > 0 ? "，" : "").append(str(book, "name")).append("×").append(n);
			imgurl = imgurl.isEmpty() ? str(book, "imgurl") : imgurl;
			count += n;
		}
		double price = Double.parseDouble(str(catalogue, "price"));
		double postage = count > Integer.parseInt(str(catalogue, "number")) ? 0 : Double.parseDouble(str(catalogue, "postage"));
		JsonObject order = new JsonObject();
		order.addProperty("type", "xiziben");
		order.addProperty("orderid", orderNumber(s, "XZ"));
		order.addProperty("userId", r.get("userId"));
		order.addProperty("paystate", "1");
		order.addProperty("content", content.toString());
		order.addProperty("number", String.valueOf(count));
		order.addProperty("price", money(price));
		order.addProperty("postage", money(postage));
		order.addProperty("allmoney", money(count * price + postage));
		order.addProperty("imgurl", imgurl);
		order.addProperty("userinfo", r.get("username") + " " + r.get("phone") + " " + r.get("province") + r.get("city")
				+ r.get("district") + r.get("address"));
		order.addProperty("logisticsinfo", "");
		order.addProperty("createTime", now());
		s.table("orders").add(order);
		JsonObject info = new JsonObject();
		for (String key : new String[]{"orderid", "allmoney", "content", "number", "userinfo", "price", "postage"}) {
			info.add(key, order.get(key));
		}
		return Reply.info(info);
	}

	/** The user's orders of the type, newest first; state "1" unpaid, "2" paid, otherwise all. */
	static JsonArray orders(StubServer s, String type, String userId, String state) {
		JsonArray rows = new JsonArray();
		JsonArray all = s.table("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (type.equals(str(o, "type")) && userId.equals(str(o, "userId"))
					&& ("1".equals(state) ? "1".equals(str(o, "paystate")) : !"2".equals(state) || "0".equals(str(o, "paystate")))) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** Cancels (removes) an unpaid order of the type. */
	static JsonObject cancel(StubServer s, String type, String orderid) {
		Iterator<JsonElement> it = s.table("orders").iterator();
		while (it.hasNext()) {
			JsonObject o = it.next().getAsJsonObject();
			if (type.equals(str(o, "type")) && orderid.equals(str(o, "orderid"))) {
				if (!"1".equals(str(o, "paystate"))) {
					return Reply.code("0001", "订单已付款，不能取消");
				}
				it.remove();
				return Reply.code("200", "订单已取消");
			}
		}
		return Reply.code("0001", "订单不存在");
	}

	static String orderNumber(StubServer s, String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + s.newId();
	}

	static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
