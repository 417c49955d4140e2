/*
 * The backend replacement: a teacher's class management. The members of a class (add a parent by
 * phone number, add a teacher of the school, delete, entrust parents with the class garden, hand the
 * class over, disband it), the class's details and help requests, and the class notices a teacher
 * publishes (to several classes at once), pins or deletes.
 *
 * Tables (seed.json), besides ClassApi's classes, memberships, grades and helps:
 * - news: a class notice is a row of the shared news table, as GardenApi keeps the class garden's
 *   items (so the garden's notice list and newsContentPTDC show it too): reqCode ClassNotice
 *   (ClassNoticeTR in a training class), classId, deployId (publisher), title, content (HTML),
 *   summary, deployTime ("yyyy-MM-dd HH:mm:ss"), imgType 0, plus type ("1" notice, "2" homework)
 *   and top (pin order, "0" not pinned)
 * - invitations {id, classId, userId (inviting teacher), name, phone}: parents invited by a phone
 *   number that has no account yet (the SMS gateway prints the invitation)
 * A class's head teacher adds teachers, disbands or hands over the class; any joined teacher of the
 * class invites parents and publishes notices to it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TeacherClassApi {
	/** The most parents a class may entrust with its class garden. */
	static final int MAX_HEADPARENTS = 3;

	public static void register(final StubServer s) {
		StubServer.Handler members = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject m : ClassApi.rows(s, "memberships", "classId", r.get("classId"))) {
					if ("1".equals(str(m, "status"))) {
						JsonObject user = s.find("users", "userid", str(m, "userId"));
						JsonObject row = new JsonObject();
						row.addProperty("id", str(m, "userId"));
						row.addProperty("name", ClassApi.nameOf(user));
						row.addProperty("role", str(m, "role"));
						row.addProperty("coverImg", str(user, "photo"));
						rows.add(row);
					}
				}
				return Reply.page(rows, r, 15);
			}
		};
		s.on("url_teacher_member_list", members);
		s.on("url_tr_teacher_member_list", members);
		StubServer.Handler delete = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject m = ClassApi.membership(s, r.get("userId"), r.get("classId"));
				if (m == null) {
					return Reply.code("0001", "该成员不在班级中");
				}
				if ("headteacher".equals(str(m, "role"))) {
					return Reply.code("0002", "不能删除班主任");
				}
				s.table("memberships").remove(m);
				ClassApi.hasClass(s, r.get("userId"));
				return Reply.code("0000", "删除成功");
			}
		};
		s.on("url_member_delete", delete);
		s.on("url_tr_member_delete", delete);
		StubServer.Handler parentAdd = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null || !joinedTeacher(s, r.get("userId"), str(c, "id"))) {
					return Reply.code("0001", "您不是该班级的老师");
				}
				String name = r.get("name").trim();
				String phone = r.get("phoneno").trim();
				if (name.isEmpty()) {
					return Reply.code("0002", "姓名不能为空");
				}
				if (!phone.matches("1\\d{10}")) {
					return Reply.code("0003", "请输入正确的手机号");
				}
				JsonObject parent = s.find("users", "mobile", phone);
				if (parent == null) {
					JsonObject invitation = new JsonObject();
					invitation.addProperty("id", s.newId());
					invitation.addProperty("classId", str(c, "id"));
					invitation.addProperty("userId", r.get("userId"));
					invitation.addProperty("name", name);
					invitation.addProperty("phone", phone);
					s.table("invitations").add(invitation);
					System.out.println("[sms] " + phone + ": " + name + "，邀请您加入班级" + ClassApi.fullName(s, c));
					return Reply.code("0000", "已向" + phone + "发送邀请短信");
				}
				JsonObject m = ClassApi.membership(s, str(parent, "userid"), str(c, "id"));
				if (m != null && "1".equals(str(m, "status"))) {
					return Reply.code("0004", "该用户已在班级中");
				}
				if (m == null) {
					m = ClassApi.newMembership(s, str(parent, "userid"), str(c, "id"), "parent");
				}
				m.addProperty("role", "parent");
				m.addProperty("status", "1");
				ClassApi.hasClass(s, str(parent, "userid"));
				return Reply.code("0000", "已将" + name + "加入班级");
			}
		};
		s.on("url_parent_add", parentAdd);
		s.on("url_tr_parent_add", parentAdd);
		s.on("url_teacher_choice_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null) {
					return Reply.code("0001", "班级不存在");
				}
				JsonArray rows = new JsonArray();
				for (JsonObject t : teachersOf(s, str(c, "schoolId"))) {
					JsonObject m = ClassApi.membership(s, str(t, "userid"), str(c, "id"));
					String name = ClassApi.nameOf(t);
					if ((m == null || !"1".equals(str(m, "status"))) && name.contains(r.get("searchName").trim())) {
						JsonObject row = new JsonObject();
						row.addProperty("id", str(t, "userid"));
						row.addProperty("name", name);
						row.addProperty("mobile", str(t, "mobile"));
						rows.add(row);
					}
				}
				return Reply.page(rows, r, 15);
			}
		});
		StubServer.Handler teacherAdd = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null || !r.get("userId").equals(str(c, "headteacher"))) {
					return Reply.code("0001", "只有班主任可以添加教师");
				}
				JsonObject teacher = s.find("users", "userid", r.get("id"));
				if (teacher == null || !str(teacher, "rolecode").endsWith("teacher")) {
					return Reply.code("0002", "请选择教师");
				}
				String subject = r.get("subject").trim();
				if (subject.isEmpty()) {
					return Reply.code("0003", "请输入任教学科");
				}
				JsonObject m = ClassApi.membership(s, r.get("id"), str(c, "id"));
				if (m != null && "1".equals(str(m, "status"))) {
					return Reply.code("0004", "该教师已在班级中");
				}
				if (m == null) {
					m = ClassApi.newMembership(s, r.get("id"), str(c, "id"), "teacher");
				}
				m.addProperty("role", "teacher");
				m.addProperty("status", "1");
				m.addProperty("subject", subject);
				ClassApi.hasClass(s, r.get("id"));
				return Reply.code("0000", "添加成功");
			}
		};
		s.on("url_teacher_add", teacherAdd);
		s.on("url_tr_teacher_add", teacherAdd);
		StubServer.Handler remove = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null) {
					return Reply.code("0001", "班级不存在");
				}
				if (!r.get("userId").equals(str(c, "headteacher"))) {
					return Reply.code("0002", "只有班主任可以解散班级");
				}
				s.table("classes").remove(c);
				for (JsonObject m : ClassApi.rows(s, "memberships", "classId", str(c, "id"))) {
					s.table("memberships").remove(m);
					ClassApi.hasClass(s, str(m, "userId"));
				}
				for (JsonObject n : notices(s, str(c, "id"))) {
					s.table("news").remove(n);
				}
				return Reply.code("0000", "班级已解散");
			}
		};
		s.on("url_class_remove", remove);
		s.on("url_tr_class_remove", remove);
		StubServer.Handler info = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null) {
					return Reply.code("0001", "班级不存在");
				}
				JsonObject o = ClassApi.placeOf(s, c);
				o.addProperty("inYear", str(c, "inYear"));
				o.addProperty("inTime", str(c, "inTime"));
				return Reply.ok(o);
			}
		};
		s.on("url_teacher_myclass_info", info);
		s.on("url_tr_teacher_myclass_info", info);
		s.on("url_teacher_class_help_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject h : ClassApi.rows(s, "helps", "classId", r.get("classId"))) {
					JsonObject row = new JsonObject();
					row.addProperty("id", str(h, "id"));
					row.addProperty("name", str(h, "name"));
					row.addProperty("status", str(h, "status"));
					row.addProperty("coverImg", str(h, "photo"));
					rows.add(row);
				}
				return Reply.page(rows, r, 15);
			}
		});
		s.on("/guoguo/rest/mobileclass/qParentList", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject m : ClassApi.rows(s, "memberships", "classId", r.get("classId"))) {
					if ("1".equals(str(m, "status")) && str(m, "role").endsWith("parent")) {
						JsonObject row = new JsonObject();
						row.addProperty("userId", str(m, "userId"));
						row.addProperty("classUserName", ClassApi.nameOf(s.find("users", "userid", str(m, "userId"))));
						row.addProperty("classRole", str(m, "role"));
						rows.add(row);
					}
				}
				return Reply.ok(rows);
			}
		});
		s.on("/guoguo/rest/mobileclass/enClassGarden", entrust(s, true));
		s.on("/guoguo/rest/mobileclass/cancelEnClassGarden", entrust(s, false));
		s.on("/guoguo/rest/mobileclass/teacherlistallApp", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject t : teachersOf(s, r.get("schoolId"))) {
					JsonObject row = new JsonObject();
					row.addProperty("id", str(t, "userid"));
					row.addProperty("realName", ClassApi.nameOf(t));
					rows.add(row);
				}
				return Reply.ok(rows);
			}
		});
		s.on("/guoguo/rest/mobileuser/confirmTeachers", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null) {
					return Reply.code("0001", "班级不存在");
				}
				String flag = r.get("flag");
				if (!"0".equals(flag) && !"1".equals(flag)) {
					return Reply.code("0002", "请选择退出班级或转让班级");
				}
				JsonObject next = s.find("users", "userid", r.get("userId"));
				String oldHead = str(c, "headteacher");
				if (next == null || !str(next, "rolecode").endsWith("teacher") || r.get("userId").equals(oldHead)) {
					return Reply.code("0003", "请选择转让老师");
				}
				if ("1".equals(flag) && r.get("subject").trim().isEmpty()) {
					return Reply.code("0004", "请输入任教学科");
				}
				JsonObject old = ClassApi.membership(s, oldHead, str(c, "id"));
				if (old != null) {
					if ("1".equals(flag)) {
						old.addProperty("role", "teacher");
						old.addProperty("subject", r.get("subject").trim());
					} else {
						s.table("memberships").remove(old);
					}
				}
				JsonObject m = ClassApi.membership(s, r.get("userId"), str(c, "id"));
				if (m == null) {
					m = ClassApi.newMembership(s, r.get("userId"), str(c, "id"), "headteacher");
				}
				m.addProperty("role", "headteacher");
				m.addProperty("status", "1");
				c.addProperty("headteacher", r.get("userId"));
				ClassApi.hasClass(s, oldHead);
				ClassApi.hasClass(s, r.get("userId"));
				return Reply.code("0000", "转让成功");
			}
		});

		StubServer.Handler notices = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> mine = new ArrayList<JsonObject>();
				for (JsonObject n : notices(s, r.get("classId"))) {
					if (str(n, "deployId").equals(r.get("userId"))) {
						mine.add(n);
					}
				}
				JsonArray rows = new JsonArray();
				for (JsonObject n : pinnedFirst(mine)) {
					JsonObject row = new JsonObject();
					row.addProperty("id", str(n, "id"));
					row.addProperty("title", str(n, "title"));
					row.addProperty("deployTime", str(n, "deployTime"));
					rows.add(row);
				}
				return Reply.page(rows, r, 15);
			}
		};
		s.on("url_teacher_notice_list", notices);
		s.on("url_tr_teacher_notice_list", notices);
		StubServer.Handler operate = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject n = notice(s, r.get("cId"));
				if (n == null) {
					return Reply.code("0001", "公告不存在");
				}
				if ("TOP".equals(r.get("type"))) {
					n.addProperty("top", s.newId());
					return Reply.code("0000", "置顶成功");
				}
				if ("DEL".equals(r.get("type"))) {
					s.table("news").remove(n);
					return Reply.code("0000", "删除成功");
				}
				return Reply.code("0002", "操作类型不正确");
			}
		};
		s.on("url_teacher_notice_operate", operate);
		s.on("url_tr_teacher_notice_operate", operate);
		s.on("url_teacher_notice_add", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject bad = checkNotice(s, r);
				if (bad != null) {
					return bad;
				}
				if (!joinedTeacher(s, r.get("userId"), r.get("classId"))) {
					return Reply.code("0005", "您不是该班级的老师");
				}
				publish(s, r, r.get("classId"));
				return Reply.code("0000", "发布成功");
			}
		});
		s.on("url_createnoticemore", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject bad = checkNotice(s, r);
				if (bad != null) {
					return bad;
				}
				JsonArray targets;
				try {
					targets = JsonParser.parseString(r.get("listclass")).getAsJsonArray();
				} catch (RuntimeException e) {
					return Reply.code("0005", "请选择目标班级");
				}
				if (targets.size() == 0) {
					return Reply.code("0005", "请选择目标班级");
				}
				for (JsonElement t : targets) {
					if (!joinedTeacher(s, r.get("userId"), str(t.getAsJsonObject(), "id"))) {
						return Reply.code("0006", "您不是所选班级的老师");
					}
				}
				JsonArray result = new JsonArray();
				for (JsonElement t : targets) {
					JsonObject c = s.find("classes", "id", str(t.getAsJsonObject(), "id"));
					JsonObject row = new JsonObject();
					row.addProperty("classGroupId", str(c, "classGroupId"));
					row.addProperty("noticeId", str(publish(s, r, str(c, "id")), "id"));
					result.add(row);
				}
				JsonObject o = Reply.ok(result);
				o.addProperty("msg", "发布成功");
				o.addProperty("content", r.get("content").trim());
				return o;
			}
		});
		s.on("url_get_class_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject m : ClassApi.rows(s, "memberships", "userId", r.get("userId"))) {
					JsonObject c = s.find("classes", "id", str(m, "classId"));
					if (c != null && "1".equals(str(m, "status")) && str(m, "role").endsWith("teacher")) {
						JsonObject row = ClassApi.idName(str(c, "id"), ClassApi.fullName(s, c));
						row.addProperty("classType", str(c, "classType"));
						rows.add(row);
					}
				}
				return Reply.ok(rows);
			}
		});
		StubServer.Handler detail = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject n = notice(s, r.get("cId"));
				if (n == null) {
					return page("公告不存在", "", "<p>该公告已删除。</p>");
				}
				return page(str(n, "title"), str(n, "deployTime") + "　"
						+ ClassApi.nameOf(s.find("users", "userid", str(n, "deployId"))), str(n, "content"));
			}
		};
		s.on("url_teacher_notice_detail", detail);
		s.on("url_tr_teacher_notice_detail", detail);
	}

	/** Entrusts the parents (a JSON array of user ids) with the class garden, or takes it back. */
	static StubServer.Handler entrust(final StubServer s, final boolean grant) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> chosen = new ArrayList<JsonObject>();
				try {
					for (JsonElement id : JsonParser.parseString(r.get("userId")).getAsJsonArray()) {
						JsonObject m = ClassApi.membership(s, id.getAsString(), r.get("classId"));
						if (m == null || !"1".equals(str(m, "status")) || !str(m, "role").endsWith("parent")) {
							return Reply.code("0002", "所选用户不是该班级的家长");
						}
						chosen.add(m);
					}
				} catch (RuntimeException e) {
					return Reply.code("0001", "请选择家长");
				}
				if (chosen.isEmpty()) {
					return Reply.code("0001", "请选择家长");
				}
				if (grant) {
					int entrusted = 0;
					for (JsonObject m : ClassApi.rows(s, "memberships", "classId", r.get("classId"))) {
						if ("headparent".equals(str(m, "role")) && !chosen.contains(m)) {
							entrusted++;
						}
					}
					if (entrusted + chosen.size() > MAX_HEADPARENTS) {
						return Reply.code("0003", "最多委托" + MAX_HEADPARENTS + "位家长");
					}
				}
				for (JsonObject m : chosen) {
					m.addProperty("role", grant ? "headparent" : "parent");
				}
				return Reply.code("0000", grant ? "委托成功" : "已取消委托");
			}
		};
	}

	/** The title, content and type of a notice to publish, or the failure to answer. */
	static JsonObject checkNotice(StubServer s, StubServer.Request r) {
		if (!"1".equals(r.get("type")) && !"2".equals(r.get("type"))) {
			return Reply.code("0002", "请选择类型");
		}
		if (r.get("title").trim().isEmpty()) {
			return Reply.code("0003", "请输入标题");
		}
		if (r.get("content").trim().isEmpty()) {
			return Reply.code("0004", "请输入内容");
		}
		return null;
	}

	static JsonObject publish(StubServer s, StubServer.Request r, String classId) {
		JsonObject c = s.find("classes", "id", classId);
		String content = esc(r.get("content").trim());
		JsonObject n = new JsonObject();
		n.addProperty("id", s.newId());
		n.addProperty("title", r.get("title").trim());
		n.addProperty("summary", content.length() > 40 ? content.substring(0, 40) : content);
		n.addProperty("deployTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		n.addProperty("coverImg", "");
		n.addProperty("reqCode", "1".equals(str(c, "classType")) ? "ClassNoticeTR" : "ClassNotice");
		n.addProperty("siteId", "1");
		n.addProperty("content", "<p>" + content.replace("\n", "<br>") + "</p>");
		n.addProperty("classId", classId);
		n.addProperty("imgType", 0);
		n.addProperty("deployId", r.get("userId"));
		n.addProperty("type", r.get("type"));
		n.addProperty("top", "0");
		s.table("news").add(n);
		return n;
	}

	/** The notices of a class (rows of the news table). */
	static List<JsonObject> notices(StubServer s, String classId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : ClassApi.rows(s, "news", "classId", classId)) {
			if (str(n, "reqCode").startsWith("ClassNotice")) {
				out.add(n);
			}
		}
		return out;
	}

	static JsonObject notice(StubServer s, String id) {
		JsonObject n = s.find("news", "id", id);
		return n != null && str(n, "reqCode").startsWith("ClassNotice") ? n : null;
	}

	/** Pinned notices first (the latest pinned on top), then the newest first. */
	static List<JsonObject> pinnedFirst(List<JsonObject> notices) {
		List<JsonObject> out = new ArrayList<JsonObject>(notices);
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int top = Long.compare(pin(b), pin(a));
				return top != 0 ? top : str(b, "deployTime").compareTo(str(a, "deployTime"));
			}
		});
		return out;
	}

	static long pin(JsonObject notice) {
		return str(notice, "top").isEmpty() ? 0 : Long.parseLong(str(notice, "top"));
	}

	/** The teachers (and training teachers) of a school. */
	static List<JsonObject> teachersOf(StubServer s, String schoolId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : ClassApi.rows(s, "users", "teacherschid", schoolId)) {
			if (str(u, "rolecode").endsWith("teacher")) {
				out.add(u);
			}
		}
		return out;
	}

	static boolean joinedTeacher(StubServer s, String userId, String classId) {
		JsonObject m = ClassApi.membership(s, userId, classId);
		return m != null && "1".equals(str(m, "status")) && str(m, "role").endsWith("teacher");
	}

	static String page(String title, String byline, String content) {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
				+ "</h3><p>" + esc(byline) + "</p><div>" + content + "</div></body></html>";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String str(JsonObject o, String key) {
		return ClassApi.str(o, key);
	}
}
