/*
 * Drives the watch shop screens under Robolectric against the in-process stub server and checks
 * both what the screens show and what the server's order and stock rows hold afterwards. Each test
 * signs in a fresh parent through Devices, then either walks the real screens or seeds order rows
 * straight into the server's tables with newOrder. Screens hand Intents to each other, and the
 * test starts the next activity itself through Devices.open, or feeds results back with
 * Devices.returnResult. Server rows are read and written only while holding the server's monitor,
 * the same lock Devices.field takes, and the JsonObjects returned are the live rows, so later
 * reads see changes the screens caused.
 */
package com.sydaria.guoguo.device;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.fragment.my.OrderFragment;
import com.sydaria.guoguo.model.OrderModel;
import com.sydaria.guoguo.ui.buydevice.BuyGuoActivity;
import com.sydaria.guoguo.ui.buydevice.OrderDetailActivity;
import com.sydaria.guoguo.ui.buydevice.ProvinceChoiceActivity;
import com.sydaria.guoguo.ui.my.OrderDetail2Activity;
import com.alipay.sdk.pay.guoguo.GuoGuoPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.sydaria.guoguo.device.Devices.click;
import static com.sydaria.guoguo.device.Devices.field;
import static com.sydaria.guoguo.device.Devices.open;
import static com.sydaria.guoguo.device.Devices.text;
import static com.sydaria.guoguo.device.Devices.toast;
import static com.sydaria.guoguo.device.Devices.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buy a watch and pay, the device orders, freight by region, and the buttons an order's status shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceShopTest {

	/** Pick model, colour and quantity, locate, the address in Shandong (freight 8), submit, pay. */
	@Test
	public void buyAWatchAndPay() {
		// startOnce hands back the shared server whose tables are checked after the order is
		// placed.
		StubServer s = StubServer.startOnce();
		JsonObject user = Devices.signIn();
		final BuyGuoActivity buy = Robolectric.buildActivity(BuyGuoActivity.class).setup().get();
		final RadioGroup models = (RadioGroup) buy.findViewById(R.id.device_category_choice);
		// The model choices load from the network, so the test idles until the 通话版 button exists
		// before tapping it.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return Devices.withText(models, "通话版") != null;
			}
		});
		click(Devices.withText(models, "通话版"));
		click(Devices.withText(buy.findViewById(R.id.device_color_choice), "蓝色"));
		// Stock is read before the order so the later inventory check can expect exactly two
		// fewer.
		String stock = text(buy, R.id.stock_num);
		click(buy.findViewById(R.id.device_inc));
		click(buy.findViewById(R.id.device_inc));
		click(buy.findViewById(R.id.okBtn));
		OrderDetailActivity form = open(buy, OrderDetailActivity.class);
		assertEquals("×2", text(form, R.id.device_num));
		click(form.findViewById(R.id.postionBtn));
		// Locating goes through the network, so the looper is idled before the located address is
		// read.
		Screen.waitForNetwork(50);
		assertEquals("the located address", "山东省济南市历下区", text(form, R.id.positionChoice));

		chooseRegion(form, "山东省", "济南市", "历下区");
		assertEquals("￥8", text(form, R.id.device_carriage));
		// 606.0 is the two watches plus the 8 freight: 606 − 8 = 598 = 2 × 299.
		assertEquals("总计:￥606.0", text(form, R.id.device_order_price));
		type(form, R.id.order_personName, "王家长");
		type(form, R.id.order_phoneNumber, "13900004444");
		type(form, R.id.order_address, "经十路88号");
		click(form.findViewById(R.id.okBtn));
		assertEquals("下单完成", toast());
		Intent toPay = Devices.started(form);
		assertEquals(GuoGuoPayActivity.class.getName(), toPay.getComponent().getClassName());
		String eoNo = toPay.getStringExtra("orderNumber");
		// deviceOrder returns the live row in the orders table, so the status check after payment
		// reads what the pay screen changed.
		JsonObject order = deviceOrder(s, eoNo);
		assertEquals(field(user, "userid"), field(order, "userId"));
		assertEquals("1", field(order, "eoStatus"));
		assertEquals("606.00", field(order, "eoAmount"));
		assertEquals("通话版", field(order, "eiType"));
		assertEquals("山东省济南市历下区经十路88号", field(order, "address"));
		// inventory looks up the product property with eiType "2" and eiTinct "2"; its count must
		// have dropped by the two watches bought.
		assertEquals(String.valueOf(Integer.parseInt(stock) - 2), inventory(s, "2", "2"));

		final GuoGuoPayActivity pay = Robolectric.buildActivity(GuoGuoPayActivity.class, toPay).setup().get();
		// The pay answer is switched back in finally so a failed assertion cannot leave later
		// payments succeeding.
		Screen.answerPaid(true);
		try {
			click(pay.findViewById(R.id.okBtn));
			assertEquals("支付成功", toast());
		} finally {
			Screen.answerPaid(false);
		}
		// Reads the same live row as before, now expected to have moved from status 1 to 2.
		assertEquals("2", field(order, "eoStatus"));
	}

	/** An unpaid order is paid from its detail, another cancelled; a shipped one confirmed, another returned. */
	@Test
	public void followTheDeviceOrders() {
		StubServer s = StubServer.startOnce();
		JsonObject user = Devices.signIn();
		// Four rows are seeded, two with status "1" and two with "3", so each action gets its own
		// order and none depends on another's outcome.
		JsonObject toPay = newOrder(s, user, "1");
		JsonObject toCancel = newOrder(s, user, "1");
		JsonObject toConfirm = newOrder(s, user, "3");
		JsonObject toReturn = newOrder(s, user, "3");

		OrderDetail2Activity detail = detail(toPay);
		click(detail.findViewById(R.id.okBtn));
		GuoGuoPayActivity pay = open(detail, GuoGuoPayActivity.class);
		Screen.answerPaid(true);
		try {
			click(pay.findViewById(R.id.okBtn));
			assertEquals("支付成功", toast());
		} finally {
			Screen.answerPaid(false);
		}
		assertEquals("2", field(toPay, "eoStatus"));

		detail = detail(toCancel);
		click(detail.findViewById(R.id.cancelBtn));
		// Cancelling, confirming and returning each ask first; confirm taps 确定 in the latest
		// dialog.
		confirm();
		assertEquals("订单已取消", toast());
		// A cancelled order closes its detail screen, unlike confirm and return, which are only
		// checked through toast and status.
		assertTrue(detail.isFinishing());
		assertEquals("0", field(toCancel, "eoStatus"));

		detail = detail(toConfirm);
		assertEquals("确认收货", text(detail, R.id.okBtn));
		click(detail.findViewById(R.id.okBtn));
		confirm();
		assertEquals("已确认收货", toast());
		assertEquals("4", field(toConfirm, "eoStatus"));

		detail = detail(toReturn);
		assertEquals("申请退货", text(detail, R.id.cancelBtn));
		click(detail.findViewById(R.id.cancelBtn));
		confirm();
		assertEquals("已申请退货", toast());
		assertEquals("6", field(toReturn, "eoStatus"));
	}

	/** Freight goes by the province: Shandong 8, Beijing 12. */
	@Test
	public void freightGoesByRegion() {
		// Sign-in is needed even though no server rows are checked; the buy activity only serves
		// as the Context for the form's Intent.
		Devices.signIn();
		BuyGuoActivity buy = Robolectric.buildActivity(BuyGuoActivity.class).setup().get();
		Intent intent = new Intent(buy, OrderDetailActivity.class);
		intent.putExtra("order", order());
		OrderDetailActivity form = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// Beijing takes two names, province and district, since chooseRegion taps as many levels
		// as it is given.
		chooseRegion(form, "北京市", "东城区");
		assertEquals("￥12", text(form, R.id.device_carriage));
		// With one watch at 299 and carriage reset by the region: 299 + 12 = 311, then 299 + 8 =
		// 307 for Shandong.
		assertEquals("总计:￥311.0", text(form, R.id.device_order_price));
		chooseRegion(form, "山东省", "青岛市", "市南区");
		assertEquals("￥8", text(form, R.id.device_carriage));
		assertEquals("总计:￥307.0", text(form, R.id.device_order_price));
	}

	/** An order's status decides its buttons: in the detail 1 pay/cancel, 3 confirm/return, 2 none; in the list 2 offers a refund. */
	@Test
	public void anOrdersStatusDecidesItsButtons() {
		StubServer s = StubServer.startOnce();
		JsonObject user = Devices.signIn();
		assertEquals(View.VISIBLE, detail(newOrder(s, user, "1")).findViewById(R.id.btn_layout).getVisibility());
		OrderDetail2Activity shipped = detail(newOrder(s, user, "3"));
		assertEquals(View.VISIBLE, shipped.findViewById(R.id.btn_layout).getVisibility());
		assertEquals("确认收货", text(shipped, R.id.okBtn));
		JsonObject paid = newOrder(s, user, "2");
		// A status "2" order shows no button bar in its detail, yet offers a refund in the list
		// below.
		assertEquals(View.GONE, detail(paid).findViewById(R.id.btn_layout).getVisibility());

		// A bare FragmentActivity hosts the list with a FrameLayout carrying main_tab_content, the
		// id the transaction adds the fragment to.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout box = new FrameLayout(host);
		box.setId(R.id.main_tab_content);
		host.setContentView(box);
		OrderFragment orders = new OrderFragment();
		orders.setEoStatus("2");
		// commitNow runs the transaction at once, so getView is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, orders).commitNow();
		ListView list = (ListView) orders.getView().findViewById(R.id.list_view);
		Devices.awaitRow(list, field(paid, "eoNo"), true);
		View row = Devices.row(list, field(paid, "eoNo"));
		assertEquals("申请退款", rowText(row, R.id.okBtn));
		click(row.findViewById(R.id.okBtn));
		confirm();
		// After the refund the row must leave the status 2 list; the wait succeeds only once it is
		// gone.
		Devices.awaitRow(list, field(paid, "eoNo"), false);
		assertEquals("5", field(paid, "eoStatus"));
	}

	/** Opens the order's detail as the order list does (its row's OrderModel under "order"). */
	private static OrderDetail2Activity detail(JsonObject order) {
		// Only the number, status and status name are set, as the list's row model carries them;
		// the detail loads the rest from the server.
		OrderModel m = new OrderModel();
		m.setOrderNumber(field(order, "eoNo"));
		m.setEoStatus(field(order, "eoStatus"));
		m.setStatus(field(order, "eoStatusName"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail2Activity.class).putExtra("order", m);
		final OrderDetail2Activity detail = Robolectric.buildActivity(OrderDetail2Activity.class, intent).setup().get();
		// The detail is ready once the person's name is filled, which happens only after its
		// server reply.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return text(detail, R.id.order_person_name).length() > 0;
			}
		});
		return detail;
	}

	/** Taps 确定 in the confirmation dialog. */
	private static void confirm() {
		// Dialogs have no ids to look up, so the button is found by its text under the dialog's
		// decor view.
		click(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
	}

	/**
	 * Depth-first search in child order for a TextView whose text equals the given one exactly,
	 * unlike Devices.withText, which matches on contains; returns null when none matches.
	 */
	private static View button(View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = button(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps province, city and district in the region picker and hands the choice back to the form. */
	private static void chooseRegion(OrderDetailActivity form, String... names) {
		click(form.findViewById(R.id.positionChoice));
		// The picker is started by the form, so open takes it from the form's started Intents.
		ProvinceChoiceActivity picker = open(form, ProvinceChoiceActivity.class);
		for (String name : names) {
			Screen.waitForNetwork(50);
			// The list is fetched anew for each name because the picker's current fragment changes
			// with every level tapped.
			ListView list = (ListView) ProvinceChoiceActivity.currFragment.getView().findViewById(R.id.city_list);
			Devices.awaitRow(list, name, true);
			Devices.tapRow(list, name);
		}
		// Tapping the last level must finish the picker; only then is its result handed back to
		// the form.
		assertTrue(picker.isFinishing());
		Devices.returnResult(form, picker);
		// The longer wait lets the form fetch and show the freight for the new region before the
		// caller checks it.
		Screen.waitForNetwork(300);
	}

	/**
	 * A one-watch order at 299 with carriage "0", so the freight shown comes only from the region
	 * picked.
	 */
	private static com.sydaria.guoguo.model.Order order() {
		com.sydaria.guoguo.model.Order o = new com.sydaria.guoguo.model.Order();
		o.setProductInfo("果果儿童定位手表");
		o.setDeviceNum(1);
		o.setCategory("1");
		o.setColor("1");
		o.setDevicePrice("299");
		o.setCarriage("0");
		o.setImageUrl("http://download.edu-platform.example/upload/shop/watch_1_1.jpg");
		return o;
	}

	private static JsonObject newOrder(StubServer s, JsonObject user, String status) {
		synchronized (s) {
			// Copies a seeded order row and gives it a new eoNo from newId, so repeated calls
			// never clash.
			JsonObject o = deviceOrder(s, "EO20261201001").deepCopy();
			o.addProperty("eoNo", "EOT" + s.newId());
			o.addProperty("userId", field(user, "userid"));
			o.addProperty("createUser", field(user, "userid"));
			o.addProperty("eoStatus", status);
			// The status indexes the four names, so only "0" to "3" are accepted; any other value
			// throws here.
			o.addProperty("eoStatusName", new String[]{"已取消", "待付款", "待发货", "已发货"}[Integer.parseInt(status)]);
			s.table("orders").add(o);
			return o;
		}
	}

	private static JsonObject deviceOrder(StubServer s, String eoNo) {
		synchronized (s) {
			for (com.google.gson.JsonElement e : s.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("eoNo") && eoNo.equals(o.get("eoNo").getAsString())) {
					return o;
				}
			}
		}
		// Failing with AssertionError makes a missing order a test failure rather than a null read
		// later.
		throw new AssertionError("no order " + eoNo);
	}

	private static String inventory(StubServer s, String type, String colour) {
		synchronized (s) {
			// Only the first product row's propertyList is searched; with no matching pair the
			// method returns null and the caller's assertEquals fails.
			for (com.google.gson.JsonElement e : s.table("deviceProducts").get(0).getAsJsonObject().getAsJsonArray("propertyList")) {
				JsonObject p = e.getAsJsonObject();
				if (type.equals(p.get("eiType").getAsString()) && colour.equals(p.get("eiTinct").getAsString())) {
					return p.get("inventory").getAsString();
				}
			}
		}
		return null;
	}

	private static String rowText(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}
}
