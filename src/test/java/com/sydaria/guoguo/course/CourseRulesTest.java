/*
 * Robolectric tests for course rules against the stub server: paging ends with a toast, a search
 * keyword filters categories and clearing it lists all again, and an empty category stays empty.
 * Each test builds its screen directly instead of going through the main screen, waits for rows
 * with Courses.rows or Courses.await, and reads the totals it expects from the stub store or from
 * the list itself.
 */
package com.sydaria.guoguo.course;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.CourseCategoryModel;
import com.sydaria.guoguo.model.CourseModel;
import com.sydaria.guoguo.ui.newopencourse.CourseMoreActivity;
import com.sydaria.guoguo.ui.newopencourse.CultureActivity;
import com.sydaria.guoguo.ui.opencourse.CourseListNewActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.sydaria.guoguo.course.Courses.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The course rules: paging ends with a toast, an empty search keyword, a category without items. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

	@Test
	public void pagingToTheEndSaysNoMore() {
		StubServer s = StubServer.startOnce();
		CourseMoreActivity more = Robolectric.buildActivity(CourseMoreActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) more.findViewById(R.id.mGridView);
		rows(pull.getRefreshableView(), 15);
		int all;
		// The store is read under the server's lock because the server's threads also use it.
		synchronized (s) {
			all = s.table("courses").size();
		}
		// (all + 14) / 15 rounds up to whole pages of 15. With 37 courses that is 51 / 15 = 3
		// pages, so the loop pulls for pages 2 and 3 and waits for 30, then 37 rows.
		for (int page = 2; page <= (all + 14) / 15; page++) {
			Screen.pullUp(pull);
			rows(pull.getRefreshableView(), Math.min(all, page * 15));
		}
		// One pull past the last page adds nothing and shows the no-more toast.
		Screen.pullUp(pull);
		assertEquals("没有更多数据了", Courses.toast());
		assertEquals(all, pull.getRefreshableView().getAdapter().getCount());
	}

	/** A keyword lists only the categories with matching courses; an emptied box lists all again. */
	@Test
	public void emptySearchKeywordListsEverything() {
		StubServer.startOnce();
		CourseListNewActiviy home = Robolectric.buildActivity(CourseListNewActiviy.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_view);
		rows(list, 7);
		// all is read from the loaded list, so the search must later show fewer categories than
		// this.
		final int all = list.getAdapter().getCount();
		TextView box = (TextView) home.findViewById(R.id.search_view);
		box.setText("书法");
		home.findViewById(R.id.btn_search).performClick();
		final ListView shown = list;
		Courses.await(new Courses.Check() {
			public boolean done() {
				return shown.getAdapter().getCount() < all;
			}
		});
		assertTrue(list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every course in every remaining category must contain the keyword.
			for (CourseModel course : ((CourseCategoryModel) list.getAdapter().getItem(i)).getCourseList()) {
				assertTrue(course.getName(), course.getName().contains("书法"));
			}
		}

		// Searching with an empty box restores the full list.
		box.setText("");
		home.findViewById(R.id.btn_search).performClick();
		rows(list, all);
		assertEquals(all, list.getAdapter().getCount());
	}

	/** 英语 of 学习课件 has no courses: its grid stays empty and pulling up says so. */
	@Test
	public void categoryWithoutItems() {
		StubServer.startOnce();
		// The study type opens the courseware variant of the culture screen, with its own titles.
		Intent caller = new Intent(RuntimeEnvironment.getApplication(), CultureActivity.class).putExtra("type", "study");
		CultureActivity study = Robolectric.buildActivity(CultureActivity.class, caller).setup().get();
		GridView titles = (GridView) study.findViewById(R.id.culture_title);
		rows(titles, 3);
		PullToRefreshGridView pull = (PullToRefreshGridView) study.findViewById(R.id.mGridView);
		rows(pull.getRefreshableView(), 1);
		int english = OpenCourseTest.indexOf(titles, "英语");
		// Tapping the English title must empty the grid, because that category has no courses.
		titles.performItemClick(titles.getChildAt(english), english, english);
		final GridView grid = pull.getRefreshableView();
		Courses.await(new Courses.Check() {
			public boolean done() {
				return grid.getAdapter().getCount() == 0;
			}
		});
		// The extra wait lets a late response refill the grid before the count is checked.
		com.sydaria.guoguo.Screen.waitForNetwork(300);
		assertEquals(0, grid.getAdapter().getCount());
		Screen.pullUp(pull);
		assertEquals("没有更多数据了", Courses.toast());
	}
}
