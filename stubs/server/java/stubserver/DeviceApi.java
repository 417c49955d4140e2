/*
 * The backend replacement: the child watch (binding, the wearer's profile, followers, geofences,
 * silent periods, family and SOS numbers, position and history track) and the device shop with its
 * orders. A watch's positions are its reports in the seed data (table deviceReports); device orders
 * live in the shared orders table (type "device") and become paid only through /guoguo/rest/paynotify.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class DeviceApi {

	public static void register(final StubServer s) {
		// ---- binding and the wearer ----
		s.on("url_mydevice_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(myDevices(s, r.get("userId"), true));
			}
		});
		s.on("url_device_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.ok(myDevices(s, r.get("userId"), false));
			}
		});
		s.on("url_device_add", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject device = s.find("devices", "serialNum", r.get("serialNum").trim());
				if (device == null) {
					return Reply.code("0001", "设备串号不存在");
				}
				if (!str(device, "userId").isEmpty() && !str(device, "userId").equals(r.get("userId"))) {
					return Reply.code("0002", "该设备已被绑定");
				}
				JsonObject o = Reply.code("0000", "成功");
				o.addProperty("eqId", str(device, "eqId"));
				return o;
			}
		});
		s.on("url_device_bind", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject device = s.find("devices", "eqId", r.get("eqId"));
				if (device == null) {
					return Reply.code("0001", "设备不存在");
				}
				if (!str(device, "userId").isEmpty() && !str(device, "userId").equals(r.get("userId"))) {
					return Reply.code("0002", "该设备已被绑定");
				}
				JsonObject wearer = new JsonObject();
				wearer.addProperty("useId", s.newId());
				wearer.addProperty("userPic", "");
				fillWearer(wearer, r);
				s.table("wearers").add(wearer);
				device.addProperty("userId", r.get("userId"));
				device.addProperty("useId", str(wearer, "useId"));
				return Reply.code("0000", "绑定成功");
			}
		});
		s.on("url_device_unbind", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject device = s.find("devices", "eqId", r.get("eqId"));
				if (device == null || !r.get("userId").equals(str(device, "userId"))) {
					return Reply.code("0001", "没有绑定该设备");
				}
				device.addProperty("userId", "");
				device.addProperty("useId", "");
				return Reply.code("0000", "解绑成功");
			}
		});
		s.on("url_device_info_detail", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject wearer = s.find("wearers", "useId", r.get("useId"));
				if (wearer == null) {
					return Reply.code("0001", "没有该设备使用者");
				}
				return Reply.ok(wearer);
			}
		});
		s.on("url_update_equser", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject wearer = s.find("wearers", "useId", r.get("useId"));
				if (wearer == null) {
					return Reply.code("0001", "没有该设备使用者");
				}
				fillWearer(wearer, r);
				JsonObject o = Reply.code("0000", "保存成功");
				o.addProperty("photo", str(wearer, "userPic"));
				return o;
			}
		});
		// ---- followers ----
		s.on("url_attention_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.success("pageList", rows(s, "attentions", "eiId", r.get("eiId")));
			}
		});
		s.on("url_attention_add", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				for (JsonElement e : rows(s, "attentions", "eiId", r.get("eiId"))) {
					if (r.get("followerTel").equals(str(e.getAsJsonObject(), "followerTel"))) {
						return Reply.fail("该号码已是关注者");
					}
				}
				JsonObject row = new JsonObject();
				row.addProperty("id", s.newId());
				copy(row, r, "eiId", "followerTel", "relation", "createUser");
				s.table("attentions").add(row);
				JsonObject o = Reply.success(null, null);
				o.addProperty("msg", "添加成功");
				return o;
			}
		});
		s.on("url_attention_del", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return remove(s, "attentions", r.get("id")) ? Reply.success(null, null) : Reply.fail("记录不存在");
			}
		});
		// ---- geofences ----
		s.on("url_fence_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.success("pageList", rows(s, "fences", "eiImei", r.get("eiImei")));
			}
		});
		s.on("url_fence_add", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject row = r.get("id").isEmpty() ? null : s.find("fences", "id", r.get("id"));
				if (row == null) {
					row = new JsonObject();
					row.addProperty("id", s.newId());
					row.addProperty("createUser", r.get("createUser"));
					s.table("fences").add(row);
				}
				copy(row, r, "eiImei", "esAddress", "esX", "esY", "esR", "esType");
				JsonObject o = Reply.success(null, null);
				o.addProperty("msg", "保存成功");
				return o;
			}
		});
		s.on("url_fence_del", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return remove(s, "fences", r.get("id")) ? Reply.success(null, null) : Reply.fail("记录不存在");
			}
		});
		// ---- silent periods ----
		s.on("url_muted_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return Reply.success("pageList", rows(s, "mutedTimes", "eiImei", r.get("eiImei")));
			}
		});
		s.on("url_muted_add", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject row = r.get("id").isEmpty() ? null : s.find("mutedTimes", "id", r.get("id"));
				if (row == null) {
					row = new JsonObject();
					row.addProperty("id", s.newId());
					row.addProperty("createUser", r.get("createUser"));
					row.addProperty("eiImei", r.get("eiImei"));
					s.table("mutedTimes").add(row);
				}
				// a toggle sends only the state
				for (String key : new String[]{"eqStarttime", "eqEndtime", "usingState"}) {
					if (!r.get(key).isEmpty()) {
						row.addProperty(key, r.get(key));
					}
				}
				JsonObject o = Reply.success(null, null);
				o.addProperty("msg", "保存成功");
				return o;
			}
		});
		s.on("url_muted_del", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return remove(s, "mutedTimes", r.get("id")) ? Reply.success(null, null) : Reply.fail("记录不存在");
			}
		});
		// ---- family and SOS numbers: one row per watch; the SOS list shows its filled numbers ----
		s.on("url_device_sos", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject row = s.find("deviceSos", "eiImei", r.get("eiImei"));
				if (row == null) {
					row = new JsonObject();
					for (String key : new String[]{"id", "family", "dad", "mother", "sos"}) {
						row.addProperty(key, "");
					}
				}
				return Reply.success("obj", row);
			}
		});
		s.on("url_device_sos_save", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject row = s.find("deviceSos", "eiImei", r.get("eiImei"));
				if (row == null) {
					row = new JsonObject();
					row.addProperty("id", s.newId());
					row.addProperty("eiImei", r.get("eiImei"));
					s.table("deviceSos").add(row);
				}
				copy(row, r, "family", "dad", "mother", "sos");
				JsonObject o = Reply.success(null, null);
				o.addProperty("msg", "保存成功");
				return o;
			}
		});
		s.on("url_sos_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				JsonObject row = s.find("deviceSos", "eiImei", r.get("eiImei"));
				if (row != null) {
					for (String key : new String[]{"sos", "family", "dad", "mother"}) {
						if (!str(row, key).isEmpty()) {
							JsonObject item = new JsonObject();
							item.addProperty("id", str(row, "id") + "-" + key);
							item.addProperty("esosTel", str(row, key));
							list.add(item);
						}
					}
				}
				return Reply.success("pageList", list);
			}
		});
		s.on("url_sos_del", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				String[] id = r.get("id").split("-");
				JsonObject row = s.find("deviceSos", "id", id[0]);
				if (row == null || id.length < 2 || !row.has(id[1])) {
					return Reply.code("0001", "号码不存在");
				}
				row.addProperty(id[1], "");
				return Reply.code("0000", "删除成功");
			}
		});
		// ---- position and track: the watch's reports ----
		s.on("url_map_show", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject last = null;
				for (JsonElement e : rows(s, "deviceReports", "eiImei", r.get("eiImei"))) {
					JsonObject report = e.getAsJsonObject();
					if (last == null || str(report, "elTime").compareTo(str(last, "elTime")) > 0) {
						last = report;
					}
				}
				if (last == null) {
					JsonObject o = Reply.fail("没有设备位置");
					o.add("dataObj", new JsonObject());
					return o;
				}
				return Reply.success("dataObj", last);
			}
		});
		s.on("url_map_reshow", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				// the app's date picker does not pad month and day ("2025-6-1 08:00:00")
				Date from = time(r.get("searchStartDateStr"));
				Date to = time(r.get("searchEndDateStr"));
				if (from == null || to == null) {
					JsonObject o = Reply.fail("时间格式不正确");
					o.add("dataList", new JsonArray());
					return o;
				}
				java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
				for (JsonElement e : rows(s, "deviceReports", "eiImei", r.get("eiImei"))) {
					Date at = time(str(e.getAsJsonObject(), "elTime"));
					if (!at.before(from) && !at.after(to)) {
						found.add(e.getAsJsonObject());
					}
				}
				java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return str(a, "elTime").compareTo(str(b, "elTime"));
					}
				});
				JsonArray list = new JsonArray();
				for (JsonObject report : found) {
					list.add(report);
				}
				return Reply.success("dataList", list);
			}
		});
		s.on("url_map_track", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject device = s.find("devices", "serialNum", r.get("eiImei"));
				if (device == null) {
					return Reply.fail("设备不存在");
				}
				device.addProperty("trackingSince", now());
				JsonObject o = Reply.success(null, null);
				o.addProperty("msg", "已通知设备开始追踪");
				return o;
			}
		});
		// ---- the shop ----
		s.on("url_device_search", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject product = s.table("deviceProducts").get(0).getAsJsonObject();
				JsonObject o = Reply.success(null, null);
				for (String key : new String[]{"propertyList", "eiColList", "eiTypeList", "imageList", "eiName", "eiPrice"}) {
					o.add(key, product.get(key));
				}
				return o;
			}
		});
		s.on("url_get_eofreight", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject freight = s.find("deviceFreights", "craPro", r.get("craPro"));
				JsonObject o = freight == null ? Reply.fail("该地区暂不配送") : Reply.success(null, null);
				o.addProperty("eoFreight", freight == null ? "0" : str(freight, "eoFreight"));
				return o;
			}
		});
		s.on("url_order_add", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject product = s.table("deviceProducts").get(0).getAsJsonObject();
				JsonObject property = null;
				for (JsonElement e : product.getAsJsonArray("propertyList")) {
					JsonObject p = e.getAsJsonObject();
					if (r.get("eiType").equals(str(p, "eiType")) && r.get("eiTinct").equals(str(p, "eiTinct"))) {
						property = p;
					}
				}
				JsonObject freight = s.find("deviceFreights", "craPro", r.get("craPro"));
				int num = r.getInt("eoTotalnum", 0);
				if (property == null || num <= 0) {
					return Reply.fail("请选择型号、颜色和数量");
				}
				if (freight == null) {
					return Reply.fail("该地区暂不配送");
				}
				int inventory = Integer.parseInt(str(property, "inventory"));
				if (num > inventory) {
					return Reply.fail("库存不足");
				}
				property.addProperty("inventory", String.valueOf(inventory - num));
				double price = Double.parseDouble(str(product, "eiPrice"));
				double fee = Double.parseDouble(str(freight, "eoFreight"));
				JsonObject order = new JsonObject();
				order.addProperty("type", "device");
				order.addProperty("eoNo", "EO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.newId());
				order.addProperty("userId", r.get("createUser"));
				order.addProperty("createUser", r.get("createUser"));
				status(order, "1");
				order.addProperty("eoOrdertime", now());
				order.addProperty("eiName", str(product, "eiTitle"));
				order.addProperty("eiPrice", str(product, "eiPrice"));
				order.addProperty("eiPicurl", str(property, "eiPicurl"));
				order.addProperty("eiType", label(product, "eiTypeList", r.get("eiType")));
				order.addProperty("eiXol", label(product, "eiColList", r.get("eiTinct")));
				order.addProperty("eoTotalnum", String.valueOf(num));
				order.addProperty("eoSubtotal", money(price * num));
				order.addProperty("eoFreight", money(fee));
				order.addProperty("eoAmount", money(price * num + fee));
				copy(order, r, "craPro", "craCity", "craArea", "craAddr", "craPerson", "craPhone");
				order.addProperty("address", region(r.get("craPro")) + region(r.get("craCity")) + region(r.get("craArea"))
						+ r.get("craAddr"));
				s.table("orders").add(order);
				JsonObject o = Reply.success("eoNo", order.get("eoNo"));
				o.addProperty("msg", "下单成功");
				return o;
			}
		});
		s.on("url_order_list", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.table("orders")) {
					JsonObject o = e.getAsJsonObject();
					if ("device".equals(str(o, "type")) && r.get("createUser").equals(str(o, "userId"))
							&& (r.get("eoStatus").isEmpty() || r.get("eoStatus").equals(str(o, "eoStatus")))) {
						list.add(o);
					}
				}
				return Reply.success("dataList", list);
			}
		});
		s.on("url_order_search_detail", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject order = deviceOrder(s, r.get("eoNo"));
				if (order == null || !r.get("createUser").equals(str(order, "userId"))) {
					JsonObject o = Reply.fail("订单不存在");
					o.add("dataObj", new JsonObject());
					return o;
				}
				return Reply.success("dataObj", order);
			}
		});
		s.on("url_order_cancel", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return change(s, r.get("eoNo"), "1", "0", "订单已取消", false);
			}
		});
		s.on("url_product_confirm", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return change(s, r.get("eoNo"), "3", "4", "已确认收货", false);
			}
		});
		s.on("url_rebate", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				return change(s, r.get("eoNo"), "2", "5", "已申请退款", true);
			}
		});
		s.on("url_refund_goods", new StubServer.Handler() {
			public Object handle(StubServer.Request r) {
				JsonObject order = deviceOrder(s, r.get("eoNo"));
				if (order != null && "3".equals(str(order, "eoStatus"))) {
					return change(s, r.get("eoNo"), "3", "6", "已申请退货", true);
				}
				return change(s, r.get("eoNo"), "4", "6", "已申请退货", true);
			}
		});
	}

	/** The status names of a device order. */
	private static final String[] STATUS_NAMES = {"已取消", "待付款", "待发货", "已发货", "已完成", "退款中", "退货中"};

	private static void status(JsonObject order, String status) {
		order.addProperty("eoStatus", status);
		order.addProperty("eoStatusName", STATUS_NAMES[Integer.parseInt(status)]);
	}

	/** Moves an order from one status to the next; answers E1, or code/msg when codeReply. */
	private static JsonObject change(StubServer s, String eoNo, String from, String to, String done, boolean codeReply) {
		JsonObject order = deviceOrder(s, eoNo);
		if (order == null || !from.equals(str(order, "eoStatus"))) {
			String msg = order == null ? "订单不存在" : "订单状态为" + str(order, "eoStatusName") + "，不能操作";
			return codeReply ? Reply.code("0001", msg) : Reply.fail(msg);
		}
		status(order, to);
		if (codeReply) {
			return Reply.code("0000", done);
		}
		JsonObject o = Reply.success(null, null);
		o.addProperty("msg", done);
		return o;
	}

	private static JsonObject deviceOrder(StubServer s, String eoNo) {
		for (JsonElement e : s.table("orders")) {
			JsonObject o = e.getAsJsonObject();
			if ("device".equals(str(o, "type")) && eoNo.equals(str(o, "eoNo"))) {
				return o;
			}
		}
		return null;
	}

	/** The user's bound watches, as the device lists read them. */
	private static JsonArray myDevices(StubServer s, String userId, boolean withPhoto) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("devices")) {
			JsonObject device = e.getAsJsonObject();
			if (!userId.isEmpty() && userId.equals(str(device, "userId"))) {
				JsonObject wearer = s.find("wearers", "useId", str(device, "useId"));
				JsonObject row = new JsonObject();
				row.addProperty("useName", wearer == null ? "" : str(wearer, "nickname"));
				row.addProperty("serialNum", str(device, "serialNum"));
				row.addProperty("eqId", str(device, "eqId"));
				row.addProperty("useId", str(device, "useId"));
				if (withPhoto) {
					row.addProperty("coverImg", wearer == null ? "" : str(wearer, "userPic"));
				}
				list.add(row);
			}
		}
		return list;
	}

	private static void fillWearer(JsonObject wearer, StubServer.Request r) {
		copy(wearer, r, "nickname", "userSex", "userWeight", "userHight", "userBirth", "userAge", "userSchool",
				"userClass", "startTime", "endTime");
		if (r.uploads.containsKey("photo")) {
			wearer.addProperty("userPic", r.uploads.get("photo").substring(1));
		}
	}

	private static void copy(JsonObject row, StubServer.Request r, String... keys) {
		for (String key : keys) {
			row.addProperty(key, r.get(key));
		}
	}

	private static JsonArray rows(StubServer s, String table, String field, String value) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table(table)) {
			if (value.equals(str(e.getAsJsonObject(), field))) {
				list.add(e);
			}
		}
		return list;
	}

	private static boolean remove(StubServer s, String table, String id) {
		for (Iterator<JsonElement> it = s.table(table).iterator(); it.hasNext(); ) {
			if (id.equals(str(it.next().getAsJsonObject(), "id"))) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static String label(JsonObject product, String list, String value) {
		for (JsonElement e : product.getAsJsonArray(list)) {
			if (value.equals(str(e.getAsJsonObject(), "value"))) {
				return str(e.getAsJsonObject(), "label");
			}
		}
		return value;
	}

	/** A region's name from the app's region table (src/main/assets/region.txt), "" if unknown. */
	private static String region(String id) {
		try {
			for (String line : Files.readAllLines(new File("src/main/assets/region.txt").toPath(), StandardCharsets.UTF_8)) {
				String[] parts = line.split(",");
				if (parts.length > 1 && parts[0].trim().equals(id)) {
					return parts[1].trim();
				}
			}
		} catch (Exception e) {
			// no names: the address is the street alone
		}
		return "";
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	private static Date time(String text) {
		try {
			return new SimpleDateFormat("yyyy-M-d H:m:s").parse(text.trim());
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
