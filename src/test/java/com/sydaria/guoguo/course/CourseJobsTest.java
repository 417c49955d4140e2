/*
 * Robolectric tests for watching, browsing and paging courses against the stub server. Most tests
 * start from coursesTab, which opens the main screen's Courses tab and waits for a laid-out first
 * cell. They then tap views, follow each started Intent with Courses.open and compare what is
 * shown with the stub store's course rows. Some device work that Robolectric leaves out is done by
 * hand in the test: creating the video surface, fetching the web page and applying the manifest
 * orientation.
 */
package com.sydaria.guoguo.course;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.newopencourse.CourseMoreActivity;
import com.sydaria.guoguo.ui.newopencourse.CultureActivity;
import com.sydaria.guoguo.ui.newopencourse.ExpertAssessmentActivity;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;
import com.sydaria.guoguo_new.ui.PlayYunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubServer;

import static com.sydaria.guoguo.course.Courses.field;
import static com.sydaria.guoguo.course.Courses.item;
import static com.sydaria.guoguo.course.Courses.open;
import static com.sydaria.guoguo.course.Courses.rows;
import static com.sydaria.guoguo.course.Courses.tapRow;
import static com.sydaria.guoguo.course.Courses.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Watch a course video, browse a course category, expert assessment, more courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	/** Opens the Courses tab of the app's main screen and waits for its course grid. */
	static MainActivity coursesTab() {
		// The server must be up before the main screen sends its first requests.
		StubServer.startOnce();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_two_layout).performClick();
		final MainActivity shown = main;
		Courses.await(new Courses.Check() {
			public boolean done() {
				RecyclerView grid = (RecyclerView) shown.findViewById(R.id.course_list);
				// An item count alone can be true before layout. The tests click the first cell's
				// itemView, so the wait also needs a view holder at position 0.
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
						&& grid.findViewHolderForAdapterPosition(0) != null;
			}
		});
		return main;
	}

	/** Tap the first course of the Courses tab; its video plays, pauses again after a resume, and the course page loads below. */
	@Test
	public void watchACourseVideo() throws Exception {
		StubServer s = StubServer.startOnce();
		MainActivity main = coursesTab();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.course_list);
		View first = grid.findViewHolderForAdapterPosition(0).itemView;
		// The name is read before the click so it can be compared with the player's title.
		String name = ((android.widget.TextView) first.findViewById(R.id.course_name)).getText().toString();
		first.performClick();

		PlayActivity play = open(main, PlayActivity.class);
		assertEquals(name, text(play, R.id.include_title_head_title));
		// Creating the surface is what lets the player prepare. The wait then lets the stub's
		// video load its duration.
		Courses.surfaceReady(play);
		Screen.waitForNetwork(300);
		assertEquals("00:30", text(play, R.id.all_time));
		// The player is a private field, so it is read by reflection to check its playing state.
		java.lang.reflect.Field held = PlayActivity.class.getDeclaredField("mPlayer");
		held.setAccessible(true);
		com.alivc.player.AliVcMediaPlayer player = (com.alivc.player.AliVcMediaPlayer) held.get(play);
		assertTrue(player.isPlaying());
		// Each tap toggles the player and each wait lets the toggle take effect. An odd number of
		// taps therefore ends paused.
		for (int tap = 0; tap < 3; tap++) { // paused, playing, paused
			play.findViewById(R.id.play_status).performClick();
			Screen.waitForNetwork(40);
		}
		assertFalse(player.isPlaying());

		WebView web = (WebView) play.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.endsWith("&typeFlag=1"));
		// The regex keeps only the digits between ?id= and the next &, which is the course id the
		// page was loaded for.
		JsonObject course = s.find("courses", "id", page.replaceAll(".*\\?id=(\\d+)&.*", "$1"));
		// The click count is read before the fetch, so the fetch must raise it by exactly one.
		int clicks = Integer.parseInt(field(course, "clickCnt"));
		assertTrue(Courses.fetch(page).contains(name));
		assertEquals(clicks + 1, Integer.parseInt(field(course, "clickCnt")));

		// The system's part: it applies the manifest's orientation, which Robolectric leaves out.
		play.setRequestedOrientation(play.getPackageManager().getActivityInfo(play.getComponentName(), 0).screenOrientation);
		// The enlarge button switches the screen to landscape and hides the course page.
		play.findViewById(R.id.screen_large).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		assertEquals(View.GONE, web.getVisibility());

		// performDestroy runs the activity's full destroy path, which is where the progress timer
		// must be cancelled.
		ReflectionHelpers.callInstanceMethod(android.app.Activity.class, play, "performDestroy");
		Timer timer = ReflectionHelpers.getField(play, "timer");
		try {
			// Timer.schedule throws IllegalStateException on a cancelled timer, so reaching fail
			// means the timer was never cancelled.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the progress timer runs on after the screen is gone");
		} catch (IllegalStateException cancelled) {
			// cancelled with the screen
		}
	}

	/** The cloud player screen prepares its video once its surface exists, and plays it. */
	@Test
	public void theCloudPlayerPlaysOnceItsSurfaceExists() {
		// The cloud player is started from a CourseInfo built by hand, so no course list is
		// needed.
		CourseInfo info = new CourseInfo();
		info.setId("301");
		info.setName("硬笔书法：横的写法");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayYunActivity.class).putExtra("info", info);
		PlayYunActivity play = Robolectric.buildActivity(PlayYunActivity.class, intent).setup().get();
		Courses.surfaceReady(play);
		Screen.waitForNetwork(100);
		// The player is a private field and is read through ReflectionHelpers.
		AliyunVodPlayer player = ReflectionHelpers.getField(play, "aliyunVodPlayer");
		assertTrue(player.isPlaying());
	}

	/** 写字交流 loads its title strip and first category's grid; another title, then a video. */
	@Test
	public void browseTheWritingExchange() {
		MainActivity main = coursesTab();
		// The first course button opens the writing-exchange screen.
		main.findViewById(R.id.course_01).performClick();
		CultureActivity culture = open(main, CultureActivity.class);
		assertEquals("写字交流", text(culture, R.id.culture_title_text));
		GridView titles = (GridView) culture.findViewById(R.id.culture_title);
		rows(titles, 2);
		assertEquals("书法绘画", ((Map<?, ?>) titles.getAdapter().getItem(0)).get("name"));
		GridView grid = ((PullToRefreshGridView) culture.findViewById(R.id.mGridView)).getRefreshableView();
		rows(grid, 1);
		// The grid holds maps. The first item's id is looked up in the store to check that it
		// belongs to the first title's category.
		assertEquals("007", StubServer.startOnce().find("courses", "id",
				String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(0)).get("id"))).get("category").getAsString());

		titles.performItemClick(titles.getChildAt(1), 1, 1);
		final GridView shown = grid;
		// The grid already holds the first category's items, so the wait checks the category of
		// item 0 and not just the count.
		Courses.await(new Courses.Check() {
			public boolean done() {
				return shown.getAdapter().getCount() > 0 && "022".equals(category(shown, 0));
			}
		});
		assertEquals("022", category(grid, 0));
		tapRow(grid, 0);
		PlayActivity play = open(culture, PlayActivity.class);
		assertEquals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"), text(play, R.id.include_title_head_title));
	}

	/** The experts' columns load; a person's button opens their videos, and a video plays. */
	@Test
	public void expertAssessment() {
		MainActivity main = coursesTab();
		main.findViewById(R.id.course_02).performClick();
		ExpertAssessmentActivity experts = open(main, ExpertAssessmentActivity.class);
		ListView columns = (ListView) experts.findViewById(R.id.course_listview);
		rows(columns, 2);
		assertEquals("诗人李华", ((Map<?, ?>) columns.getAdapter().getItem(0)).get("name"));
		Courses.allShown(columns);
		// allShown is checked on both the outer list and the first row's nested grid, so neither
		// is clipped.
		Courses.allShown((GridView) columns.getChildAt(0).findViewById(R.id.course_grid));
		// The second row is built through the adapter, and its button is clicked there to open
		// that person's videos.
		View row = columns.getAdapter().getView(1, null, columns);
		row.findViewById(R.id.btn_expert_more).performClick();

		CultureActivity person = open(experts, CultureActivity.class);
		assertEquals("书法家王明", text(person, R.id.culture_title_text));
		GridView grid = ((PullToRefreshGridView) person.findViewById(R.id.mGridView)).getRefreshableView();
		rows(grid, 2);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String id = String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("id"));
			// Every course in this person's grid must carry p1 in its store row.
			assertEquals("p1", field(StubServer.startOnce().find("courses", "id", id), "person"));
		}
		tapRow(grid, 1);
		PlayActivity play = open(person, PlayActivity.class);
		assertEquals(((Map<?, ?>) grid.getAdapter().getItem(1)).get("name"), text(play, R.id.include_title_head_title));
	}

	/** "More" opens all courses, newest first; pulling up appends the next page; a course plays. */
	@Test
	public void seeMoreCourses() {
		MainActivity main = coursesTab();
		main.findViewById(R.id.load_more).performClick();
		CourseMoreActivity more = open(main, CourseMoreActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) more.findViewById(R.id.mGridView);
		GridView grid = pull.getRefreshableView();
		// The first page holds 15 courses.
		rows(grid, 15);
		assertEquals(15, grid.getAdapter().getCount());
		Screen.pullUp(pull);
		int all = StubServer.startOnce().table("courses").size();
		// This waits for every course but stops after Courses.await's limit. The count must reach
		// the first two pages, at most 30.
		rows(grid, all);
		assertEquals(Math.min(all, 30), grid.getAdapter().getCount());
		// Position 16 lies on the page appended by the pull.
		tapRow(grid, 16);
		PlayActivity play = open(more, PlayActivity.class);
		assertEquals(((Map<?, ?>) grid.getAdapter().getItem(16)).get("name"), text(play, R.id.include_title_head_title));
	}

	/**
	 * Reads an item's id from the grid and returns the category of the store row with that id.
	 */
	static String category(GridView grid, int position) {
		String id = String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(position)).get("id"));
		return field(StubServer.startOnce().find("courses", "id", id), "category");
	}
}
