/*
 * Drives the per-watch settings screens: followers, geofences, family and SOS numbers, and silent
 * periods. Each test gives the signed-in user a watch, opens its hub from the device list with
 * hub(), and enters a settings screen through hubRow. An add screen saves and finishes, and its
 * result is handed back to the list so the new row appears. The tests then check the stub server's
 * table through rows(), which filters entries by one field's value under the server's lock. The
 * last tests check the input rules on the fence radius and on silent periods.
 */
package com.sydaria.guoguo.device;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ab.view.wheel.AbWheelView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.devicemanage.AttentionAddActivity;
import com.sydaria.guoguo.ui.devicemanage.AttentionListActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceInfoActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageListActivity;
import com.sydaria.guoguo.ui.devicemanage.FenceAddActivity;
import com.sydaria.guoguo.ui.devicemanage.FenceListActivity;
import com.sydaria.guoguo.ui.devicemanage.MutedTimeActivity;
import com.sydaria.guoguo.ui.devicemanage.MutedTimeAddActivity;
import com.sydaria.guoguo.ui.devicemanage.SOSAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import static org.robolectric.Shadows.shadowOf;

/** Followers, geofences, family and SOS numbers, silent periods, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	/** Add a follower by phone and relation; it is listed; swipe it away. */
	@Test
	public void addAndRemoveAFollower() {
		StubServer s = StubServer.startOnce();
		JsonObject device = Devices.giveWatch(Devices.signIn(), "小北");
		DeviceInfoActivity hub = hub("小北");
		// hubRow taps the named row and returns the hub, so open can find the activity the tap
		// started.
		AttentionListActivity list = open(hubRow(hub, "关注人"), AttentionListActivity.class);
		click(list.findViewById(R.id.btn_add));
		AttentionAddActivity add = open(list, AttentionAddActivity.class);
		type(add, R.id.phone_text, "13900001111");
		type(add, R.id.relation_text, "外婆");
		click(add.findViewById(R.id.okBtn));
		awaitFinished(add);
		// The add screen's result is handed to the list as the system would hand it, which makes
		// the list reload.
		Devices.returnResult(list, add);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		Devices.awaitRow(rows, "13900001111", true);
		// The follower is stored against the watch's serial number, once.
		assertEquals(1, rows(s, "attentions", "eiId", field(device, "serialNum")).size());

		Devices.swipeMenu(rows, "13900001111", "删除");
		Devices.awaitRow(rows, "13900001111", false);
		assertEquals(0, rows(s, "attentions", "eiId", field(device, "serialNum")).size());
	}

	/** Tap the map for the centre, set the radius and the type, save; the fence is listed. */
	@Test
	public void setUpAGeofence() {
		StubServer s = StubServer.startOnce();
		JsonObject device = Devices.giveWatch(Devices.signIn(), "小南");
		FenceListActivity list = open(hubRow(hub("小南"), "电子围栏"), FenceListActivity.class);
		click(list.findViewById(R.id.btn_add));
		final FenceAddActivity add = open(list, FenceAddActivity.class);
		// tapMap waits until the map takes taps, then taps it at the centre.
		tapMap(add, new LatLng(36.6601, 117.0301));
		((SeekBar) add.findViewById(R.id.seekBar)).setProgress(4);
		((Spinner) add.findViewById(R.id.sipnner_title)).setSelection(1);
		// The address is looked up from the centre asynchronously. The test waits for it, since
		// the new list row is found by that text.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return text(add, R.id.address).length() > 0;
			}
		});
		String address = text(add, R.id.address);
		click(add.findViewById(R.id.okBtn));
		awaitFinished(add);
		Devices.returnResult(list, add);
		Devices.awaitRow((ListView) list.findViewById(R.id.list_view), address, true);
		JsonObject fence = rows(s, "fences", "eiImei", field(device, "serialNum")).get(0).getAsJsonObject();
		assertEquals("500", field(fence, "esR"));
		assertEquals("1", field(fence, "esType"));
		assertEquals(36.6601, Double.parseDouble(field(fence, "esX")), 1e-6);
		assertEquals(117.0301, Double.parseDouble(field(fence, "esY")), 1e-6);
	}

	/** The stored numbers load; change them and save. */
	@Test
	public void setTheFamilyAndSosNumbers() {
		StubServer s = StubServer.startOnce();
		JsonObject device = Devices.giveWatch(Devices.signIn(), "小中");
		DeviceInfoActivity hub = hub("小中");
		SOSAddActivity sos = open(hubRow(hub, "亲情号码"), SOSAddActivity.class);
		type(sos, R.id.relative_text, "053188886666");
		type(sos, R.id.father_text, "13900002222");
		type(sos, R.id.mother_text, "13900003333");
		type(sos, R.id.sos_text, "13900002222");
		click(sos.findViewById(R.id.btn_save));
		assertEquals("保存成功", toast());
		assertTrue(sos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sos).getResultCode());
		// The result intent's "RESULT" extra is "Add" after a save.
		assertEquals("Add", shadowOf(sos).getResultIntent().getStringExtra("RESULT"));
		JsonObject saved = s.find("deviceSos", "eiImei", field(device, "serialNum"));
		assertEquals("13900003333", field(saved, "mother"));

		// Opening the same hub row again loads the stored numbers. The test waits for one field to
		// fill before reading the others.
		final SOSAddActivity again = open(hubRow(hub, "亲情号码"), SOSAddActivity.class);
		Devices.await(new Devices.Check() {
			public boolean done() {
				return text(again, R.id.father_text).length() > 0;
			}
		});
		assertEquals("053188886666", text(again, R.id.relative_text));
		assertEquals("13900002222", text(again, R.id.sos_text));
	}

	/** Add a silent period with the time wheels, switch it off, and swipe it away. */
	@Test
	public void setASilentPeriod() {
		StubServer s = StubServer.startOnce();
		JsonObject device = Devices.giveWatch(Devices.signIn(), "小前");
		MutedTimeActivity list = open(hubRow(hub("小前"), "静音时段"), MutedTimeActivity.class);
		click(list.findViewById(R.id.btn_add));
		MutedTimeAddActivity add = open(list, MutedTimeAddActivity.class);
		pickTime(add, R.id.btn_start_time, 8, 0);
		pickTime(add, R.id.btn_end_time, 11, 30);
		click(add.findViewById(R.id.okBtn));
		awaitFinished(add);
		Devices.returnResult(list, add);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The row is found by its end time.
		Devices.awaitRow(rows, "11:30", true);
		final JsonObject period = rows(s, "mutedTimes", "eiImei", field(device, "serialNum")).get(0).getAsJsonObject();
		assertEquals("08:00", field(period, "eqStarttime"));
		// A new period is stored switched on.
		assertEquals("1", field(period, "usingState"));

		ToggleButton toggle = (ToggleButton) Devices.row(rows, "11:30").findViewById(R.id.btn_switch);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The toggle's change reaches the server asynchronously. Because period is the stored
		// object itself, the test waits for its field to change.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return "0".equals(field(period, "usingState"));
			}
		});
		assertEquals("0", field(period, "usingState"));

		Devices.swipeMenu(rows, "11:30", "删除");
		Devices.awaitRow(rows, "11:30", false);
		assertEquals(0, rows(s, "mutedTimes", "eiImei", field(device, "serialNum")).size());
	}

	/** A silent period must end after it starts: an equal or earlier end is refused and nothing is sent. */
	@Test
	public void aSilentPeriodMustEndAfterItStarts() {
		StubServer s = StubServer.startOnce();
		JsonObject device = Devices.giveWatch(Devices.signIn(), "小后");
		MutedTimeActivity list = open(hubRow(hub("小后"), "静音时段"), MutedTimeActivity.class);
		click(list.findViewById(R.id.btn_add));
		MutedTimeAddActivity add = open(list, MutedTimeAddActivity.class);
		pickTime(add, R.id.btn_start_time, 14, 0);
		pickTime(add, R.id.btn_end_time, 9, 0);
		click(add.findViewById(R.id.okBtn));
		assertEquals("开始时间不能大于或等于结束时间", toast());
		// An end equal to the start is refused as well as an earlier one.
		pickTime(add, R.id.btn_end_time, 14, 0);
		click(add.findViewById(R.id.okBtn));
		assertEquals("开始时间不能大于或等于结束时间", toast());
		// After both refusals, the screen stays open and the server holds no period.
		assertTrue(!add.isFinishing());
		assertEquals(0, rows(s, "mutedTimes", "eiImei", field(device, "serialNum")).size());
	}

	/** The fence radius follows the seek bar in 100 m steps, from 100 m to 2000 m, and the circle with it. */
	@Test
	public void aFenceRadiusGoesIn100MetreSteps() {
		Devices.giveWatch(Devices.signIn(), "小左");
		FenceListActivity list = open(hubRow(hub("小左"), "电子围栏"), FenceListActivity.class);
		click(list.findViewById(R.id.btn_add));
		FenceAddActivity add = open(list, FenceAddActivity.class);
		// Before any tap, the range shows the smallest radius.
		assertEquals("100", text(add, R.id.range));
		tapMap(add, new LatLng(36.66, 117.03));
		SeekBar bar = (SeekBar) add.findViewById(R.id.seekBar);
		// The radius follows 100 × (progress + 1): progress 2 gives 300, and the maximum gives
		// 2000. The circle is redrawn with the same value.
		bar.setProgress(2);
		assertEquals("300", text(add, R.id.range));
		assertEquals(300, circle(add).getRadius());
		bar.setProgress(bar.getMax());
		assertEquals("2000", text(add, R.id.range));
		assertEquals(2000, circle(add).getRadius());
	}

	/** Moving the radius before a centre is chosen asks for the centre and draws nothing. */
	@Test
	public void aFenceNeedsACentreFirst() {
		Devices.giveWatch(Devices.signIn(), "小右");
		FenceListActivity list = open(hubRow(hub("小右"), "电子围栏"), FenceListActivity.class);
		click(list.findViewById(R.id.btn_add));
		FenceAddActivity add = open(list, FenceAddActivity.class);
		((SeekBar) add.findViewById(R.id.seekBar)).setProgress(3);
		assertEquals("请先选择中心点", toast());
		assertEquals(0, map(add).getOverlays().size());
	}

	/** Opens the device list as the program does and taps the watch of that wearer. */
	private static DeviceInfoActivity hub(String nickname) {
		// A fresh device list is built on each call, and the test waits for the wearer's row
		// before tapping it.
		DeviceManageListActivity list = Robolectric.buildActivity(DeviceManageListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		Devices.awaitRow(rows, nickname, true);
		Devices.tapRow(rows, nickname);
		return open(list, DeviceInfoActivity.class);
	}

	private static DeviceInfoActivity hubRow(DeviceInfoActivity hub, String row) {
		click(Devices.withText(hub.getWindow().getDecorView(), row));
		return hub;
	}

	/**
	 * Waits for the activity to finish. The assertion message names the class, so a screen that
	 * stays open is easy to spot.
	 */
	private static void awaitFinished(final android.app.Activity a) {
		Devices.await(new Devices.Check() {
			public boolean done() {
				return a.isFinishing();
			}
		});
		assertTrue(a.getClass().getSimpleName() + " finished", a.isFinishing());
	}

	/**
	 * The hour and minute wheels take the value itself as the item number, so 11, 30 gives 11:30.
	 */
	private static void pickTime(MutedTimeAddActivity add, int button, int hour, int minute) {
		click(add.findViewById(button));
		Dialog wheels = ShadowDialog.getLatestDialog();
		((AbWheelView) wheels.findViewById(R.id.wheelView1)).setCurrentItem(hour);
		((AbWheelView) wheels.findViewById(R.id.wheelView2)).setCurrentItem(minute);
		wheels.findViewById(R.id.okBtn).performClick();
	}

	private static BaiduMap map(FenceAddActivity add) {
		return ((MapView) add.findViewById(R.id.bmapView)).getMap();
	}

	/** Waits for the phone's place to be found (the map then takes taps), and taps the map there. */
	private static void tapMap(final FenceAddActivity add, LatLng point) {
		Devices.await(new Devices.Check() {
			public boolean done() {
				return map(add).getOnMapClickListener() != null;
			}
		});
		// The map's click listener is called directly, which stands in for a touch at that point.
		map(add).getOnMapClickListener().onMapClick(point);
	}

	/**
	 * Returns the first circle among the overlays and throws if none is drawn, so radius checks
	 * fail with a clear message.
	 */
	private static Circle circle(FenceAddActivity add) {
		for (Overlay o : map(add).getOverlays()) {
			if (o instanceof Circle) {
				return (Circle) o;
			}
		}
		throw new AssertionError("no circle on the map");
	}

	/**
	 * Collects into a new array every entry whose field equals the value, scanned under the
	 * server's lock; the entries themselves are not copied.
	 */
	private static JsonArray rows(StubServer s, String table, String field, String value) {
		JsonArray out = new JsonArray();
		synchronized (s) {
			for (JsonElement e : s.table(table)) {
				if (value.equals(field(e.getAsJsonObject(), field))) {
					out.add(e);
				}
			}
		}
		return out;
	}
}
