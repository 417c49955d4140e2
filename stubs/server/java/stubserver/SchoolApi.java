/*
 * The backend replacement (stubs/server): schools and training institutions, the school window and its
 * CMS columns, questionnaires and votes, regional education.
 * Content items are rows of the shared "news" table (siteId = school id, roleCode, classifyId, imgType);
 * picture sets are rows of "pictures" by cId.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SchoolApi {
	private static final List<String> WINDOW = Arrays.asList("PicSilider", "RecentNews", "NewsOfSchool",
			"ViewOfSchool", "SchoolHonors", "TeacherShow");
	private static final List<String> WINDOW_TR = Arrays.asList("PicSiliderTR", "RecentNewsTR", "SpecialCoursTR",
			"ViewOfSchoolTR", "SchoolHonorsTR", "TeacherShowTR");
	private static final String[] MONTHS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

	public static void register(final StubServer s) {
		s.on("/guoguo/rest/mobileuser/schindex", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				for (JsonObject school : schools(s, false)) {
					if (inRegion(school, r.get("regionId"))) {
						return Reply.ok(idName(school));
					}
				}
				return Reply.ok(new JsonObject());
			}
		});
		s.on("/guoguo/rest/mobileuser/schlist", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject school : userSchools(s, r.get("userId"), false)) {
					rows.add(idName(school));
				}
				return rows.size() == 0 ? Reply.code("0001", "您还没有关联学校") : Reply.ok(rows);
			}
		});
		s.on("/guoguo/rest/mobileuser/schlistbyname", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(byName(s, r, false), r, 15);
			}
		});
		s.on("/guoguo/rest/mobilecms/org/regionSchool", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(byName(s, r, true), r, 15);
			}
		});
		s.on("/guoguo/rest/mobileforum/org/mySchool", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject org : userSchools(s, r.get("userId"), true)) {
					rows.add(idName(org));
				}
				for (JsonObject org : followed(s, r.get("userId"))) {
					if (!rows.contains(idName(org))) {
						rows.add(idName(org));
					}
				}
				return Reply.ok(rows);
			}
		});

		// the school window, its "more" lists and CMS columns
		s.on("url_campus_window", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject school = s.find("schools", "id", r.get("schId"));
				if (school == null) {
					return Reply.code("0001", "学校不存在");
				}
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("schId"), "", "")) {
					if (WINDOW.contains(str(item, "roleCode")) && count(rows, str(item, "roleCode")) < 4) {
						rows.add(listItem(item));
					}
				}
				JsonObject touch = new JsonObject();
				touch.addProperty("id", str(school, "id"));
				touch.addProperty("roleCode", "TouchUs");
				touch.addProperty("classifyId", "");
				touch.addProperty("coverImg", str(school, "phone"));
				touch.addProperty("title", str(school, "address"));
				rows.add(touch);
				return Reply.ok(rows);
			}
		});
		s.on("url_tr_school_detial", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject org = s.find("schools", "id", r.get("schId"));
				if (org == null || !org.get("isTrainSchool").getAsBoolean()) {
					return Reply.code("0001", "机构不存在");
				}
				JsonObject result = new JsonObject();
				for (JsonObject item : items(s, r.get("schId"), "", "")) {
					String code = str(item, "roleCode");
					if (WINDOW_TR.contains(code)) {
						if (!result.has(code)) {
							result.add(code, new JsonArray());
						}
						if (result.getAsJsonArray(code).size() < 4) {
							JsonObject o = listItem(item);
							o.addProperty("deployTime", millis(str(item, "deployTime")));
							result.getAsJsonArray(code).add(o);
						}
					}
				}
				JsonObject touch = new JsonObject();
				touch.addProperty("schoolTel", str(org, "phone"));
				touch.addProperty("address", str(org, "address"));
				touch.addProperty("name", str(org, "name"));
				result.add("TouchUsTR", touch);
				return Reply.ok(result);
			}
		});
		StubServer.Handler column = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("siteId"), r.get("classifyId"), r.get("reqCode"))) {
					rows.add(listItem(item));
				}
				return Reply.page(rows, r, 15);
			}
		};
		s.on("url_campus_list", column);
		s.on("url_tr_school_list", column);
		StubServer.Handler news = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("siteId"), r.get("classifyId"), "")) {
					rows.add(listItem(item));
				}
				return Reply.page(rows, r, 15);
			}
		};
		s.on("/guoguo/rest/mobilecms/newslist", news);
		s.on("/guoguo/rest/mobilecms/org/newslist", news);
		s.on("url_school_viewofschoollist", styleList(s, "ViewOfSchool"));
		s.on("url_tr_school_viewofrimschoollist", styleList(s, "ViewOfSchoolTR"));
		s.on("/guoguo/rest/mobilecms/org/piclist", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.table("pictures")) {
					if (str(e.getAsJsonObject(), "cId").equals(r.get("cId"))) {
						JsonObject p = new JsonObject();
						p.addProperty("summary", str(e.getAsJsonObject(), "summary"));
						p.addProperty("imgUrl", str(e.getAsJsonObject(), "imgUrl"));
						rows.add(p);
					}
				}
				return Reply.ok(rows);
			}
		});
		s.on("url_tr_rimschool_webview", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject item = s.find("news", "id", r.get("cId"));
				return item == null ? html("内容不存在", "<p>内容不存在或已删除。</p>")
						: html(str(item, "title"), str(item, "content"));
			}
		});
		s.on("/guoguo/rest/mobilecms/schweblist", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (s.find("schools", "id", r.get("schid")) == null) {
					return Reply.code("0001", "学校不存在");
				}
				JsonArray groups = new JsonArray();
				for (JsonElement e : s.table("cmsColumns")) {
					JsonObject c = e.getAsJsonObject();
					if (str(c, "parentId").isEmpty()) {
						JsonObject group = column(c);
						JsonArray children = new JsonArray();
						for (JsonElement k : s.table("cmsColumns")) {
							if (str(k.getAsJsonObject(), "parentId").equals(str(c, "classifyId"))) {
								children.add(column(k.getAsJsonObject()));
							}
						}
						group.add("cmsChildren", children);
						groups.add(group);
					}
				}
				return Reply.ok(groups);
			}
		});

		// questionnaires and votes
		s.on("url_mobilequest_selectDefault", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = asks(s, r.get("sourceId"), r.get("userId"), false);
				while (rows.size() > 3) {
					rows.remove(rows.size() - 1);
				}
				return Reply.ok(rows);
			}
		});
		s.on("url_mobilequest_selectList", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(asks(s, r.get("sourceId"), r.get("userId"), "true".equals(r.get("isHistory"))), r, 20);
			}
		});
		s.on("url_mobilequest_selectQuestionnaire", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject q = s.find("questionnaires", "id", r.get("baseId"));
				if (q == null) {
					return Reply.code("0001", "问卷不存在");
				}
				JsonObject o = q.deepCopy();
				o.addProperty("answerNum", String.valueOf(answered(s, str(q, "id"), r.get("userId")) ? 1 : 0));
				for (JsonElement t : o.getAsJsonArray("topicList")) {
					for (JsonElement c : t.getAsJsonObject().getAsJsonArray("choiceList")) {
						c.getAsJsonObject().addProperty("choiceNum", String.valueOf(votes(s, str(c.getAsJsonObject(), "id"))));
					}
				}
				return Reply.ok(o);
			}
		});
		s.on("url_mobilequest_submitAnswer", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject a = JsonParser.parseString(r.get("answer")).getAsJsonObject();
				String userId = str(a, "userId");
				JsonArray choices = a.getAsJsonArray("answer");
				String baseId = choices.size() == 0 ? "" : baseOfTopic(s, str(choices.get(0).getAsJsonObject(), "topicId"));
				if (s.find("users", "userid", userId) == null) {
					return Reply.code("0001", "请先登录");
				}
				if (baseId.isEmpty()) {
					return Reply.code("0001", "请至少回答一题");
				}
				if (answered(s, baseId, userId)) {
					return Reply.code("0001", "您已经提交过了");
				}
				for (JsonElement e : choices) {
					JsonObject row = e.getAsJsonObject().deepCopy();
					row.addProperty("baseId", baseId);
					row.addProperty("userId", userId);
					row.addProperty("sourceId", str(a, "sourceId"));
					s.table("answers").add(row);
				}
				return Reply.code("0000", "提交成功");
			}
		});
		s.on("/guoguo/rest/mobilequest/showPX", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				for (JsonElement e : s.table("questionnaires")) {
					for (JsonElement t : e.getAsJsonObject().getAsJsonArray("topicList")) {
						JsonObject topic = t.getAsJsonObject();
						for (JsonElement c : topic.getAsJsonArray("choiceList")) {
							if (str(c.getAsJsonObject(), "id").equals(r.get("choiceId"))) {
								return html(str(topic, "topic"), "<p>" + str(topic, "remark") + "</p><p>"
										+ str(topic, "description") + "</p><p><img src=\"http://download.edu-platform.example/"
										+ str(c.getAsJsonObject(), "img") + "\"/></p><p>票数：" + votes(s, r.get("choiceId")) + "</p>");
							}
						}
					}
				}
				return html("候选不存在", "<p>候选不存在。</p>");
			}
		});

		// regional education
		s.on("url_regional_education", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.table("regionalEducation")) {
					if (inRegion(e.getAsJsonObject(), r.get("regionId"))) {
						JsonObject o = e.getAsJsonObject().deepCopy();
						o.remove("content");
						rows.add(o);
					}
				}
				JsonObject page = Reply.page(rows, r, 10);
				JsonObject result = new JsonObject();
				result.add("pcList", StartApi.banners(s, "region"));
				result.add("educationList", page.get("result"));
				page.add("result", result);
				return page;
			}
		});
		s.on("/guoguo/rest/mobileeducation/content", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject item = s.find("regionalEducation", "id", r.get("contentId"));
				return item == null ? html("内容不存在", "<p>内容不存在或已删除。</p>")
						: html(str(item, "title"), str(item, "content"));
			}
		});

		// training institutions
		s.on("/guoguo/rest/mobileforum/org/nearby", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray regions = new JsonArray();
				for (JsonObject school : userSchools(s, r.get("userId"), false)) {
					if (!regions.contains(school.get("regionId"))) {
						regions.add(school.get("regionId"));
					}
				}
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (regions.size() == 0 && user != null) {
					regions.add(str(user, "regionid"));
				}
				return regions.size() == 0 ? Reply.code("0001", "未找到孩子所在学校") : Reply.ok(regions);
			}
		});
		s.on("/guoguo/rest/mobileforum/org/index", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject result = new JsonObject();
				result.add("recommendList", recommended(s, r.get("userId"), r.get("regionId"), ""));
				JsonArray mine = new JsonArray();
				for (JsonObject org : followed(s, r.get("userId"))) {
					mine.add(org(s, org, "1"));
				}
				result.add("schoolList", mine);
				result.add("pcList", StartApi.banners(s, "train"));
				return Reply.ok(result);
			}
		});
		s.on("/guoguo/rest/mobileforum/org/mine", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray involved = new JsonArray();
				for (JsonObject org : userSchools(s, r.get("userId"), true)) {
					if (str(org, "name").contains(r.get("schName"))) {
						involved.add(org(s, org, "1"));
					}
				}
				JsonArray mine = new JsonArray();
				for (JsonObject org : followed(s, r.get("userId"))) {
					if (str(org, "name").contains(r.get("schName"))) {
						mine.add(org(s, org, "2"));
					}
				}
				JsonObject page = Reply.page(mine, r, 15);
				JsonObject result = new JsonObject();
				result.add("involvedList", involved);
				result.add("schoolList", page.get("result"));
				page.add("result", result);
				return page;
			}
		});
		s.on("/guoguo/rest/mobileforum/org/schoolList", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(recommended(s, r.get("userId"), r.get("regionId"), r.get("schName")), r, 15);
			}
		});
		s.on("url_tr_school_doconcern", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject org = s.find("schools", "id", r.get("uId"));
				if (org == null || !org.get("isTrainSchool").getAsBoolean()) {
					return Reply.code("0001", "机构不存在");
				}
				if (s.find("users", "userid", r.get("fId")) == null) {
					return Reply.code("0001", "请先登录");
				}
				JsonObject follow = follow(s, r.get("uId"), r.get("fId"));
				if ("1".equals(r.get("flag"))) {
					if (follow != null) {
						return Reply.code("0001", "您已关注该机构");
					}
					JsonObject row = new JsonObject();
					row.addProperty("orgId", r.get("uId"));
					row.addProperty("userId", r.get("fId"));
					s.table("follows").add(row);
					return Reply.code("0000", "关注成功");
				}
				if (follow == null) {
					return Reply.code("0001", "您未关注该机构");
				}
				s.table("follows").remove(follow);
				return Reply.code("0000", "已取消关注");
			}
		});
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A district is in a region when they are equal, or the region is its city ("370100" holds "370102"). */
	static boolean inRegion(JsonObject row, String regionId) {
		String id = str(row, "regionId");
		return regionId.isEmpty() || id.equals(regionId)
				|| (regionId.length() == 6 && regionId.endsWith("00") && id.startsWith(regionId.substring(0, 4)));
	}

	static List<JsonObject> schools(StubServer s, boolean train) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("schools")) {
			if (e.getAsJsonObject().get("isTrainSchool").getAsBoolean() == train) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	static JsonObject idName(JsonObject school) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(school, "id"));
		o.addProperty("name", str(school, "name"));
		return o;
	}

	static JsonArray byName(StubServer s, StubServer.Request r, boolean train) {
		JsonArray rows = new JsonArray();
		for (JsonObject school : schools(s, train)) {
			if (inRegion(school, r.get("regionId")) && str(school, "name").contains(r.get("searchName"))) {
				rows.add(idName(school));
			}
		}
		return rows;
	}

	/** The schools (or institutions) a user is linked to: a teacher's school, then the classes joined. */
	static List<JsonObject> userSchools(StubServer s, String userId, boolean train) {
		List<String> ids = new ArrayList<String>();
		JsonObject user = s.find("users", "userid", userId);
		if (user == null) {
			return new ArrayList<JsonObject>();
		}
		if (!str(user, "teacherschid").isEmpty()) {
			ids.add(str(user, "teacherschid"));
		}
		for (JsonElement e : s.table("memberships")) {
			JsonObject m = e.getAsJsonObject();
			JsonObject c = s.find("classes", "id", str(m, "classId"));
			if (str(m, "userId").equals(userId) && "1".equals(str(m, "status")) && c != null
					&& !ids.contains(str(c, "schoolId"))) {
				ids.add(str(c, "schoolId"));
			}
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject school = s.find("schools", "id", id);
			if (school != null && school.get("isTrainSchool").getAsBoolean() == train) {
				out.add(school);
			}
		}
		return out;
	}

	/** A site's content rows, newest first; an empty classifyId or roleCode matches all. */
	static List<JsonObject> items(StubServer s, String siteId, String classifyId, String roleCode) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("news")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "siteId").equals(siteId) && o.has("roleCode")
					&& (classifyId.isEmpty() || str(o, "classifyId").equals(classifyId))
					&& (roleCode.isEmpty() || str(o, "roleCode").equals(roleCode))) {
				out.add(o);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "deployTime").compareTo(str(a, "deployTime"));
			}
		});
		return out;
	}

	static JsonObject listItem(JsonObject item) {
		JsonObject o = new JsonObject();
		for (String key : new String[]{"id", "title", "roleCode", "classifyId", "coverImg", "deployTime", "summary"}) {
			o.addProperty(key, str(item, key));
		}
		o.addProperty("imgType", item.has("imgType") ? item.get("imgType").getAsInt() : 0);
		return o;
	}

	static int count(JsonArray rows, String roleCode) {
		int n = 0;
		for (JsonElement e : rows) {
			if (str(e.getAsJsonObject(), "roleCode").equals(roleCode)) {
				n++;
			}
		}
		return n;
	}

	static long millis(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
		} catch (Exception e) {
			return 0L;
		}
	}

	/** The picture feed of a site's style section (ResultClassStyleList). */
	static StubServer.Handler styleList(final StubServer s, final String roleCode) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject item : items(s, r.get("schId"), "", roleCode)) {
					JsonObject o = listItem(item);
					int pictures = 0;
					for (JsonElement p : s.table("pictures")) {
						if (str(p.getAsJsonObject(), "cId").equals(str(item, "id"))) {
							pictures++;
						}
					}
					Date day = new Date(millis(str(item, "deployTime")));
					o.addProperty("deployer", str(item, "deployer"));
					o.addProperty("timeMonth", MONTHS[Integer.parseInt(new SimpleDateFormat("M").format(day)) - 1]);
					o.addProperty("picSize", String.valueOf(pictures));
					o.addProperty("enjoyCount", item.has("enjoyCount") ? item.get("enjoyCount").getAsInt() : 0);
					o.addProperty("isEnjoyed", false);
					o.addProperty("deployId", pictures > 0 ? 1 : 0);
					rows.add(o);
				}
				JsonObject page = Reply.page(rows, r, 20);
				page.addProperty("totalpage", Integer.parseInt(page.get("totalpage").getAsString()));
				return page;
			}
		};
	}

	static JsonObject column(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("classifyId", str(c, "classifyId"));
		o.addProperty("code", str(c, "code"));
		o.addProperty("name", str(c, "name"));
		return o;
	}

	/** A site's questionnaires and votes, newest first, with isAnswer for the user. */
	static JsonArray asks(StubServer s, String sourceId, String userId, boolean history) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("questionnaires")) {
			JsonObject q = e.getAsJsonObject();
			if (str(q, "sourceId").equals(sourceId) && (str(q, "endDate").compareTo(today) < 0) == history) {
				list.add(q);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "deployDate").compareTo(str(a, "deployDate"));
			}
		});
		JsonArray rows = new JsonArray();
		for (JsonObject q : list) {
			JsonObject o = new JsonObject();
			for (String key : new String[]{"id", "name", "deployDate", "type"}) {
				o.addProperty(key, str(q, key));
			}
			o.addProperty("isAnswer", answered(s, str(q, "id"), userId) ? "1" : "0");
			rows.add(o);
		}
		return rows;
	}

	static boolean answered(StubServer s, String baseId, String userId) {
		for (JsonElement e : s.table("answers")) {
			if (str(e.getAsJsonObject(), "baseId").equals(baseId) && str(e.getAsJsonObject(), "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	static int votes(StubServer s, String choiceId) {
		int n = 0;
		for (JsonElement e : s.table("answers")) {
			if (str(e.getAsJsonObject(), "choiceId").equals(choiceId)) {
				n++;
			}
		}
		return n;
	}

	static String baseOfTopic(StubServer s, String topicId) {
		for (JsonElement e : s.table("questionnaires")) {
			for (JsonElement t : e.getAsJsonObject().getAsJsonArray("topicList")) {
				if (str(t.getAsJsonObject(), "id").equals(topicId)) {
					return str(e.getAsJsonObject(), "id");
				}
			}
		}
		return "";
	}

	static JsonObject follow(StubServer s, String orgId, String userId) {
		for (JsonElement e : s.table("follows")) {
			if (str(e.getAsJsonObject(), "orgId").equals(orgId) && str(e.getAsJsonObject(), "userId").equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static List<JsonObject> followed(StubServer s, String userId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("follows")) {
			if (str(e.getAsJsonObject(), "userId").equals(userId)) {
				JsonObject org = s.find("schools", "id", str(e.getAsJsonObject(), "orgId"));
				if (org != null) {
					out.add(org);
				}
			}
		}
		return out;
	}

	/** The region's institutions the user does not follow yet, whose name holds the search text. */
	static JsonArray recommended(StubServer s, String userId, String regionId, String name) {
		JsonArray rows = new JsonArray();
		for (JsonObject org : schools(s, true)) {
			if (inRegion(org, regionId) && str(org, "name").contains(name) && follow(s, str(org, "id"), userId) == null) {
				rows.add(org(s, org, "2"));
			}
		}
		return rows;
	}

	/** An institution row as the lists read it: id a JSON number, followers counted. */
	static JsonObject org(StubServer s, JsonObject org, String flag) {
		int followers = 0;
		for (JsonElement e : s.table("follows")) {
			if (str(e.getAsJsonObject(), "orgId").equals(str(org, "id"))) {
				followers++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", Integer.parseInt(str(org, "id")));
		o.addProperty("name", str(org, "name"));
		o.addProperty("description", str(org, "description"));
		o.addProperty("f_cnt", followers);
		o.addProperty("flag", flag);
		return o;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}
}
