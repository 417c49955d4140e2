/*
 * Stands in for the backend's teacher forum, charity and app-version services (the real backend is
 * not available). Store tables:
 * - forumTeachers {id, aName, sName (school), aPhoto, vFlag ("1" others may follow, "0" not)}
 * - forumConcerns {uId (teacher), fId (follower)}
 * - forumArticles {aId, uId, type ("1" article with cover, "2" picture set, "3" text), title, content,
 *   coverImg, deployTime}; forumPictures {aId, picUrl, summary}; forumEnjoys {id, aId, userId}
 * - forumComplaints {id, userId, uId, aId, type, reason, createTime}
 * - news rows of reqCode "LoveAid" (mutual aid; extra name, sex, age, photo, reward, regionName)
 * - helps (ClassApi's table; a help filed here also keeps its regionId); approved ones are mirrored
 *   into news (reqCode "EmergencyHelp") so the shared detail page shows them
 * - appVersions {mobiletype, vercode, versiondesc, url, isforce}
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ForumApi {
	public static void register(final StubServer s) {
		s.files.put("/apk/guoguo_1.apk", "guoguo apk 1".getBytes());
		registerForum(s);
		registerCharity(s);
		s.on("url_update_apk", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject v = s.find("appVersions", "mobiletype", r.get("mobiletype"));
				if (v == null) {
					JsonObject o = new JsonObject();
					o.addProperty("code", "404");
					o.addProperty("msg", "暂无版本信息");
					return o;
				}
				JsonObject info = new JsonObject();
				for (String key : new String[] { "vercode", "versiondesc", "url", "isforce" }) {
					info.addProperty(key, str(v, key));
				}
				return Reply.info(info);
			}
		});
	}

	private static void registerForum(final StubServer s) {
		s.on("url_teachernews_selectTeacherForum", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String me = r.get("userId");
				JsonObject mine = s.find("forumTeachers", "id", me);
				JsonObject o = new JsonObject();
				o.add("Piclist", StartApi.banners(s, "forum"));
				JsonArray recommend = teachers(s, me, "recommend", "");
				o.add("ReCommend", recommend);
				JsonObject head = mine != null ? mine : recommend.size() > 0 ? s.find("forumTeachers", "id",
						recommend.get(0).getAsJsonObject().get("id").getAsString()) : null;
				if (head != null) {
					JsonObject h = teacher(s, head);
					h.addProperty("vFlag", Integer.parseInt(str(head, "vFlag")));
					o.add("HeadMy", h);
				}
				o.addProperty("IsMy", mine != null);
				o.add("MySchool", teachers(s, me, "school", ""));
				o.add("MyConcern", teachers(s, me, "concern", ""));
				return o;
			}
		});
		s.on("url_teachernews_myattention", teacherList(s, "concern"));
		s.on("url_teachernews_listrecommend", teacherList(s, "recommend"));
		s.on("url_teachernews_listmyschool", teacherList(s, "school"));
		s.on("url_teachernews_doconcern", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject t = s.find("forumTeachers", "id", r.get("uId"));
				if (t == null) {
					return Reply.code("0001", "该名师不存在");
				}
				JsonObject c = concern(s, r.get("uId"), r.get("fId"));
				if ("0".equals(r.get("flag"))) {
					if (c != null) {
						s.table("forumConcerns").remove(c);
					}
					return Reply.code("0000", "已取消关注");
				}
				if (r.get("uId").equals(r.get("fId"))) {
					return Reply.code("0002", "不能关注自己");
				}
				if (!"1".equals(str(t, "vFlag"))) {
					return Reply.code("0003", "该名师暂不接受关注");
				}
				if (c == null) {
					c = new JsonObject();
					c.addProperty("uId", r.get("uId"));
					c.addProperty("fId", r.get("fId"));
					s.table("forumConcerns").add(c);
				}
				return Reply.code("0000", "关注成功");
			}
		});
		s.on("/guoguo/rest/mobileforum/openOrClose", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject t = s.find("forumTeachers", "id", r.get("id"));
				if (t == null) {
					return Reply.code("0001", "您还不是名师");
				}
				t.addProperty("vFlag", "1".equals(r.get("flag")) ? "0" : "1");
				return Reply.code("0000", "设置成功");
			}
		});
		s.on("/guoguo/rest/mobileforum/selectForumArticles", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject t = s.find("forumTeachers", "id", r.get("uId"));
				if (t == null) {
					return Reply.code("0001", "该名师不存在");
				}
				JsonArray rows = new JsonArray();
				List<JsonObject> list = rows(s, "forumArticles", "uId", r.get("uId"));
				for (int i = list.size() - 1; i >= 0; i--) { // newest first
					rows.add(article(s, list.get(i), r.get("loginId")));
				}
				JsonObject o = Reply.page(rows, r, 10);
				o.addProperty("totalcount", rows.size());
				if ("true".equals(r.get("isHeader"))) {
					JsonObject u = teacher(s, t);
					u.addProperty("fCnt", String.valueOf(u.get("fCnt").getAsInt()));
					o.add("outUser", u);
				}
				return o;
			}
		});
		s.on("/guoguo/rest/mobileforum/addenjoy", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (s.find("forumArticles", "aId", r.get("aId")) == null) {
					return Reply.code("0001", "文章不存在");
				}
				JsonObject e = enjoy(s, r.get("aId"), r.get("userId"));
				if ("0".equals(r.get("flag"))) {
					if (e != null) {
						return Reply.code("0002", "您已经赞过了");
					}
					e = new JsonObject();
					e.addProperty("id", s.newId());
					e.addProperty("aId", r.get("aId"));
					e.addProperty("userId", r.get("userId"));
					s.table("forumEnjoys").add(e);
					return Reply.code("0000", "点赞成功");
				}
				if (e == null) {
					return Reply.code("0003", "您还没有赞过");
				}
				s.table("forumEnjoys").remove(e);
				return Reply.code("0000", "已取消点赞");
			}
		});
		s.on("/guoguo/rest/mobileforum/selectForumPicarrListByAId", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject p : rows(s, "forumPictures", "aId", r.get("aId"))) {
					rows.add(p);
				}
				return Reply.ok(rows);
			}
		});
		s.on("/guoguo/rest/mobileforum/articledetail", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject a = s.find("forumArticles", "aId", r.get("aId"));
				if (a == null) {
					return StartApi.page("文章不存在", "<p>文章不存在或已删除。</p>");
				}
				JsonObject t = s.find("forumTeachers", "id", str(a, "uId"));
				StringBuilder body = new StringBuilder();
				body.append("<p>").append(t == null ? "" : str(t, "aName")).append(" ").append(str(a, "deployTime"))
						.append("</p>");
				if (!str(a, "coverImg").isEmpty() && !"2".equals(str(a, "type"))) {
					body.append("<p><img src=\"http://download.edu-platform.example/").append(str(a, "coverImg"))
							.append("\"/></p>");
				}
				body.append(str(a, "content"));
				for (JsonObject p : rows(s, "forumPictures", "aId", str(a, "aId"))) {
					body.append("<p><img src=\"http://download.edu-platform.example/").append(str(p, "picUrl"))
							.append("\"/><br/>").append(str(p, "summary")).append("</p>");
				}
				body.append("<p>").append(rows(s, "forumEnjoys", "aId", str(a, "aId")).size()).append("人赞过</p>");
				body.append("<p><a href=\"javascript:js2java.back('").append(str(a, "aId")).append("','")
						.append(str(a, "uId")).append("')\">返回</a></p>");
				return StartApi.page(str(a, "title"), body.toString());
			}
		});
		s.on("url_get_insertForumArticle", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (s.find("forumTeachers", "id", r.get("uId")) == null) {
					return Reply.code("0001", "该名师不存在");
				}
				if (!r.get("uId").equals(r.get("loginId"))) {
					return Reply.code("0002", "只能在自己的主页发表文章");
				}
				String content = r.get("content").trim();
				int size = r.getInt("imgSize", 0);
				List<String> photos = new ArrayList<String>();
				for (int i = 1; i <= size; i++) {
					String path = r.uploads.get("photo" + i);
					if (path != null) {
						photos.add(path.substring(1));
					}
				}
				if (content.isEmpty() && photos.isEmpty()) {
					return Reply.code("0003", "内容不能为空");
				}
				JsonObject a = new JsonObject();
				a.addProperty("aId", s.newId());
				a.addProperty("uId", r.get("uId"));
				a.addProperty("type", photos.isEmpty() ? "3" : "2");
				String title = content.isEmpty() ? "分享了" + photos.size() + "张图片" : content;
				a.addProperty("title", title.length() > 30 ? title.substring(0, 30) : title);
				a.addProperty("content", "<p>" + content + "</p>");
				a.addProperty("coverImg", photos.isEmpty() ? "" : photos.get(0));
				a.addProperty("deployTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				s.table("forumArticles").add(a);
				for (String photo : photos) {
					JsonObject p = new JsonObject();
					p.addProperty("aId", str(a, "aId"));
					p.addProperty("picUrl", photo);
					p.addProperty("summary", content);
					s.table("forumPictures").add(p);
				}
				return Reply.code("0000", "发表成功");
			}
		});
		s.on("url_del_deleteForumPicarrByAId", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject a = s.find("forumArticles", "aId", r.get("aId"));
				if (a == null) {
					return Reply.code("0001", "文章不存在或已删除");
				}
				s.table("forumArticles").remove(a);
				for (String table : new String[] { "forumPictures", "forumEnjoys" }) {
					for (JsonObject row : rows(s, table, "aId", r.get("aId"))) {
						s.table(table).remove(row);
					}
				}
				return Reply.code("0000", "删除成功");
			}
		});
		s.on("url_mobileforum_complaint", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject a = s.find("forumArticles", "aId", r.get("aId"));
				if (a == null) {
					return Reply.code("0001", "文章不存在或已删除");
				}
				if (r.get("userId").equals(str(a, "uId"))) {
					return Reply.code("0002", "不能举报自己的文章");
				}
				int type = r.getInt("type", 0);
				if (type < 1 || type > 6) {
					return Reply.code("0003", "请选择举报类型");
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", s.newId());
				c.addProperty("userId", r.get("userId"));
				c.addProperty("uId", str(a, "uId"));
				c.addProperty("aId", str(a, "aId"));
				c.addProperty("type", String.valueOf(type));
				c.addProperty("reason", r.get("reason"));
				c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				s.table("forumComplaints").add(c);
				return Reply.code("0000", "success");
			}
		});
	}

	private static void registerCharity(final StubServer s) {
		s.on("/guoguo/rest/mobilecms/mainnewslist", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(newest(StartApi.news(s, r.get("reqCode"))), r, 15);
			}
		});
		s.on("/guoguo/rest/mobilecms/aidlist", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(newest(StartApi.news(s, "LoveAid")), r, 15);
			}
		});
		s.on("/guoguo/rest/mobilecms/helplist", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String region = r.get("regionId").isEmpty() ? "370000" : r.get("regionId");
				String prefix = region.endsWith("0000") ? region.substring(0, 2)
						: region.endsWith("00") ? region.substring(0, 4) : region;
				JsonArray rows = new JsonArray();
				for (JsonObject h : approved(s)) {
					if (regionOf(s, h).startsWith(prefix)) {
						JsonObject o = new JsonObject();
						for (String key : new String[] { "id", "name", "sex", "photo", "lostTime", "lostPosition" }) {
							o.addProperty(key, str(h, key));
						}
						o.addProperty("age", age(str(h, "birthday")));
						rows.add(o);
					}
				}
				return Reply.page(newest(rows), r, 15);
			}
		});
		s.on("/guoguo/rest/mobilecms/listChild", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				StringBuilder body = new StringBuilder("<ul>");
				List<JsonObject> helps = approved(s);
				for (int i = helps.size() - 1; i >= 0; i--) {
					JsonObject h = helps.get(i);
					body.append("<li><a href=\"javascript:js2java.back('/rest/mobilecms/childDetail?id=")
							.append(str(h, "id")).append("')\">").append(str(h, "name")).append("，")
							.append(str(h, "lostTime")).append("走失于").append(str(h, "lostPosition"))
							.append("</a></li>");
				}
				if (helps.isEmpty()) {
					body.append("<li>暂无走失儿童信息</li>");
				}
				return StartApi.page("走失儿童", body.append("</ul>").toString());
			}
		});
		s.on("/guoguo/rest/mobilecms/childDetail", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject h = s.find("helps", "id", r.get("id"));
				if (h == null || !"1".equals(str(h, "status"))) {
					return StartApi.page("信息不存在", "<p>该信息不存在或已撤销。</p>");
				}
				return StartApi.page(str(h, "name"), helpBody(s, h));
			}
		});
		s.on("url_myhelp_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				List<JsonObject> mine = rows(s, "helps", "userId", r.get("userId"));
				for (int i = mine.size() - 1; i >= 0; i--) {
					JsonObject h = mine.get(i);
					JsonObject o = new JsonObject();
					o.addProperty("id", str(h, "id"));
					o.addProperty("name", str(h, "name"));
					o.addProperty("status", str(h, "status"));
					o.addProperty("coverImg", str(h, "photo"));
					rows.add(o);
				}
				return Reply.ok(rows);
			}
		});
		s.on("url_myhelp_deploy", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (s.find("users", "userid", r.get("userId")) == null) {
					return Reply.code("0001", "请先登录");
				}
				for (String key : new String[] { "name", "sex", "regionId", "concact", "description" }) {
					if (r.get(key).trim().isEmpty()) {
						return Reply.code("0002", "请填写完整的求助信息");
					}
				}
				String photo = r.uploads.get("photo");
				if (photo == null) {
					return Reply.code("0003", "照片不可以为空");
				}
				if (!"0".equals(r.get("classId")) && s.find("classes", "id", r.get("classId")) == null) {
					return Reply.code("0004", "班级不存在");
				}
				JsonObject h = new JsonObject();
				h.addProperty("id", s.newId());
				h.addProperty("userId", r.get("userId"));
				h.addProperty("classId", r.get("classId"));
				h.addProperty("name", r.get("name"));
				h.addProperty("sex", r.get("sex"));
				h.addProperty("birthday", r.get("birthday"));
				h.addProperty("lostTime", r.get("lostTime"));
				h.addProperty("lostPosition", r.get("lostPosition"));
				h.addProperty("regionId", r.get("regionId"));
				h.addProperty("lostRegionName", AccountApi.regionName(r.get("regionId")));
				h.addProperty("concact", r.get("concact"));
				h.addProperty("photo", photo.substring(1));
				h.addProperty("description", r.get("description"));
				h.addProperty("status", "2");
				h.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				s.table("helps").add(h);
				return Reply.code("0000", "发布成功，等待审核");
			}
		});
		s.on("url_myhelp_del", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject h = s.find("helps", "id", r.get("id"));
				if (h == null) {
					return Reply.code("0001", "求助信息不存在");
				}
				s.table("helps").remove(h);
				JsonObject mirror = s.find("news", "id", r.get("id"));
				if (mirror != null && "EmergencyHelp".equals(str(mirror, "reqCode"))) {
					s.table("news").remove(mirror);
				}
				return Reply.code("0000", "删除成功");
			}
		});
		s.on("url_help_detail", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject h = s.find("helps", "id", r.get("id"));
				if (h == null) {
					return StartApi.page("求助信息不存在", "<p>该求助信息不存在或已删除。</p>");
				}
				String status = "1".equals(str(h, "status")) ? "已通过审核" : "3".equals(str(h, "status")) ? "未通过审核" : "审核中";
				return StartApi.page(str(h, "name"), "<p>状态：" + status + "</p>" + helpBody(s, h));
			}
		});
	}

	/** A help request's details as the pages show them; the phone is a tel: link. */
	private static String helpBody(StubServer s, JsonObject h) {
		return "<p><img src=\"http://download.edu-platform.example/" + str(h, "photo") + "\"/></p><p>"
				+ str(h, "name") + "，" + ("f".equals(str(h, "sex")) ? "女" : "男") + "，" + age(str(h, "birthday"))
				+ "岁</p><p>走失时间：" + str(h, "lostTime") + "</p><p>走失地点：" + str(h, "lostRegionName")
				+ str(h, "lostPosition") + "</p><p>" + str(h, "description") + "</p><p>联系电话：<a href=\"tel:"
				+ str(h, "concact") + "\">" + str(h, "concact") + "</a></p>";
	}

	/** Approved help requests, each mirrored into news so the shared detail page shows it. */
	private static List<JsonObject> approved(StubServer s) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("helps")) {
			JsonObject h = e.getAsJsonObject();
			if (!"1".equals(str(h, "status"))) {
				continue;
			}
			out.add(h);
			if (s.find("news", "id", str(h, "id")) == null) {
				JsonObject n = new JsonObject();
				n.addProperty("id", str(h, "id"));
				n.addProperty("title", "紧急求助：" + str(h, "name"));
				n.addProperty("summary", str(h, "lostPosition"));
				n.addProperty("deployTime", str(h, "createTime"));
				n.addProperty("coverImg", str(h, "photo"));
				n.addProperty("reqCode", "EmergencyHelp");
				n.addProperty("siteId", "1");
				n.addProperty("content", helpBody(s, h));
				s.table("news").add(n);
			}
		}
		return out;
	}

	/** The region a help request was filed in, or its class's school region. */
	private static String regionOf(StubServer s, JsonObject h) {
		if (!str(h, "regionId").isEmpty()) {
			return str(h, "regionId");
		}
		JsonObject c = s.find("classes", "id", str(h, "classId"));
		JsonObject school = c == null ? null : s.find("schools", "id", str(c, "schoolId"));
		return school == null ? "" : str(school, "regionId");
	}

	private static String age(String birthday) {
		if (birthday.length() < 4) {
			return "";
		}
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4)));
	}

	private static JsonArray newest(JsonArray rows) {
		JsonArray out = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The "more" teacher lists: E0p pages of teachers, filtered by the typed name. */
	private static StubServer.Handler teacherList(final StubServer s, final String kind) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(teachers(s, r.get("id"), kind, r.get("aName").trim()), r, 15);
			}
		};
	}

	/** Teachers I follow ("concern"), teachers of my school ("school") or others to follow ("recommend"). */
	private static JsonArray teachers(StubServer s, String me, String kind, String name) {
		String school = mySchool(s, me);
		JsonArray out = new JsonArray();
		for (JsonElement e : s.table("forumTeachers")) {
			JsonObject t = e.getAsJsonObject();
			String id = str(t, "id");
			boolean followed = concern(s, id, me) != null;
			boolean keep = "concern".equals(kind) ? followed
					: "school".equals(kind) ? !id.equals(me) && str(t, "sName").equals(school)
					: !id.equals(me) && !followed;
			if (keep && str(t, "aName").contains(name)) {
				out.add(teacher(s, t));
			}
		}
		return out;
	}

	/** My school: a teacher's own school, a parent's child's class school. */
	private static String mySchool(StubServer s, String me) {
		JsonObject user = s.find("users", "userid", me);
		if (user != null && !str(user, "teacherschname").isEmpty()) {
			return str(user, "teacherschname");
		}
		for (JsonObject m : rows(s, "memberships", "userId", me)) {
			JsonObject c = s.find("classes", "id", str(m, "classId"));
			JsonObject school = c == null ? null : s.find("schools", "id", str(c, "schoolId"));
			if (school != null) {
				return str(school, "name");
			}
		}
		return "\u0000";
	}

	private static JsonObject teacher(StubServer s, JsonObject t) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Integer.parseInt(str(t, "id")));
		o.addProperty("aName", str(t, "aName"));
		o.addProperty("sName", str(t, "sName"));
		o.addProperty("fCnt", rows(s, "forumConcerns", "uId", str(t, "id")).size());
		o.addProperty("aPhoto", str(t, "aPhoto"));
		return o;
	}

	private static JsonObject article(StubServer s, JsonObject a, String loginId) {
		JsonObject o = new JsonObject();
		o.addProperty("aId", str(a, "aId"));
		o.addProperty("uId", Integer.parseInt(str(a, "uId")));
		JsonObject e = enjoy(s, str(a, "aId"), loginId);
		o.addProperty("eId", e == null ? "" : str(e, "id"));
		o.addProperty("enjoyNum", rows(s, "forumEnjoys", "aId", str(a, "aId")).size());
		o.addProperty("title", str(a, "title"));
		o.addProperty("type", Integer.parseInt(str(a, "type")));
		o.addProperty("coverImg", str(a, "coverImg"));
		o.addProperty("picarrCount", String.valueOf(rows(s, "forumPictures", "aId", str(a, "aId")).size()));
		o.addProperty("deployTime", str(a, "deployTime"));
		o.addProperty("month", String.valueOf(Integer.parseInt(str(a, "deployTime").substring(5, 7))));
		return o;
	}

	private static JsonObject concern(StubServer s, String teacher, String follower) {
		for (JsonObject c : rows(s, "forumConcerns", "uId", teacher)) {
			if (str(c, "fId").equals(follower)) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject enjoy(StubServer s, String aId, String userId) {
		for (JsonObject e : rows(s, "forumEnjoys", "aId", aId)) {
			if (str(e, "userId").equals(userId)) {
				return e;
			}
		}
		return null;
	}

	private static List<JsonObject> rows(StubServer s, String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(table)) {
			if (value.equals(str(e.getAsJsonObject(), field))) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
