/*
 * The backend replacement: the account area (login, register, passwords, profile, bound mobile, the
 * school pickers of the profile, feedback and a school's contact page). The SMS gateway is stood in
 * for by printing each code on the server's console.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi {
	private static final Random RANDOM = new Random();

	public static void register(final StubServer s) {
		s.on("/guoguo/rest/mobilelogin/checkMobileLogin", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject user = s.find("users", "mobile", r.get("username").trim());
				if (user == null) {
					return Reply.code("0001", "用户不存在");
				}
				// the app's re-login after a conflict sends the stored chat password (hxpassword) instead
				if (!str(user, "password").equalsIgnoreCase(r.get("password")) && !str(user, "hxpassword").equals(r.get("password"))) {
					return Reply.code("0002", "密码错误");
				}
				String role = r.get("roleCode");
				String rolecode = str(user, "rolecode");
				if (!role.equals(rolecode) && !("teacher".equals(role) && "trteacher".equals(rolecode))) {
					return Reply.code("0003", "该账号不是" + ("parent".equals(role) ? "家长" : "老师") + "账号");
				}
				String logincode = Reply.md5(user.get("userid").getAsString() + System.nanoTime()).substring(0, 16);
				user.addProperty("logincode", logincode);
				JsonObject o = Reply.code("0000", "登录成功");
				o.addProperty("logincode", logincode);
				o.add("usermessage", shown(user));
				return o;
			}
		});
		s.on("url_hasclass", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (user == null) {
					return Reply.code("0001", "用户不存在");
				}
				JsonObject o = Reply.code("0000", "成功");
				o.addProperty("hasclass", str(user, "hasclass"));
				return o;
			}
		});
		s.on("/guoguo/rest/mobileregister/sendsms", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String mobile = r.get("phoneno").trim();
				if (!mobile.matches("1[3-9]\\d{9}")) {
					return Reply.code("0001", "请输入正确的手机号");
				}
				if (s.find("users", "mobile", mobile) != null) {
					return Reply.code("0002", "该手机号已注册");
				}
				return sms(s, mobile);
			}
		});
		s.on("/guoguo/rest/mobileregister/register", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String mobile = r.get("phoneno").trim();
				String role = r.get("role");
				if (!"parent".equals(role) && !"teacher".equals(role)) {
					return Reply.code("0001", "请选择用户角色");
				}
				if (!codeMatches(s, mobile, r.get("recode"))) {
					return Reply.code("0002", "验证码错误");
				}
				if (s.find("users", "mobile", mobile) != null) {
					return Reply.code("0003", "该手机号已注册");
				}
				s.smsCodes.remove(mobile);
				JsonObject user = new JsonObject();
				user.addProperty("userid", s.newId());
				user.addProperty("mobile", mobile);
				user.addProperty("password", r.get("password").toLowerCase());
				user.addProperty("rolecode", role);
				user.addProperty("realname", "");
				user.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
				user.addProperty("rolename", "parent".equals(role) ? "家长" : "教师");
				user.addProperty("photo", "upload/user/default.jpg");
				user.addProperty("sex", "");
				user.addProperty("regionid", r.get("regDistrict"));
				user.addProperty("cardno", "");
				user.addProperty("hxpassword", Reply.md5(mobile + System.nanoTime()).substring(0, 8));
				user.addProperty("email", "");
				user.addProperty("familyphone", "");
				user.addProperty("familyaddress", "");
				user.addProperty("hasclass", "0");
				if ("teacher".equals(role)) {
					user.addProperty("teacherno", "");
					user.addProperty("teacherphone", mobile);
					user.addProperty("teacherschid", "0");
					user.addProperty("teacherschname", "");
					user.addProperty("teacherschreg", "");
					user.addProperty("teacherschregid", "");
				}
				user.addProperty("extendcode", r.get("extendcode"));
				user.addProperty("logincode", "");
				s.table("users").add(user);
				JsonObject o = Reply.code("0000", "注册成功，请登录");
				o.addProperty("nickName", str(user, "nickname"));
				o.addProperty("userId", str(user, "userid"));
				o.addProperty("hxpassword", str(user, "hxpassword"));
				return o;
			}
		});
		s.on("/guoguo/rest/mobileregister/sendsmsforupdate", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String mobile = r.get("phoneno").trim();
				JsonObject user = s.find("users", "mobile", mobile);
				if (user == null || !roleFits(user, r.get("roleCode"))) {
					return Reply.code("0001", "该手机号未注册");
				}
				return sms(s, mobile);
			}
		});
		s.on("/guoguo/rest/mobileregister/rePwd", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String mobile = r.get("phoneno").trim();
				JsonObject user = s.find("users", "mobile", mobile);
				if (user == null || !roleFits(user, r.get("roleCode"))) {
					return Reply.code("0001", "该手机号未注册");
				}
				if (!codeMatches(s, mobile, r.get("code"))) {
					return Reply.code("0002", "验证码错误");
				}
				s.smsCodes.remove(mobile);
				user.addProperty("password", r.get("password").toLowerCase());
				return Reply.code("0000", "密码重置成功");
			}
		});
		s.on("/guoguo/rest/mobileklxz/updatepas", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (user == null) {
					return Reply.code("0001", "用户不存在");
				}
				if (!str(user, "password").equalsIgnoreCase(r.get("oldpas"))) {
					return Reply.code("0002", "原密码错误");
				}
				user.addProperty("password", r.get("newpas").toLowerCase());
				return Reply.code("200", "密码修改成功");
			}
		});
		s.on("url_get_userInfo", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (user == null) {
					return Reply.code("0001", "用户不存在");
				}
				return Reply.ok(shown(user));
			}
		});
		s.on("url_update_userInfo", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject user = s.find("users", "userid", r.get("userid"));
				if (user == null) {
					return Reply.code("0001", "用户不存在");
				}
				for (String key : new String[]{"realname", "email", "cardno", "sex", "familyphone", "familyaddress"}) {
					if (r.params.containsKey(key)) {
						user.addProperty(key, r.get(key));
					}
				}
				if (r.params.containsKey("nickName")) {
					user.addProperty("nickname", r.get("nickName"));
				}
				if (r.uploads.containsKey("photo")) {
					user.addProperty("photo", r.uploads.get("photo").substring(1));
				}
				if (str(user, "rolecode").endsWith("teacher")) {
					if (r.params.containsKey("teacherno")) {
						user.addProperty("teacherno", r.get("teacherno"));
					}
					JsonObject school = s.find("schools", "id", r.get("teacherschid"));
					if (school != null) {
						String region = str(school, "regionId");
						user.addProperty("teacherschid", str(school, "id"));
						user.addProperty("teacherschname", str(school, "name"));
						user.addProperty("teacherschregid", region);
						user.addProperty("teacherschreg", regionName(region));
						boolean train = school.get("isTrainSchool").getAsBoolean();
						user.addProperty("rolecode", train ? "trteacher" : "teacher");
						user.addProperty("rolename", train ? "培训机构教师" : "教师");
					}
				}
				JsonObject o = Reply.code("0000", "修改成功");
				o.addProperty("photo", str(user, "photo"));
				return o;
			}
		});
		s.on("url_send_sms_forupdatemobile", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String mobile = r.get("phoneno").trim();
				if (!mobile.matches("1[3-9]\\d{9}")) {
					return Reply.code("0001", "请输入正确的手机号");
				}
				if (s.find("users", "mobile", mobile) != null) {
					return Reply.code("0002", "该手机号已被使用");
				}
				return sms(s, mobile);
			}
		});
		s.on("url_update_mobile", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String mobile = r.get("phoneno").trim();
				JsonObject user = s.find("users", "userid", r.get("userId"));
				if (user == null) {
					return Reply.code("0001", "用户不存在");
				}
				if (!codeMatches(s, mobile, r.get("code"))) {
					return Reply.code("0002", "验证码错误");
				}
				if (s.find("users", "mobile", mobile) != null) {
					return Reply.code("0003", "该手机号已被使用");
				}
				s.smsCodes.remove(mobile);
				user.addProperty("mobile", mobile);
				return Reply.code("0000", "修改成功");
			}
		});
		s.on("url_get_school_byname", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(schools(s, r, false), r, 10000);
			}
		});
		s.on("/guoguo/rest/mobileuser/schlistbynameOrg", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.page(schools(s, r, true), r, 10000);
			}
		});
		s.on("url_feedback_info", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				if (r.get("newsContent").trim().isEmpty()) {
					return Reply.code("0001", "反馈内容为空");
				}
				JsonObject row = new JsonObject();
				row.addProperty("id", s.newId());
				row.addProperty("version", r.get("newsVersion"));
				row.addProperty("client", r.get("newsClient"));
				row.addProperty("content", r.get("newsContent"));
				row.addProperty("time", System.currentTimeMillis());
				s.table("feedback").add(row);
				return Reply.code("0000", "感谢您的反馈");
			}
		});
		s.on("/guoguo/rest/mobilecms/touchUs", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject school = s.find("schools", "id", r.get("schid"));
				if (school == null) {
					return Reply.code("0001", "学校不存在");
				}
				JsonObject contact = new JsonObject();
				for (String key : new String[]{"phone", "website", "address"}) {
					contact.addProperty(key, str(school, key));
				}
				return Reply.ok(contact);
			}
		});
	}

	/** A user row as the app reads it: without the password and login code, with loginname. */
	static JsonObject shown(JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		o.remove("logincode");
		o.addProperty("loginname", str(user, "mobile"));
		return o;
	}

	/** Sends a fresh random code to the mobile: kept in smsCodes and printed (the SMS gateway). */
	static JsonObject sms(StubServer s, String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.smsCodes.put(mobile, code);
		System.out.println("[SMS] " + mobile + " 验证码 " + code);
		return Reply.code("0000", "验证码已发送");
	}

	static boolean codeMatches(StubServer s, String mobile, String code) {
		String sent = s.smsCodes.get(mobile);
		return sent != null && sent.equals(code.trim());
	}

	/** Whether the account answers to the role the app names ("" names none). */
	static boolean roleFits(JsonObject user, String role) {
		String rolecode = str(user, "rolecode");
		return role.isEmpty() || role.equals(rolecode) || ("teacher".equals(role) && "trteacher".equals(rolecode));
	}

	/** The schools (or training institutions) of the region whose name holds searchName. */
	static JsonArray schools(StubServer s, StubServer.Request r, boolean train) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.table("schools")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("isTrainSchool").getAsBoolean() == train && str(o, "regionId").equals(r.get("regionId"))
					&& str(o, "name").contains(r.get("searchName"))) {
				rows.add(o);
			}
		}
		return rows;
	}

	private static Map<String, String[]> regions;

	/** A district's full name as the region pickers show it, from the app's shipped region file. */
	static String regionName(String id) {
		if (regions == null) {
			regions = new HashMap<String, String[]>();
			try {
				for (String line : new String(Files.readAllBytes(new File("src/main/assets/region.txt").toPath()),
						StandardCharsets.UTF_8).split("\n")) {
					String[] parts = line.trim().split(",");
					if (parts.length == 4 && !line.startsWith("#")) {
						regions.put(parts[0], parts);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		StringBuilder name = new StringBuilder();
		String[] row = regions.get(id);
		while (row != null && !"1".equals(row[3])) {
			if (!"市辖区".equals(row[1]) && !"县".equals(row[1])) {
				name.insert(0, row[1]);
			}
			row = regions.get(row[2]);
		}
		return name.toString();
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
