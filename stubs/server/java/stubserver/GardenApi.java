/*
 * The backend replacement: the class garden. A class's notices, class style, teacher style, honours,
 * student sections, timetable and picture sets; members who teach (or entrusted parents) publish
 * picture sets of up to six photos, anyone likes them once, and a set can be deleted.
 *
 * Tables (seed.json):
 * - news: the class's items are rows of the shared news table (so the detail page newsContentPTDC
 *   shows them) with the extra fields classId, deployId (publisher's user id, picture sets only) and
 *   imgType (0 article, 1 picture set), type (notices: "1" 通知, "2" 作业); reqCode is the section (ClassNotice, ClassStyle, ClassHonors,
 *   ClassTeacherStyle, ClassStudentStyle, ClassStudentHonorRoll, ... and their "TR" twins)
 * - pictures {cId, imgUrl, summary}: the pictures of any item, whatever its kind
 * - enjoys {cId, userId}: one like per user and item
 * - classProfiles {classId, slogan, target, convention, schedule (timetable image path)}
 * Memberships and classes are the class area's tables (ClassApi).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GardenApi {
	private static final String[] MONTHS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

	public static void register(final StubServer s) {
		s.on("url_my_class_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.table("memberships")) {
					JsonObject m = e.getAsJsonObject();
					JsonObject c = s.find("classes", "id", str(m, "classId"));
					if (c != null && str(m, "userId").equals(r.get("userId")) && "1".equals(str(m, "status"))) {
						JsonObject row = new JsonObject();
						row.addProperty("id", str(c, "id"));
						row.addProperty("name", ClassApi.fullName(s, c));
						row.addProperty("classRole", str(m, "role"));
						row.addProperty("classType", str(c, "classType"));
						rows.add(row);
					}
				}
				return Reply.ok(rows);
			}
		});
		s.on("url_classgarden_class", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject o = Reply.code("0000", "成功");
				List<JsonObject> notices = items(s, r.get("classId"), "ClassNotice");
				if (!notices.isEmpty()) {
					o.addProperty("id", str(notices.get(0), "id"));
					o.addProperty("noticeclass", str(notices.get(0), "title"));
					o.addProperty("noticetime", str(notices.get(0), "deployTime"));
				}
				return o;
			}
		});
		StubServer.Handler notices = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject n : items(s, r.get("classId"), "ClassNotice", "ClassNoticeTR")) {
					JsonObject row = new JsonObject();
					row.addProperty("id", str(n, "id"));
					row.addProperty("title", ("2".equals(str(n, "type")) ? "【作业】" : "【通知】") + str(n, "title"));
					row.addProperty("deployTimeStr", str(n, "deployTime"));
					row.addProperty("status", "1");
					rows.add(row);
				}
				return Reply.ok(rows);
			}
		};
		s.on("url_noticeofclasslist", notices);
		s.on("url_tr_noticeofclasslist", notices);
		StubServer.Handler canDeploy = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String role = role(s, r.get("userId"), r.get("classId"));
				return Reply.ok(new com.google.gson.JsonPrimitive(role.endsWith("teacher") ? "1" : "0"));
			}
		};
		s.on("url_classgarden_notice_candeploy", canDeploy);
		s.on("url_tr_classgarden_notice_candeploy", canDeploy);
		StubServer.Handler garden = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String classId = r.get("classId");
				JsonArray rows = new JsonArray();
				for (String section : new String[]{"ClassStyle", "ClassHonors", "ClassTeacherStyle"}) {
					for (JsonObject item : items(s, classId, section, section + "TR")) {
						JsonObject row = new JsonObject();
						row.addProperty("id", str(item, "id"));
						row.addProperty("roleCode", section);
						row.addProperty("title", str(item, "title"));
						row.addProperty("coverImg", str(item, "coverImg"));
						row.addProperty("deployTime", str(item, "deployTime"));
						row.addProperty("imgType", imgType(item));
						row.addProperty("name", ClassApi.nameOf(s.find("users", "userid", str(item, "deployId"))));
						if (!str(item, "deployId").isEmpty()) {
							row.addProperty("deployId", str(item, "deployId"));
						}
						rows.add(row);
					}
				}
				JsonObject profile = s.find("classProfiles", "classId", classId);
				if (profile != null && !str(profile, "schedule").isEmpty()) {
					JsonObject row = new JsonObject();
					row.addProperty("id", classId);
					row.addProperty("roleCode", "ClassSchedule");
					row.addProperty("title", "课程表");
					row.addProperty("coverImg", str(profile, "schedule"));
					row.addProperty("imgType", 0);
					rows.add(row);
				}
				return Reply.ok(rows);
			}
		};
		s.on("url_class_garden", garden);
		s.on("url_tr_class_garden", garden);
		s.on("url_class_style", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("classId"), "ClassStyle")) {
					rows.add(brief(item));
				}
				return Reply.page(rows, r, 1000);
			}
		});
		s.on("url_class_stylelist", feed(s, "ClassStyle"));
		s.on("url_tr_class_stylelist", feed(s, "ClassStyleTR"));
		s.on("url_mobilecms_classshonorslist", feed(s, "ClassHonors"));
		s.on("url_tr_mobilecms_classshonorslist", feed(s, "ClassHonorsTR"));
		StubServer.Handler pictures = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.table("pictures")) {
					JsonObject p = e.getAsJsonObject();
					if (str(p, "cId").equals(r.get("cId"))) {
						JsonObject row = new JsonObject();
						row.addProperty("summary", str(p, "summary"));
						row.addProperty("imgUrl", str(p, "imgUrl"));
						rows.add(row);
					}
				}
				JsonObject o = Reply.ok(rows);
				if (rows.size() == 0) {
					o.addProperty("msg", "无图集");
				}
				return o;
			}
		};
		s.on("url_get_piclist", pictures);
		s.on("url_mobilecms_piclist", pictures);
		s.on("url_tr_mobilecms_piclist", pictures);
		s.on("/guoguo/rest/mobilecms/org/piclist", pictures);
		StubServer.Handler enjoy = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (s.find("news", "id", r.get("cId")) == null) {
					return Reply.code("0001", "内容不存在");
				}
				for (JsonElement e : s.table("enjoys")) {
					JsonObject like = e.getAsJsonObject();
					if (str(like, "cId").equals(r.get("cId")) && str(like, "userId").equals(r.get("userId"))) {
						return Reply.code("0002", "您已经点过赞");
					}
				}
				JsonObject like = new JsonObject();
				like.addProperty("cId", r.get("cId"));
				like.addProperty("userId", r.get("userId"));
				s.table("enjoys").add(like);
				return Reply.code("0000", "点赞成功");
			}
		};
		s.on("url_mobilecms_enjoyContent", enjoy);
		s.on("url_tr_mobilecms_enjoyContent", enjoy);
		StubServer.Handler schedule = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String classId = r.get("classId");
				if (!"headteacher".equals(role(s, r.get("userId"), classId))) {
					return Reply.code("0001", "只有班主任可以上传课程表");
				}
				if (!r.uploads.containsKey("photo")) {
					return Reply.code("0002", "请选择图片");
				}
				JsonObject profile = s.find("classProfiles", "classId", classId);
				if (profile == null) {
					profile = new JsonObject();
					profile.addProperty("classId", classId);
					s.table("classProfiles").add(profile);
				}
				String path = r.uploads.get("photo").substring(1);
				profile.addProperty("schedule", path);
				JsonObject o = Reply.code("0000", "上传成功");
				o.addProperty("url", path);
				return o;
			}
		};
		s.on("url_mobilecms_upClassSchedule", schedule);
		s.on("url_tr_mobilecms_upClassSchedule", schedule);
		StubServer.Handler publish = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String classId = r.get("classId");
				String role = role(s, r.get("userId"), classId);
				if (role.isEmpty() || "parent".equals(role)) {
					return Reply.code("0001", "您没有发布权限");
				}
				int size = r.getInt("imgSize", 0);
				List<String> photos = new ArrayList<String>();
				for (int i = 1; i <= size; i++) {
					if (r.uploads.containsKey("photo" + i)) {
						photos.add(r.uploads.get("photo" + i).substring(1));
					}
				}
				if (size > 6 || photos.size() > 6) {
					return Reply.code("0002", "最多上传六张图片");
				}
				String content = r.get("content").trim();
				if (content.isEmpty() || photos.isEmpty()) {
					return Reply.code("0003", "图片或描述不能为空!");
				}
				String reqCode = r.get("reqCode").isEmpty() ? "ClassStyle" : r.get("reqCode");
				StringBuilder html = new StringBuilder("<p>" + content + "</p>");
				JsonObject item = new JsonObject();
				item.addProperty("id", s.newId());
				for (String photo : photos) {
					html.append("<p><img src=\"http://download.edu-platform.example/").append(photo).append("\"/></p>");
					JsonObject picture = new JsonObject();
					picture.addProperty("cId", str(item, "id"));
					picture.addProperty("imgUrl", photo);
					picture.addProperty("summary", content);
					s.table("pictures").add(picture);
				}
				item.addProperty("title", content);
				item.addProperty("summary", content);
				item.addProperty("deployTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				item.addProperty("coverImg", photos.get(0));
				item.addProperty("reqCode", reqCode);
				item.addProperty("siteId", "1");
				item.addProperty("content", html.toString());
				item.addProperty("classId", classId);
				item.addProperty("deployId", r.get("userId"));
				item.addProperty("imgType", 1);
				item.addProperty("isSync", "true".equals(r.get("isSync")) ? "1" : "0");
				s.table("news").add(item);
				return Reply.code("0000", "发布成功");
			}
		};
		s.on("url_get_upmoreimg", publish);
		s.on("url_tr_get_upmoreimg", publish);
		StubServer.Handler delete = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject item = s.find("news", "id", r.get("cId"));
				if (item == null || str(item, "classId").isEmpty()) {
					return Reply.code("0001", "图集不存在");
				}
				s.table("news").remove(item);
				removeAll(s.table("pictures"), "cId", r.get("cId"));
				removeAll(s.table("enjoys"), "cId", r.get("cId"));
				return Reply.code("0000", "删除成功");
			}
		};
		s.on("url_del_delpiclist", delete);
		s.on("url_tr_del_delpiclist", delete);
		StubServer.Handler sectionList = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("classId"), r.get("reqCode"))) {
					JsonObject row = brief(item);
					row.addProperty("summary", str(item, "summary"));
					row.addProperty("deployTime", str(item, "deployTime"));
					rows.add(row);
				}
				return Reply.page(rows, r, 15);
			}
		};
		s.on("/guoguo/rest/mobilecms/classnewslist", sectionList);
		s.on("/guoguo/rest/mobilecms/org/classnewslist", sectionList);
		s.on("/guoguo/rest/mobilecms/classstyle", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject o = Reply.code("0000", "成功");
				JsonObject profile = s.find("classProfiles", "classId", r.get("classId"));
				List<JsonObject> notices = items(s, r.get("classId"), "ClassNotice");
				o.addProperty("notice", notices.isEmpty() ? "" : str(notices.get(0), "title"));
				for (String key : new String[]{"slogan", "target", "convention", "schedule"}) {
					o.addProperty(key, str(profile, key));
				}
				return o;
			}
		});
	}

	/** A picture feed (class style or honours) in the shape of ResultClassStyleList, with likes counted. */
	private static StubServer.Handler feed(final StubServer s, final String reqCode) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("classId"), reqCode)) {
					JsonObject row = brief(item);
					String time = str(item, "deployTime");
					row.addProperty("deployTime", time.length() >= 10 ? time.substring(0, 10) : time);
					row.addProperty("timeMonth", time.length() >= 7 ? MONTHS[Integer.parseInt(time.substring(5, 7)) - 1] : "");
					row.addProperty("deployer", ClassApi.nameOf(s.find("users", "userid", str(item, "deployId"))));
					row.addProperty("picSize", String.valueOf(count(s.table("pictures"), str(item, "id"))));
					row.addProperty("imgType", imgType(item));
					row.addProperty("enjoyCount", count(s.table("enjoys"), str(item, "id")));
					row.addProperty("isEnjoyed", false);
					row.addProperty("deployId", str(item, "deployId").isEmpty() ? "0" : str(item, "deployId"));
					rows.add(row);
				}
				JsonObject o = Reply.page(rows, r, 20);
				o.addProperty("totalpage", Math.max(1, o.get("totalpage").getAsInt()));
				return o;
			}
		};
	}

	/** The class's items of the sections, newest first. */
	static List<JsonObject> items(StubServer s, String classId, String... reqCodes) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("news")) {
			JsonObject item = e.getAsJsonObject();
			for (String reqCode : reqCodes) {
				if (!classId.isEmpty() && classId.equals(str(item, "classId")) && reqCode.equals(str(item, "reqCode"))) {
					out.add(item);
				}
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "deployTime").compareTo(str(a, "deployTime"));
			}
		});
		return out;
	}

	private static JsonObject brief(JsonObject item) {
		JsonObject row = new JsonObject();
		row.addProperty("id", str(item, "id"));
		row.addProperty("title", str(item, "title"));
		row.addProperty("coverImg", str(item, "coverImg"));
		return row;
	}

	private static int imgType(JsonObject item) {
		return str(item, "imgType").isEmpty() ? 0 : item.get("imgType").getAsInt();
	}

	/** The user's joined role in the class ("" when not a member). */
	static String role(StubServer s, String userId, String classId) {
		for (JsonElement e : s.table("memberships")) {
			JsonObject m = e.getAsJsonObject();
			if (str(m, "userId").equals(userId) && str(m, "classId").equals(classId) && "1".equals(str(m, "status"))) {
				return str(m, "role");
			}
		}
		return "";
	}

	private static int count(JsonArray table, String cId) {
		int n = 0;
		for (JsonElement e : table) {
			if (str(e.getAsJsonObject(), "cId").equals(cId)) {
				n++;
			}
		}
		return n;
	}

	private static void removeAll(JsonArray table, String field, String value) {
		for (int i = table.size() - 1; i >= 0; i--) {
			if (str(table.get(i).getAsJsonObject(), field).equals(value)) {
				table.remove(i);
			}
		}
	}

	private static String str(JsonObject o, String key) {
		return ClassApi.str(o, key);
	}
}
