/*
 * The backend replacement: the class area. A parent joins a class, views and leaves the membership;
 * a teacher creates a class or applies to join one, and reviews the parents', teachers' and help
 * requests of the classes he teaches; the teacher's points.
 *
 * Tables (seed.json):
 * - grades {id, name, schoolId}
 * - classes {id, name (within its grade, e.g. "一班"), schoolId, gradeId ("0" for a training class),
 *   classType ("0" school class, "1" training-institution class), headteacher (user id, "" none),
 *   inYear, inTime, classGroupId}
 * - memberships {id, userId, classId, role (headteacher | teacher | parent | headparent),
 *   status ("1" joined, "2" pending, "3" rejected), stuName, sex (m | f | ""), relation (name),
 *   subject, createTime}: one row per user and class, the join request included
 * - relations {id, name}: a parent's relation to the child
 * - helps {id, userId, classId, name, sex, birthday, lostTime, lostPosition, lostRegionName, concact,
 *   photo, description, status ("2" pending, "1" approved, "3" rejected), createTime}
 * - points {id, userId, title, points, createTime}
 * Parents' requests are reviewed by any joined teacher of the class, teachers' by its headteacher.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassApi {
	public static void register(final StubServer s) {
		s.on("url_get_relation", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(s.table("relations"));
			}
		});
		s.on("url_get_grade", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject grade : rows(s, "grades", "schoolId", r.get("schId"))) {
					rows.add(idName(str(grade, "id"), str(grade, "name")));
				}
				return Reply.ok(rows);
			}
		});
		StubServer.Handler classes = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject c : rows(s, "classes", "schoolId", r.get("schId"))) {
					if (str(c, "gradeId").equals(r.get("gradeId"))) {
						rows.add(idName(str(c, "id"), str(c, "name")));
					}
				}
				return Reply.ok(rows);
			}
		};
		s.on("url_get_class", classes);
		s.on("url_tr_get_class", classes);
		s.on("url_class_add", joinAsParent(s, "0"));
		s.on("url_tr_class_add", joinAsParent(s, "1"));
		s.on("url_parentmode_myclass", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject m : rows(s, "memberships", "userId", r.get("userId"))) {
					JsonObject c = s.find("classes", "id", str(m, "classId"));
					if (c != null && str(m, "role").endsWith("parent")) {
						JsonObject row = new JsonObject();
						row.addProperty("id", str(c, "id"));
						row.addProperty("name", fullName(s, c));
						row.addProperty("status", str(m, "status"));
						row.addProperty("classuerId", str(m, "id"));
						row.addProperty("classType", str(c, "classType"));
						rows.add(row);
					}
				}
				return Reply.ok(rows);
			}
		});
		StubServer.Handler parentApplication = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (r.params.containsKey("userId")) {
					return saveChild(s, r);
				}
				JsonObject m = s.find("memberships", "id", r.get("id"));
				if (m == null) {
					return Reply.code("0410", "该申请已失效");
				}
				JsonObject info = placeOf(s, s.find("classes", "id", str(m, "classId")));
				info.addProperty("stuName", str(m, "stuName"));
				info.addProperty("childSex", "m".equals(str(m, "sex")) ? "男" : "f".equals(str(m, "sex")) ? "女" : "");
				info.addProperty("relation", str(m, "relation"));
				return Reply.ok(info);
			}
		};
		s.on("url_class_detail", parentApplication);
		s.on("url_teacher_parentapplyinfo", parentApplication);
		s.on("url_tr_teacher_parentapplyinfo", parentApplication);
		StubServer.Handler exit = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject m = membership(s, r.get("userId"), r.get("classId"));
				if (m == null) {
					return Reply.code("0001", "您不在该班级中");
				}
				if ("headteacher".equals(str(m, "role"))) {
					return Reply.code("0002", "班主任不能退出班级");
				}
				s.table("memberships").remove(m);
				hasClass(s, r.get("userId"));
				return Reply.code("0000", "1".equals(str(m, "status")) ? "已退出班级" : "2".equals(str(m, "status"))
						? "已取消申请" : "已清除");
			}
		};
		s.on("url_exit_class", exit);
		s.on("url_tr_exit_class", exit);
		s.on("url_teacher_class_create", create(s, false));
		s.on("url_tr_teacher_class_create", create(s, true));
		s.on("url_teacher_class_add", joinAsTeacher(s, "0"));
		s.on("url_teacher_trclass_add", joinAsTeacher(s, "1"));
		StubServer.Handler teacherClasses = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				boolean head = false;
				for (JsonObject m : rows(s, "memberships", "userId", r.get("userId"))) {
					JsonObject c = s.find("classes", "id", str(m, "classId"));
					if (c != null && str(m, "role").endsWith("teacher")) {
						JsonObject row = new JsonObject();
						row.addProperty("id", str(c, "id"));
						row.addProperty("name", fullName(s, c));
						row.addProperty("type", "headteacher".equals(str(m, "role")) ? "1" : "0");
						row.addProperty("status", str(m, "status"));
						row.addProperty("classType", str(c, "classType"));
						rows.add(row);
						head |= "headteacher".equals(str(m, "role"));
					}
				}
				JsonObject o = Reply.ok(rows);
				o.addProperty("isHeadTeacher", head);
				return o;
			}
		};
		s.on("url_teachermode_myclass", teacherClasses);
		s.on("url_tr_teachermode_myclass", teacherClasses);
		StubServer.Handler count = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject o = Reply.code("0000", "成功");
				o.addProperty("count", String.valueOf(pending(s, r.get("userId"), r.get("type")).size()));
				return o;
			}
		};
		s.on("url_apply_count", count);
		s.on("url_tr_apply_count", count);
		s.on("url_apply_total_count", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				int total = 0;
				for (String type : new String[]{"parent", "teacher", "help"}) {
					total += pending(s, r.get("userId"), type).size();
				}
				JsonObject o = Reply.code("0000", "成功");
				o.addProperty("count", String.valueOf(total));
				return o;
			}
		});
		StubServer.Handler checkList = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String role = r.get("roleCode");
				if (!"parent".equals(role) && !"teacher".equals(role)) {
					return Reply.code("0001", "审核类别不正确");
				}
				JsonArray rows = new JsonArray();
				for (JsonObject m : pending(s, r.get("userId"), role)) {
					JsonObject applicant = s.find("users", "userid", str(m, "userId"));
					JsonObject row = new JsonObject();
					row.addProperty("id", str(m, "id"));
					row.addProperty("name", nameOf(applicant) + " 申请加入"
							+ fullName(s, s.find("classes", "id", str(m, "classId"))));
					if (applicant != null && !str(applicant, "photo").isEmpty()) {
						row.addProperty("coverImg", str(applicant, "photo"));
					}
					rows.add(row);
				}
				return Reply.ok(rows);
			}
		};
		s.on("url_teacher_parent_teacher_check_list", checkList);
		s.on("url_tr_teacher_parent_teacher_check_list", checkList);
		StubServer.Handler teacherApplication = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject m = s.find("memberships", "id", r.get("id"));
				if (m == null) {
					return Reply.code("0410", "该申请已失效");
				}
				JsonObject info = placeOf(s, s.find("classes", "id", str(m, "classId")));
				info.addProperty("name", nameOf(s.find("users", "userid", str(m, "userId"))));
				info.addProperty("subject", str(m, "subject"));
				return Reply.ok(info);
			}
		};
		s.on("url_teacher_teacherapplyinfo", teacherApplication);
		s.on("url_tr_teacher_teacherapplyinfo", teacherApplication);
		StubServer.Handler check = new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String verdict = r.get("verifyType");
				if (!"1".equals(verdict) && !"3".equals(verdict)) {
					return Reply.code("0001", "审核结果不正确");
				}
				JsonObject m = s.find("memberships", "id", r.get("classUserId"));
				if (m == null || !"2".equals(str(m, "status"))) {
					return Reply.code("0410", "该申请已处理或已取消");
				}
				JsonObject c = s.find("classes", "id", str(m, "classId"));
				if (!mayReview(s, r.get("userId"), c, str(m, "role"))) {
					return Reply.code("0002", "您无权审核该申请");
				}
				m.addProperty("status", verdict);
				hasClass(s, str(m, "userId"));
				JsonObject o = Reply.code("0000", "1".equals(verdict) ? "已通过" : "已驳回");
				o.addProperty("classGroupId", str(c, "classGroupId"));
				o.addProperty("userId", str(m, "userId"));
				return o;
			}
		};
		s.on("url_teacher_class_check", check);
		s.on("url_tr_teacher_class_check", check);
		s.on("url_teacher_help_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonObject h : pending(s, r.get("userId"), "help")) {
					JsonObject row = new JsonObject();
					row.addProperty("id", str(h, "id"));
					row.addProperty("name", str(h, "name"));
					row.addProperty("coverImg", str(h, "photo"));
					rows.add(row);
				}
				return Reply.ok(rows);
			}
		});
		s.on("url_teacher_helpinfo", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject h = s.find("helps", "id", r.get("id"));
				if (h == null) {
					return Reply.code("0001", "求助信息不存在");
				}
				return Reply.ok(h);
			}
		});
		s.on("url_teacher_help_check", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String verdict = r.get("verifyType");
				if (!"1".equals(verdict) && !"3".equals(verdict)) {
					return Reply.code("0001", "审核结果不正确");
				}
				JsonObject h = s.find("helps", "id", r.get("helpId"));
				if (h == null || !"2".equals(str(h, "status"))) {
					return Reply.code("0002", "该求助已处理");
				}
				if (!mayReview(s, r.get("userId"), s.find("classes", "id", str(h, "classId")), "parent")) {
					return Reply.code("0003", "您无权审核该求助");
				}
				h.addProperty("status", verdict);
				return Reply.code("0000", "1".equals(verdict) ? "审核通过" : "已驳回");
			}
		});
		s.on("url_point_data", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				int total = 0;
				for (JsonObject p : rows(s, "points", "userId", r.get("userId"))) {
					total += Integer.parseInt(str(p, "points"));
				}
				JsonObject o = Reply.code("0000", "成功");
				o.addProperty("points", String.valueOf(total));
				return o;
			}
		});
		s.on("url_point_detail", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				JsonArray mine = new JsonArray();
				for (JsonObject p : rows(s, "points", "userId", r.get("userId"))) {
					mine.add(p);
				}
				for (int i = mine.size() - 1; i >= 0; i--) { // newest first
					rows.add(mine.get(i));
				}
				return Reply.page(rows, r, 15);
			}
		});
	}

	/** A parent applies for the child to join a class of the type ("0" school, "1" training): pending. */
	static StubServer.Handler joinAsParent(final StubServer s, final String classType) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null || !classType.equals(str(c, "classType"))) {
					return Reply.code("0001", "请选择班级");
				}
				if (r.get("stuName").trim().isEmpty()) {
					return Reply.code("0002", "请填写孩子姓名");
				}
				JsonObject relation = s.find("relations", "id", r.get("relation"));
				if (relation == null) {
					return Reply.code("0003", "请选择与孩子的关系");
				}
				if (membership(s, r.get("userId"), str(c, "id")) != null) {
					return Reply.code("0004", "您已申请过该班级");
				}
				JsonObject m = newMembership(s, r.get("userId"), str(c, "id"), "parent");
				m.addProperty("stuName", r.get("stuName").trim());
				m.addProperty("sex", r.get("sex"));
				m.addProperty("relation", str(relation, "name"));
				return Reply.code("0000", "申请已提交，请等待老师审核");
			}
		};
	}

	/** The parent saves the child's name, sex and relation of the membership in class "id". */
	static JsonObject saveChild(StubServer s, StubServer.Request r) {
		JsonObject m = membership(s, r.get("userId"), r.get("id"));
		if (m == null) {
			return Reply.code("0001", "您不在该班级中");
		}
		if (r.get("stuName").trim().isEmpty()) {
			return Reply.code("0002", "请填写孩子姓名");
		}
		m.addProperty("stuName", r.get("stuName").trim());
		if (r.params.containsKey("sex")) {
			m.addProperty("sex", r.get("sex"));
		}
		if (s.find("relations", "name", r.get("relation")) != null) {
			m.addProperty("relation", r.get("relation"));
		}
		return Reply.code("0000", "保存成功");
	}

	/** A teacher creates a class of his school or training institution and heads it. */
	static StubServer.Handler create(final StubServer s, final boolean train) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject school = s.find("schools", "id", r.get("schId"));
				if (school == null || school.get("isTrainSchool").getAsBoolean() != train) {
					return Reply.code("0001", "请选择学校");
				}
				String gradeId = train ? "0" : r.get("gradeId");
				JsonObject grade = s.find("grades", "id", gradeId);
				if (!train && (grade == null || !str(grade, "schoolId").equals(str(school, "id")))) {
					return Reply.code("0002", "请选择年级");
				}
				String name = r.get("className").trim();
				if (name.isEmpty()) {
					return Reply.code("0003", "班级不能为空");
				}
				for (JsonObject c : rows(s, "classes", "schoolId", str(school, "id"))) {
					if (str(c, "gradeId").equals(gradeId) && str(c, "name").equals(name)) {
						return Reply.code("0004", "该班级已存在");
					}
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", s.newId());
				c.addProperty("name", name);
				c.addProperty("schoolId", str(school, "id"));
				c.addProperty("gradeId", gradeId);
				c.addProperty("classType", train ? "1" : "0");
				c.addProperty("headteacher", r.get("userId"));
				c.addProperty("inYear", r.get("inYear"));
				c.addProperty("inTime", r.get("inTime"));
				c.addProperty("classGroupId", "group" + str(c, "id"));
				s.table("classes").add(c);
				newMembership(s, r.get("userId"), str(c, "id"), "headteacher").addProperty("status", "1");
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (user != null && (str(user, "teacherschid").isEmpty() || "0".equals(str(user, "teacherschid")))) {
					// a teacher with no school yet now belongs to the school of his class
					user.addProperty("teacherschid", str(school, "id"));
					user.addProperty("teacherschname", str(school, "name"));
					user.addProperty("teacherschregid", str(school, "regionId"));
					user.addProperty("teacherschreg", AccountApi.regionName(str(school, "regionId")));
					user.addProperty("rolecode", train ? "trteacher" : "teacher");
				}
				hasClass(s, r.get("userId"));
				return Reply.code("0000", "创建成功");
			}
		};
	}

	/** A teacher applies to teach a subject in a class of the type: pending until its headteacher approves. */
	static StubServer.Handler joinAsTeacher(final StubServer s, final String classType) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject c = s.find("classes", "id", r.get("classId"));
				if (c == null || !classType.equals(str(c, "classType"))) {
					return Reply.code("0001", "请选择班级");
				}
				if (r.get("subject").trim().isEmpty()) {
					return Reply.code("0002", "任教学科不能为空");
				}
				if (membership(s, r.get("userId"), str(c, "id")) != null) {
					return Reply.code("0003", "您已申请过该班级");
				}
				newMembership(s, r.get("userId"), str(c, "id"), "teacher").addProperty("subject", r.get("subject").trim());
				return Reply.code("0000", "申请已提交，请等待班主任审核");
			}
		};
	}

	/** The pending requests ("parent", "teacher" memberships, or "help" rows) the user may review. */
	static List<JsonObject> pending(StubServer s, String userId, String type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if ("help".equals(type)) {
			for (JsonElement e : s.table("helps")) {
				JsonObject h = e.getAsJsonObject();
				if ("2".equals(str(h, "status"))
						&& mayReview(s, userId, s.find("classes", "id", str(h, "classId")), "parent")) {
					out.add(h);
				}
			}
			return out;
		}
		for (JsonElement e : s.table("memberships")) {
			JsonObject m = e.getAsJsonObject();
			if ("2".equals(str(m, "status")) && type.equals(str(m, "role"))
					&& mayReview(s, userId, s.find("classes", "id", str(m, "classId")), type)) {
				out.add(m);
			}
		}
		return out;
	}

	/** Parents' requests go to every joined teacher of the class, teachers' to its headteacher. */
	static boolean mayReview(StubServer s, String userId, JsonObject c, String applicantRole) {
		if (c == null) {
			return false;
		}
		if ("teacher".equals(applicantRole)) {
			return userId.equals(str(c, "headteacher"));
		}
		JsonObject mine = membership(s, userId, str(c, "id"));
		return mine != null && "1".equals(str(mine, "status")) && str(mine, "role").endsWith("teacher");
	}

	/** Keeps the user's hasclass ("1" when he has joined a class) in step with his memberships. */
	static void hasClass(StubServer s, String userId) {
		JsonObject user = s.find("users", "userid", userId);
		if (user == null) {
			return;
		}
		String has = "0";
		for (JsonObject m : rows(s, "memberships", "userId", userId)) {
			if ("1".equals(str(m, "status"))) {
				has = "1";
			}
		}
		user.addProperty("hasclass", has);
	}

	static JsonObject newMembership(StubServer s, String userId, String classId, String role) {
		JsonObject m = new JsonObject();
		m.addProperty("id", s.newId());
		m.addProperty("userId", userId);
		m.addProperty("classId", classId);
		m.addProperty("role", role);
		m.addProperty("status", "2");
		m.addProperty("stuName", "");
		m.addProperty("sex", "");
		m.addProperty("relation", "");
		m.addProperty("subject", "");
		m.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		s.table("memberships").add(m);
		return m;
	}

	static JsonObject membership(StubServer s, String userId, String classId) {
		for (JsonObject m : rows(s, "memberships", "userId", userId)) {
			if (str(m, "classId").equals(classId)) {
				return m;
			}
		}
		return null;
	}

	/** Region, school, grade and class names of a class. */
	static JsonObject placeOf(StubServer s, JsonObject c) {
		JsonObject school = s.find("schools", "id", str(c, "schoolId"));
		JsonObject grade = s.find("grades", "id", str(c, "gradeId"));
		JsonObject o = new JsonObject();
		o.addProperty("regionName", school == null ? "" : AccountApi.regionName(str(school, "regionId")));
		o.addProperty("schoolName", school == null ? "" : str(school, "name"));
		o.addProperty("gradeName", grade == null ? "" : str(grade, "name"));
		o.addProperty("className", str(c, "name"));
		return o;
	}

	/** A class as lists show it: grade and class ("一年级一班"), or a training class's own name. */
	static String fullName(StubServer s, JsonObject c) {
		if (c == null) {
			return "";
		}
		JsonObject grade = s.find("grades", "id", str(c, "gradeId"));
		return (grade == null ? "" : str(grade, "name")) + str(c, "name");
	}

	static String nameOf(JsonObject user) {
		if (user == null) {
			return "";
		}
		return str(user, "realname").isEmpty() ? str(user, "nickname") : str(user, "realname");
	}

	static List<JsonObject> rows(StubServer s, String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	static JsonObject idName(String id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		return o;
	}

	static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
