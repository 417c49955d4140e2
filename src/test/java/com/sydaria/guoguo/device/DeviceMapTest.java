/*
 * Checks the map screen for a watch. The tests give the user a new watch and copy another watch's
 * stored location reports onto its serial number. They then press the locate, navigate, track and
 * history buttons and read the resulting marker and polyline from the map's overlays. The date and
 * time dialogs are driven through their wheels, and the history replay is checked by the order of
 * the route's points.
 */
package com.sydaria.guoguo.device;

import android.app.Dialog;
import android.widget.Spinner;

import com.ab.view.wheel.AbWheelView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.buydevice.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.sydaria.guoguo.device.Devices.click;
import static com.sydaria.guoguo.device.Devices.field;
import static com.sydaria.guoguo.device.Devices.text;
import static com.sydaria.guoguo.device.Devices.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Locate and track a watch on the map: position, route, live tracking, history replay. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMapTest {

	/** The watch's last report is marked; navigation draws a route; tracking is asked; history replays. */
	@Test
	public void locateAndTrackAWatch() {
		StubServer s = StubServer.startOnce();
		JsonObject device = Devices.giveWatch(Devices.signIn(), "小定");
		String serial = field(device, "serialNum");
		// Copies are collected first and added afterwards, because adding to the table while
		// iterating it would break the iterator.
		synchronized (s) {
			List<JsonObject> copies = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("deviceReports")) {
				if ("860000000000001".equals(e.getAsJsonObject().get("eiImei").getAsString())) {
					JsonObject copy = e.getAsJsonObject().deepCopy();
					copy.addProperty("eiImei", serial);
					copies.add(copy);
				}
			}
			for (JsonObject copy : copies) {
				s.table("deviceReports").add(copy);
			}
		}
		final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// The title spinner fills once the user's devices have loaded; the buttons are pressed
		// only after that.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return ((Spinner) map.findViewById(R.id.include_title)).getCount() > 0;
			}
		});

		// 定位: a marker at the last report (08:40)
		click(map.findViewById(R.id.map_btn_point));
		Devices.await(new Devices.Check() {
			public boolean done() {
				return marker(map) != null;
			}
		});
		// The marker stands at the coordinates of the latest report.
		assertEquals(36.6520, marker(map).getPosition().latitude, 1e-6);
		assertEquals(117.1213, marker(map).getPosition().longitude, 1e-6);

		// 导航: a driving route from the phone to the watch
		click(map.findViewById(R.id.map_btn_navigation));
		Devices.await(new Devices.Check() {
			public boolean done() {
				return route(map) != null;
			}
		});
		assertNotNull(route(map));

		// 动态追踪: the watch is asked to report
		click(map.findViewById(R.id.map_btn_track));
		assertEquals("已通知设备开始追踪", toast());
		// The device object is read again, so this shows the server recorded the tracking request.
		assertNotNull(field(device, "trackingSince"));

		// 历史轨迹: 2025-12-16 08:05-08:35 replays the three reports of that half hour
		click(map.findViewById(R.id.btn_date));
		Dialog date = ShadowDialog.getLatestDialog();
		((AbWheelView) date.findViewById(R.id.wheelView1)).setCurrentItem(2025 - 1900);
		((AbWheelView) date.findViewById(R.id.wheelView2)).setCurrentItem(11);
		((AbWheelView) date.findViewById(R.id.wheelView3)).setCurrentItem(15);
		date.findViewById(R.id.okBtn).performClick();
		assertEquals("2025年12月16日", text(map, R.id.btn_date));
		click(map.findViewById(R.id.btn_time));
		Dialog time = ShadowDialog.getLatestDialog();
		((AbWheelView) time.findViewById(R.id.wheelView1)).setCurrentItem(8);
		((AbWheelView) time.findViewById(R.id.wheelView2)).setCurrentItem(5);
		((AbWheelView) time.findViewById(R.id.wheelView3)).setCurrentItem(8);
		((AbWheelView) time.findViewById(R.id.wheelView4)).setCurrentItem(35);
		time.findViewById(R.id.okBtn).performClick();
		assertEquals("08:05-08:35", text(map, R.id.btn_time));
		click(map.findViewById(R.id.map_btn_reshow));
		// The navigation route is also a polyline, so the test waits until the first point is the
		// first report of the chosen half hour rather than just for any route.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return route(map) != null && Math.abs(route(map).getPoints().get(0).latitude - 36.6514) < 1e-6;
			}
		});
		List<com.baidu.mapapi.model.LatLng> points = route(map).getPoints();
		assertEquals(36.6514, points.get(0).latitude, 1e-6);
		assertEquals(36.6518, points.get(points.size() - 1).latitude, 1e-6);
		for (int i = 1; i < points.size(); i++) { // the reports in their order, never back
			assertTrue(points.get(i).latitude >= points.get(i - 1).latitude);
		}
	}

	private static BaiduMap baidu(MapActivity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Returns the first marker among the overlays, or null before any is drawn.
	 */
	private static Marker marker(MapActivity map) {
		for (Overlay o : baidu(map).getOverlays()) {
			if (o instanceof Marker) {
				return (Marker) o;
			}
		}
		return null;
	}

	/**
	 * Returns the first polyline among the overlays, or null if there is none.
	 */
	private static Polyline route(MapActivity map) {
		for (Overlay o : baidu(map).getOverlays()) {
			if (o instanceof Polyline) {
				return (Polyline) o;
			}
		}
		return null;
	}
}
