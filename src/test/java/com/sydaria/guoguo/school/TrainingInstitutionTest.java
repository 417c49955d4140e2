/*
 * Drives the training-institution screens under Robolectric. A new parent follows an institution
 * from the recommended list, and the follow is checked in the server's follows table and then in
 * the "my follows" list, before the detail screen's phone and address rows are tried. The private
 * helpers find a row by the "name" entry of its adapter item and tap that row's follow button, so
 * following and unfollowing are the same tap. Effects that arrive later are polled with
 * Schools.await. The second test installs map packages through the shadow package manager and
 * checks which app the address row launches.
 */
package com.sydaria.guoguo.school;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.train.RimSchoolActivity;
import com.sydaria.guoguo.ui.train.RimSchoolListActivity;
import com.sydaria.guoguo.ui.train.RimSchoolMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

import static com.sydaria.guoguo.school.Schools.click;
import static com.sydaria.guoguo.school.Schools.count;
import static com.sydaria.guoguo.school.Schools.next;
import static com.sydaria.guoguo.school.Schools.open;
import static com.sydaria.guoguo.school.Schools.shows;
import static com.sydaria.guoguo.school.Schools.start;
import static com.sydaria.guoguo.school.Schools.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find a nearby training institution, follow it, call it, see it on the map; the map-app choices. */
@RunWith(RobolectricTestRunner.class)
public class TrainingInstitutionTest {

	/** A parent follows 墨香书法培训中心, opens it from "my follows", calls it, maps it, and unfollows it. */
	@Test
	public void followCallAndMapAnInstitution() {
		// A newly created parent is logged in, so the follows counted below by this userid are
		// only the ones this test makes.
		JsonObject parent = Schools.loginNewParent();
		String userId = parent.get("userid").getAsString();
		RimSchoolListActivity recommended = start(RimSchoolListActivity.class,
				new Intent().putExtra("type", "推荐关注").putExtra("regionId", "370102"));
		shows(recommended, "启航英语培训学校");
		// The row must be on screen, because attention reads a child view of the list rather than
		// the adapter.
		attention(recommended, "墨香书法培训中心");
		// The follow is not required to be stored when the tap returns, so the test polls until
		// exactly one follows row exists for this user.
		Schools.await(new Schools.Check() {
			public boolean done() {
				return count("follows", "userId", userId) == 1;
			}
		});
		// The followed institution is orgId 14, the same id the second test passes as schId to
		// open the detail screen directly.
		assertEquals("14", StubServer.startOnce().find("follows", "userId", userId).get("orgId").getAsString());

		RimSchoolListActivity mine = start(RimSchoolListActivity.class, new Intent().putExtra("type", "我的关注"));
		shows(mine, "墨香书法培训中心");
		// The follower label is built from the server's own count for orgId 14, so it holds no
		// matter how many other users follow it.
		shows(mine, count("follows", "orgId", "14") + "人关注");
		// The position comes from row; a -1 here would mean the institution is missing from the
		// list.
		list(mine).performItemClick(null, row(mine, "墨香书法培训中心"), 0);
		RimSchoolActivity org = open(mine, RimSchoolActivity.class);
		shows(org, "0531-86000014");
		shows(org, "寒假班报名通知");

		// The phone row must start a direct ACTION_CALL with a tel: URI, read back from the
		// shadow's queue of started activities.
		click(org, R.id.train_phone_layout);
		Intent call = shadowOf(org).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0531-86000014", call.getDataString());

		click(org, R.id.train_address_layout);
		// No map package is installed in this test, so the address row leads to an AlertDialog;
		// the test polls because it need not be showing when click returns.
		Schools.await(new Schools.Check() {
			public boolean done() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// Picking the first place in the dialog's list must open RimSchoolMap and leave it
		// running.
		places.performItemClick(null, 0, 0);
		assertFalse(open(org, RimSchoolMap.class).isFinishing());

		// A second tap on the same follow button, this time in the "my follows" list, unfollows;
		// the wait covers both the server row and the list row being gone.
		attention(mine, "墨香书法培训中心");
		Schools.await(new Schools.Check() {
			public boolean done() {
				return count("follows", "userId", userId) == 0 && row(mine, "墨香书法培训中心") == -1;
			}
		});
		assertEquals(0, count("follows", "userId", userId));
		assertEquals(-1, row(mine, "墨香书法培训中心"));
	}

	/** The address opens Baidu Map when installed, else AMap, else the in-app search (above). */
	@Test
	public void theAddressOpensAnInstalledMapApp() {
		// Opens the detail screen by schId alone, with no login, and waits for the address to show
		// before any package is installed.
		RimSchoolActivity org = start(RimSchoolActivity.class, new Intent().putExtra("schId", "14"));
		shows(org, "济南市历下区泉城路14号");
		// Only this map package is present, so the address row picks it; the toast, the target
		// package, the URI prefix and the keyword and style query parameters are checked.
		install("com.autonavi.minimap");
		click(org, R.id.train_address_layout);
		assertEquals("即将用高德地图打开", toast());
		Intent amap = shadowOf(org).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", amap.getPackage());
		assertTrue(amap.getDataString().startsWith("androidamap://keywordNavi?sourceApplication=softname&keyword="));
		assertEquals("济南市历下区泉城路14号", amap.getData().getQueryParameter("keyword"));
		assertEquals("2", amap.getData().getQueryParameter("style"));

		// Once the second package is installed as well it takes precedence, and the launched URI
		// carries the address in its address query parameter.
		install("com.baidu.BaiduMap");
		click(org, R.id.train_address_layout);
		assertEquals("即将用百度地图打开", toast());
		android.net.Uri baidu = shadowOf(org).getNextStartedActivity().getData();
		// Scheme, authority and path are joined so the comparison ignores the query string.
		assertEquals("baidumap://map/geocoder", baidu.getScheme() + "://" + baidu.getAuthority() + baidu.getPath());
		assertEquals("济南市历下区泉城路14号", baidu.getQueryParameter("address"));
	}

	/**
	 * A bare PackageInfo registered with the shadow package manager is enough for the app to see
	 * the package as installed; it stays installed for the rest of the test.
	 */
	private static void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * getRefreshableView returns the inner ListView of the pull-to-refresh wrapper, whose adapter
	 * items row reads.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.teacher_new_list)).getRefreshableView();
	}

	/**
	 * Linear scan over adapter positions, matching only Map items whose "name" entry equals the
	 * name; returns the first match, or -1 when none matches, including on an empty list.
	 */
	private static int row(Activity a, String name) {
		ListView list = list(a);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Map && name.equals(((Map<?, ?>) item).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the follow button of the institution's row. */
	private static void attention(Activity a, String name) {
		ListView list = list(a);
		int position = row(a, name);
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible one; an off-screen or missing row (-1) gives null and the
		// findViewById below throws a NullPointerException.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		click(item.findViewById(R.id.trainnews_attention));
	}
}
