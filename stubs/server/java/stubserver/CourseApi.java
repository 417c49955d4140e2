/*
 * The backend replacement: the course area (course lists and search, the category browsers of
 * writing exchange, Chinese classics and courseware, the experts' and famous schools' videos, the
 * course play page and the video upload). Courses are the store's "courses" rows; their "category"
 * is the code of a "courseCategories" row, "person" the code of an "experts" row, and the famous
 * schools are "famousSchools" rows whose categories carry their code in "school".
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

public class CourseApi {
	/** Where the app loads uploaded videos from: the image host serves the uploads. */
	private static final String MEDIA_HOST = "http://download.edu-platform.example";

	public static void register(final StubServer s) {
		s.on("url_course_more", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(views(s, newest(s.table("courses"))), r, 15);
			}
		});
		s.on("url_course_seach", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(views(s, named(newest(s.table("courses")), r.get("name"))), r, 15);
			}
		});
		s.on("url_famous_recommend_seach", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(views(s, named(famousCourses(s, null), r.get("name"))), r, 15);
			}
		});
		titlesAndContent(s, "write", "url_write_content", "url_writeCourseList_content");
		titlesAndContent(s, "culture", "url_course_culture_title", "url_course_culture_content");
		titlesAndContent(s, "study", "url_course_study_title", "url_course_study_content");
		s.on("url_famous_category", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(categories(s, "school", r.get("code")));
			}
		});
		s.on("url_famous_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : famousCourses(s, r.get("code"))) {
					if (r.get("orgCode").isEmpty() || r.get("orgCode").equals(str(e, "category"))) {
						rows.add(e);
					}
				}
				return Reply.page(views(s, rows), r, 15);
			}
		});
		s.on("url_poempoetryList_content", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : newest(s.table("courses"))) {
					if (r.get("code").equals(str(e, "person"))
							&& (r.get("orgCode").isEmpty() || r.get("orgCode").equals(str(e, "category")))) {
						rows.add(e);
					}
				}
				return Reply.page(views(s, rows), r, 15);
			}
		});
		s.on("url_poempoetry", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray columns = new JsonArray();
				for (JsonElement e : s.table("experts")) {
					JsonObject column = e.getAsJsonObject().deepCopy();
					JsonArray list = new JsonArray();
					for (JsonElement c : newest(s.table("courses"))) {
						if (str(column, "code").equals(str(c, "person")) && list.size() < 4) {
							list.add(view(s, c.getAsJsonObject()));
						}
					}
					column.add("list", list);
					columns.add(column);
				}
				JsonObject o = Reply.ok(null);
				o.add("columnlist", columns);
				o.add("picsilider", StartApi.banners(s, "course"));
				return o;
			}
		});
		s.on("url_famous_home", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray schools = new JsonArray();
				JsonArray recommended = new JsonArray();
				for (JsonElement e : s.table("famousSchools")) {
					if (sameProvince(str(e, "regionId"), r.get("regionId"))) {
						schools.add(e);
						if (e.getAsJsonObject().get("recommend").getAsBoolean()) {
							recommended.addAll(famousCourses(s, str(e, "code")));
						}
					}
				}
				JsonObject o = new JsonObject();
				o.add("reformlist", schools);
				o.add("picsilider", StartApi.banners(s, "course"));
				o.add("recomlist", views(s, recommended));
				return o;
			}
		});
		s.on("url_famous_more", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(views(s, famousCourses(s, null)), r, 15);
			}
		});
		s.on("url_course_leshi_play", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject course = s.find("courses", "id", r.get("id"));
				if (course == null) {
					return StartApi.page("课程不存在", "<p>课程不存在或已删除。</p>");
				}
				int clicks = Integer.parseInt(str(course, "clickCnt")) + 1;
				course.addProperty("clickCnt", String.valueOf(clicks));
				StringBuilder body = new StringBuilder();
				body.append("<p>播放 ").append(clicks).append(" 次 · ").append(str(course, "deployTime")).append("</p>");
				if (!str(course, "teacher").isEmpty()) {
					body.append("<p>主讲：").append(str(course, "teacher")).append("</p>");
				}
				if (!str(course, "intro").isEmpty()) {
					body.append("<p>").append(str(course, "intro")).append("</p>");
				}
				return StartApi.page(str(course, "name"), body.toString());
			}
		});
		s.on("url_course_home", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(oldHome(s, ""));
			}
		});
		s.on("url_course_search_like", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(oldHome(s, r.get("value")));
			}
		});
		s.on("url_course_search_all", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray groups = new JsonArray();
				List<String> names = new ArrayList<String>();
				for (JsonElement e : s.table("courseCategories")) {
					String group = str(e, "group");
					if (!group.isEmpty() && !names.contains(group)) {
						names.add(group);
						JsonObject o = new JsonObject();
						o.addProperty("name", group);
						o.add("childList", group(s, group));
						groups.add(o);
					}
				}
				return Reply.ok(groups);
			}
		});
		s.on("url_course_search_byclass", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject category = s.find("courseCategories", "id", r.get("id"));
				if (category == null || str(category, "group").isEmpty()) {
					return Reply.code("0001", "分类不存在");
				}
				JsonObject o = Reply.page(views(s, inCategory(s, str(category, "code"))), r, 10);
				JsonObject classfy = new JsonObject();
				classfy.addProperty("name", str(category, "group"));
				classfy.add("childList", group(s, str(category, "group")));
				o.add("classfy", classfy);
				o.addProperty("classfySelectId", str(category, "id"));
				return o;
			}
		});
		s.on("url_upLoadVideoUrl", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (user == null) {
					return Reply.code("0001", "请先登录");
				}
				int count = r.getInt("imgSize", 0);
				if (count < 1 || !r.uploads.containsKey("video1")) {
					return Reply.code("0002", "请选择视频");
				}
				boolean person = s.find("experts", "code", r.get("code")) != null;
				String region = str(user, "regionid").isEmpty() ? "370100" : str(user, "regionid");
				for (int i = 1; i <= count && r.uploads.containsKey("video" + i); i++) {
					JsonObject course = new JsonObject();
					String id = s.newId();
					course.addProperty("id", id);
					course.addProperty("vid", "vid" + id);
					course.addProperty("name", count == 1 ? r.get("title") : r.get("title") + i);
					String photo = r.uploads.containsKey("photo" + i) ? r.uploads.get("photo" + i) : "/upload/course/" + id + ".jpg";
					course.addProperty("imageUrl", photo.substring(1));
					course.addProperty("clickCnt", "0");
					course.addProperty("deployTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					course.addProperty("uu", "uu" + id);
					course.addProperty("vu", MEDIA_HOST + r.uploads.get("video" + i));
					course.addProperty("column", "");
					course.addProperty("regionId", region);
					course.addProperty(person ? "person" : "category", r.get("code"));
					course.addProperty("intro", r.get("courseintro"));
					course.addProperty("teacher", r.get("teacher"));
					course.addProperty("createUser", r.get("userId"));
					s.table("courses").add(course);
				}
				return Reply.code("200", "上传成功");
			}
		});
	}

	/** A category type's title strip and its paged course grid. */
	private static void titlesAndContent(final StubServer s, final String type, String titles, String content) {
		s.on(titles, new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(categories(s, type, null));
			}
		});
		s.on(content, new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(views(s, inCategory(s, r.get("code"))), r, 15);
			}
		});
	}

	/** The categories of a type (of one school for "school"), in their sort order. */
	static JsonArray categories(StubServer s, String type, String school) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("courseCategories")) {
			if (type.equals(str(e, "type")) && (school == null || school.equals(str(e, "school")))) {
				rows.add(e.getAsJsonObject());
			}
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return a.get("sort").getAsInt() - b.get("sort").getAsInt();
			}
		});
		JsonArray out = new JsonArray();
		for (JsonObject o : rows) {
			out.add(o);
		}
		return out;
	}

	/** The categories of one group of the old category browser, as {name, id, code}. */
	private static JsonArray group(StubServer s, String group) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.table("courseCategories")) {
			if (group.equals(str(e, "group"))) {
				JsonObject o = new JsonObject();
				o.addProperty("name", str(e, "name"));
				o.addProperty("id", str(e, "id"));
				o.addProperty("code", str(e, "code"));
				out.add(o);
			}
		}
		return out;
	}

	/** The old course home: each category of the browser with its courses whose name holds the text. */
	private static JsonArray oldHome(StubServer s, String text) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.table("courseCategories")) {
			if (str(e, "group").isEmpty()) {
				continue;
			}
			JsonArray courses = views(s, named(inCategory(s, str(e, "code")), text));
			if (!text.isEmpty() && courses.size() == 0) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", str(e, "id"));
			o.addProperty("name", str(e, "name"));
			o.addProperty("code", str(e, "code"));
			o.add("courseList", courses);
			out.add(o);
		}
		return out;
	}

	/** The courses of a category, newest first. */
	private static JsonArray inCategory(StubServer s, String code) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : newest(s.table("courses"))) {
			if (code.equals(str(e, "category"))) {
				rows.add(e);
			}
		}
		return rows;
	}

	/** The courses of the famous schools' categories (of one school when given), newest first. */
	private static JsonArray famousCourses(StubServer s, String school) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : newest(s.table("courses"))) {
			JsonObject category = s.find("courseCategories", "code", str(e, "category"));
			if (category != null && "school".equals(str(category, "type"))
					&& (school == null || school.equals(str(category, "school")))) {
				rows.add(e);
			}
		}
		return rows;
	}

	private static JsonArray named(JsonArray rows, String text) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			if (str(e, "name").contains(text.trim())) {
				out.add(e);
			}
		}
		return out;
	}

	private static JsonArray newest(JsonArray rows) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement e : rows) {
			list.add(e);
		}
		Collections.sort(list, new Comparator<JsonElement>() {
			public int compare(JsonElement a, JsonElement b) {
				return str(b, "deployTime").compareTo(str(a, "deployTime"));
			}
		});
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			out.add(e);
		}
		return out;
	}

	private static JsonArray views(StubServer s, JsonArray rows) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			out.add(view(s, e.getAsJsonObject()));
		}
		return out;
	}

	/** A course as the lists send it: with its publish time, and for a famous school's course its likes and school. */
	private static JsonObject view(StubServer s, JsonObject course) {
		JsonObject o = course.deepCopy();
		o.addProperty("publishTimeStr", str(course, "deployTime"));
		JsonObject category = s.find("courseCategories", "code", str(course, "category"));
		if (category != null && "school".equals(str(category, "type"))) {
			JsonObject school = s.find("famousSchools", "code", str(category, "school"));
			o.addProperty("reformName", school == null ? "" : str(school, "name"));
			o.addProperty("enjoyCnt", str(course, "enjoyCnt").isEmpty() ? "0" : str(course, "enjoyCnt"));
			o.addProperty("isEnjoy", "0");
		}
		return o;
	}

	private static boolean sameProvince(String regionId, String asked) {
		return asked.length() < 2 || regionId.startsWith(asked.substring(0, 2));
	}

	private static String str(JsonElement row, String key) {
		JsonObject o = row.getAsJsonObject();
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
