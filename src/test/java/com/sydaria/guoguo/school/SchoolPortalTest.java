/*
 * Checks the school portal screens under Robolectric against the stub server: one school's
 * sections and its "more" lists, the portal of a logged-in parent's class, a parent with no class,
 * and picking a school from a search. Screens are opened either by building the started activity
 * with open or by checking only the Intent with next. The school search hands its choice over
 * through the default EventBus, which the test subscribes to and always unsubscribes from.
 */
package com.sydaria.guoguo.school;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.SchoolModel;
import com.sydaria.guoguo.ui.campus.CampusActivity;
import com.sydaria.guoguo.ui.campus.CampusEducationActivity;
import com.sydaria.guoguo.ui.campus.CampusList1Activity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.campus.CampusNewsMoreActivity;
import com.sydaria.guoguo.ui.campus.SchoolListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

import static com.sydaria.guoguo.school.Schools.click;
import static com.sydaria.guoguo.school.Schools.next;
import static com.sydaria.guoguo.school.Schools.open;
import static com.sydaria.guoguo.school.Schools.shows;
import static com.sydaria.guoguo.school.Schools.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The school portal: a school's sections, its "more" lists and articles; choosing a school. */
@RunWith(RobolectricTestRunner.class)
public class SchoolPortalTest {

	/** The portal of 济南市实验小学 shows its notices, news, honors and contact; "more" lists and an article open. */
	@Test
	public void readTheSchoolPortal() {
		// Opens the portal for school "11" directly, with the name it displays.
		CampusEducationActivity portal = start(CampusEducationActivity.class,
				new Intent().putExtra("schId", "11").putExtra("schoolName", "济南市实验小学"));
		// Each shows call waits up to 8 s for its text, so the sections may load in any order.
		shows(portal, "关于元旦放假的通知");
		shows(portal, "我校学生获省书法比赛一等奖");
		shows(portal, "省级文明校园");
		shows(portal, "0531-86000011");
		shows(portal, "济南市历下区文化东路11号");

		click(portal, R.id.notice_more);
		CampusList1Activity notices = open(portal, CampusList1Activity.class);
		shows(notices, "期末考试安排公告");
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.campus_list1_pull_refresh_list)).getRefreshableView();
		// Position 2 counts any header views of the list; the test expects that row to be article
		// 603.
		list.performItemClick(null, 2, 0);
		Intent article = next(notices, CampusListDetailActivity.class);
		assertEquals("603", article.getStringExtra("cId"));
		assertEquals("RecentNews", article.getStringExtra("reqCode"));

		// The portal stays usable after the notice list is opened from it, so its second "more"
		// button is clicked on the same instance.
		click(portal, R.id.news_more);
		CampusNewsMoreActivity news = open(portal, CampusNewsMoreActivity.class);
		shows(news, "实验小学举行读书节开幕式");
	}

	/** A logged-in parent's portal is the school of the parent's class, with its sections; a section opens its list. */
	@Test
	public void theLoggedInParentsPortal() {
		JsonObject parent = Schools.loginNewParent();
		// Adds a membership row tying the new parent to class "31", under the server lock used by
		// loginNewParent.
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject m = new JsonObject();
			m.addProperty("userId", parent.get("userid").getAsString());
			m.addProperty("classId", "31");
			m.addProperty("status", "1");
			s.table("memberships").add(m);
		}
		// No extras are passed; the school must come from the logged-in parent's class.
		CampusActivity portal = start(CampusActivity.class, new Intent());
		shows(portal, "新闻动态");
		ExpandableListView sections = (ExpandableListView) portal.findViewById(R.id.campus_expandable_list);
		// Expanding group 0 gives its children flat positions, so position 1 is the group's first
		// child.
		sections.expandGroup(0);
		sections.performItemClick(null, 1, 0); // 校园新闻
		Intent list = next(portal, CampusList1Activity.class);
		assertEquals("NewsOfSchool", list.getStringExtra("reqCode"));
		// The list must be asked for school news of site "11", the school the membership leads to.
		assertEquals("11", list.getStringExtra("siteId"));
	}

	/** A logged-in parent in no class is told so, and the loading dialog closes. */
	@Test
	public void aParentWithoutASchoolIsTold() {
		Schools.loginNewParent();
		// Drops any toast left over from logging in, so the next toast read comes from the portal.
		ShadowToast.reset();
		start(CampusActivity.class, new Intent());
		assertEquals("您还没有关联学校", Schools.toast());
		// The loading dialog must be closed, not left over the screen, after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Searching the region's schools by name and tapping one hands it to the portal. */
	@Test
	public void chooseASchool() {
		final List<SchoolModel> chosen = new ArrayList<SchoolModel>();
		Object portal = new Chosen(chosen);
		// Registers the subscriber on the default bus, where the school list posts the chosen
		// SchoolModel.
		EventBus.getDefault().register(portal);
		try {
			SchoolListActivity schools = start(SchoolListActivity.class, new Intent().putExtra("regionId", "370100"));
			shows(schools, "市中区舜耕小学");
			((EditText) schools.findViewById(R.id.school_list_schoolname_edt)).setText("明湖");
			click(schools, R.id.school_list_seacher_btn);
			// Waits for the unfiltered school to vanish, since shows could otherwise pass on the
			// full list if it already held the searched school.
			Schools.await(new Schools.Check() {
				public boolean done() {
					return !Screen.texts(schools).contains("市中区舜耕小学");
				}
			});
			shows(schools, "历下区明湖小学");
			ListView list = ((PullToRefreshListView) schools.findViewById(R.id.school_list_pull_refresh_list)).getRefreshableView();
			// Only data rows are counted, so header and footer views don't inflate the result.
			assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
			// Position 1 is expected to be the single matching row.
			list.performItemClick(null, 1, 0);
			// Choosing a school closes the list screen.
			assertTrue(schools.isFinishing());
			assertEquals("12", chosen.get(0).getId());
			assertEquals("历下区明湖小学", chosen.get(0).getName());
		} finally {
			// Unregistering in finally keeps a failed test from leaving this subscriber on the
			// shared default bus.
			EventBus.getDefault().unregister(portal);
		}
	}

	/**
	 * Public and static, with a public onEvent taking a SchoolModel, so EventBus can deliver the
	 * posted school to it by reflection.
	 */
	public static class Chosen {
		private final List<SchoolModel> chosen;

		Chosen(List<SchoolModel> chosen) {
			this.chosen = chosen;
		}

		public void onEvent(SchoolModel school) {
			chosen.add(school);
		}
	}
}
