/*
 * Drives the open-course screens under Robolectric against a stub server. Each test builds an
 * activity, waits for rows loaded from the server, taps through to the next activity with open,
 * and checks what the screen shows against the server's tables. Two tests need more courses than
 * the tables start with. They add deep copies of an existing course under the server's lock and
 * remove those same objects in a finally block, so the tables are as before even when an assertion
 * fails. The upload test also installs a fake media store and a video frame, so the picker has
 * exactly one file to offer.
 */
package com.sydaria.guoguo.course;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.CourseCategoryModel;
import com.sydaria.guoguo.model.CourseModel;
import com.sydaria.guoguo.ui.campus.FamousSchoolListActivity;
import com.sydaria.guoguo.ui.newopencourse.CourseListActivity;
import com.sydaria.guoguo.ui.newopencourse.CultureActivity;
import com.sydaria.guoguo.ui.newopencourse.FamousSchoolActivity;
import com.sydaria.guoguo.ui.newopencourse.FamousSchoolMoreListActivity;
import com.sydaria.guoguo.ui.newopencourse.SeachListActivity;
import com.sydaria.guoguo.ui.opencourse.CourseListNewActiviy;
import com.sydaria.guoguo.ui.opencourse.CourseMoreListActivity;
import com.sydaria.guoguo.ui.opencourse.MenuActivity;
import com.sydaria.guoguo_new.ui.ImageGridActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;
import com.sydaria.guoguo_new.ui.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

import static com.sydaria.guoguo.course.Courses.field;
import static com.sydaria.guoguo.course.Courses.open;
import static com.sydaria.guoguo.course.Courses.rows;
import static com.sydaria.guoguo.course.Courses.tapRow;
import static com.sydaria.guoguo.course.Courses.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The famous-school hub, course search and the older category browser; uploading a video. */
@RunWith(RobolectricTestRunner.class)
public class OpenCourseTest {

	/** The hub lists the schools and their courses; a search finds a course, which plays. */
	@Test
	public void famousSchoolHubSearchAndPlay() {
		StubServer.startOnce();
		FamousSchoolActivity hub = Robolectric.buildActivity(FamousSchoolActivity.class).setup().get();
		ListView recommended = (ListView) hub.findViewById(R.id.famous_listview);
		// Rows are awaited before the adapter is read, because the list is filled only after the
		// server answers.
		rows(recommended, 3);
		Courses.allShown(recommended);
		// The row is found by its "name" and "reformName" is then read from the same map, so the
		// course must be listed under that school.
		assertEquals("济南市实验小学", ((Map<?, ?>) recommended.getAdapter().getItem(
				indexOf(recommended, "实验小学书法课"))).get("reformName"));

		// The hub's click handler is called directly with no view; it starts the search activity,
		// which open then picks up.
		hub.rightClick(null);
		SeachListActivity search = open(hub, SeachListActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.seach_text);
		keyword.setText("公开课");
		// Pressing the keyboard's search action is how this screen starts a search; no button is
		// involved.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GridView results = ((PullToRefreshGridView) search.findViewById(R.id.course_seach_listview)).getRefreshableView();
		rows(results, 1);
		// The keyword must match exactly one course, so the count is checked before the name.
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("实验小学公开课：朗读", ((Map<?, ?>) results.getAdapter().getItem(0)).get("name"));
		tapRow(results, 0);
		PlayActivity play = open(search, PlayActivity.class);
		assertEquals("实验小学公开课：朗读", text(play, R.id.include_title_head_title));
	}

	/** All famous schools; a school opens its category strip and videos. */
	@Test
	public void famousSchoolVideos() {
		StubServer.startOnce();
		FamousSchoolActivity hub = Robolectric.buildActivity(FamousSchoolActivity.class).setup().get();
		hub.findViewById(R.id.btn_famous_all).performClick();
		FamousSchoolListActivity schools = open(hub, FamousSchoolListActivity.class);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
				schools.findViewById(R.id.more_listview)).getRefreshableView();
		rows(list, 3);
		int row = indexOf(list, "济南市实验小学");
		tapRow(list, row);
		CultureActivity school = open(schools, CultureActivity.class);
		assertEquals("济南市实验小学", text(school, R.id.culture_title_text));
		GridView titles = (GridView) school.findViewById(R.id.culture_title);
		rows(titles, 2);
		assertEquals("书法课堂", ((Map<?, ?>) titles.getAdapter().getItem(0)).get("name"));
		GridView grid = ((PullToRefreshGridView) school.findViewById(R.id.mGridView)).getRefreshableView();
		rows(grid, 1);
		// The first video's id is looked up in the courses table. String.valueOf turns whatever
		// type the map holds into the string the table is searched by, and the category proves the
		// grid shows the first strip entry's videos.
		assertEquals("f11a", field(StubServer.startOnce().find("courses", "id",
				String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(0)).get("id"))), "category"));
	}

	/** With more than a page of recommended courses, the full first page offers pull-up, which adds the rest. */
	@Test
	public void moreRecommendedCoursesPageOnPullUp() {
		// The server is held for the whole batch, so the server cannot read the table while the
		// thirteen copies are being added.
		StubServer s = StubServer.startOnce();
		JsonArray added = new JsonArray();
		synchronized (s) {
			for (int i = 0; i < 13; i++) {
				JsonObject course = s.find("courses", "id", "316").deepCopy();
				// Each copy gets a fresh id, so the list shows it as a distinct course and the
				// finally block removes only the added objects.
				course.addProperty("id", s.newId());
				added.add(course);
			}
			s.table("courses").addAll(added);
		}
		try {
			FamousSchoolActivity hub = Robolectric.buildActivity(FamousSchoolActivity.class).setup().get();
			hub.findViewById(R.id.btn_famous_more).performClick();
			FamousSchoolMoreListActivity more = open(hub, FamousSchoolMoreListActivity.class);
			PullToRefreshListView pull = (PullToRefreshListView) more.findViewById(R.id.more_listview);
			ListView list = pull.getRefreshableView();
			// With headers or footers, a ListView's adapter wraps the data and counts those views
			// too, so every expected count adds them.
			int extras = list.getHeaderViewsCount() + list.getFooterViewsCount();
			// A full first page is 15 rows. The pull-up then adds the one course left, for 16
			// courses in all. For example, one header and one footer make the targets 17 and 18.
			rows(list, 15 + extras);
			Screen.pullUp(pull);
			rows(list, 16 + extras);
			assertEquals(16 + extras, list.getAdapter().getCount());
		} finally {
			// JsonArray.remove matches by equality, and each copy's id is unique, so each call
			// takes out exactly the copy that was added.
			synchronized (s) {
				for (JsonElement e : added) {
					s.table("courses").remove(e);
				}
			}
		}
	}

	/** The old browser: all categories, one category's courses over two pages, another category from its first page, then a course plays. */
	@Test
	public void oldCategoryBrowser() {
		StubServer s = StubServer.startOnce();
		JsonArray added = new JsonArray();
		synchronized (s) {
			for (int i = 0; i < 9; i++) {
				JsonObject course = s.find("courses", "id", "315").deepCopy();
				course.addProperty("id", s.newId());
				// The names keep the copies apart in the grid and make them match the keyword
				// searched in browse.
				course.addProperty("name", "数学练习" + i);
				added.add(course);
			}
			s.table("courses").addAll(added);
		}
		try {
			browse();
		} finally {
			synchronized (s) {
				for (JsonElement e : added) {
					s.table("courses").remove(e);
				}
			}
		}
	}

	/**
	 * Goes through the category list, its search and its menu. It then pages one category's
	 * courses, switches category, and plays a course.
	 */
	private void browse() {
		CourseListNewActiviy home = Robolectric.buildActivity(CourseListNewActiviy.class).setup().get();
		final ListView categories = (ListView) home.findViewById(R.id.list_view);
		// The full category list has seven entries before the search narrows it.
		rows(categories, 7);
		((EditText) home.findViewById(R.id.search_view)).setText("数学");
		home.findViewById(R.id.btn_search).performClick();
		// The search is answered asynchronously, so the test waits until only the matching
		// category is left.
		Courses.await(new Courses.Check() {
			public boolean done() {
				return categories.getAdapter().getCount() == 1;
			}
		});
		assertEquals("数学", ((CourseCategoryModel) categories.getAdapter().getItem(0)).getName());
		home.findViewById(R.id.menu_id).performClick();
		MenuActivity menu = open(home, MenuActivity.class);
		GridView all = (GridView) menu.findViewById(R.id.menu_grid);
		rows(all, 7);
		int math = -1;
		// The loop keeps the last category whose menu text matches; the grid holds one entry per
		// category, so at most one should match.
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			if ("数学".equals(((com.sydaria.guoguo.model.MenuModel) all.getAdapter().getItem(i)).getMenu())) {
				math = i;
			}
		}
		tapRow(all, math);
		CourseMoreListActivity courses = open(menu, CourseMoreListActivity.class);
		assertEquals("数学", text(courses, R.id.include_title_head_title));
		final GridView grid = (GridView) courses.findViewById(R.id.grid_id);
		// The first page holds ten courses, and the pull-up brings the one remaining, for 10 + 1 =
		// 11.
		rows(grid, 10);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) courses.findViewById(R.id.pull_refresh_scrollview);
		Screen.pullUp(pull);
		rows(grid, 11);
		assertEquals(11, grid.getAdapter().getCount());
		Courses.allShown(grid);
		// A pull-up with nothing left loads no page and only shows the toast.
		Screen.pullUp(pull);
		assertEquals("没有更多数据", Courses.toast());
		tapRow((GridView) courses.findViewById(R.id.category_id), 0); // 语文: the tap recolours every entry
		// Waiting for a name from the new category makes sure the grid has been replaced, not just
		// refreshed with the old answer.
		Courses.await(new Courses.Check() {
			public boolean done() {
				return grid.getAdapter().getCount() > 0 && ((CourseModel) grid.getAdapter().getItem(0)).getName().contains("语文");
			}
		});
		// The tapped category has two courses, fewer than a page.
		assertEquals(2, grid.getAdapter().getCount());
		Screen.pullDown(pull);
		assertEquals(0, grid.getCount()); // no course of the old answer is left to tap
		// The pull-down empties the grid first, so the test waits for the two rows to come back
		// before tapping.
		rows(grid, 2);
		tapRow(grid, 0);
		PlayActivity play = open(courses, PlayActivity.class);
		assertTrue(text(play, R.id.include_title_head_title).contains("语文"));
	}

	/** The course list shows its whole menu and every column; its search pages on pull-up. */
	@Test
	public void courseListAndPagedSearch() {
		StubServer s = StubServer.startOnce();
		CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
		ListView columns = (ListView) list.findViewById(R.id.course_listview);
		rows(columns, 2);
		Courses.allShown((GridView) list.findViewById(R.id.course_gridview));
		Courses.allShown(columns);
		list.findViewById(R.id.btn_course_category).performClick();
		SeachListActivity search = open(list, SeachListActivity.class);
		((EditText) search.findViewById(R.id.seach_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PullToRefreshGridView pull = (PullToRefreshGridView) search.findViewById(R.id.course_seach_listview);
		// The first page holds 15 results, and the pull-up asks for the next 15.
		rows(pull.getRefreshableView(), 15);
		Screen.pullUp(pull);
		int all;
		// The table is read under the server's lock. Two pages give at most 30 rows: 20 courses
		// give 20, and 40 give 30.
		synchronized (s) {
			all = s.table("courses").size();
		}
		rows(pull.getRefreshableView(), Math.min(all, 30));
		assertEquals(Math.min(all, 30), pull.getRefreshableView().getAdapter().getCount());
	}

	/** A logged-in user picks a device video in a category and uploads it; the category then lists it. */
	@Test
	public void uploadAVideo() throws Exception {
		StubServer s = StubServer.startOnce();
		// Uploading needs a signed-in user, so the login is done first.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		login.findViewById(R.id.login_parent_rb).performClick();
		login.findViewById(R.id.login_btn).performClick();
		// Login counts as done once the login screen starts its next activity.
		Courses.await(new Courses.Check() {
			public boolean done() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});

		// Eight bytes are written. The uploaded file is later checked for that length, which shows
		// the whole file was sent.
		final File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		out.close();
		deviceHasVideo(video);

		// The caller passes "type" set to "write", the same extra the screen gets when it is
		// opened for uploads.
		Intent caller = new Intent(RuntimeEnvironment.getApplication(), CultureActivity.class).putExtra("type", "write");
		CultureActivity culture = Robolectric.buildActivity(CultureActivity.class, caller).setup().get();
		rows((GridView) culture.findViewById(R.id.culture_title), 2);
		culture.findViewById(R.id.btn_video_upLoad).performClick();
		// The upload button starts the picker. The picker is then built from that very intent, so
		// it receives the same extras.
		Intent pick = shadowOf(culture).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
		ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
		Screen.waitForNetwork(100);
		// The picker's grid has no id lookup here, so it is found by searching the window's view
		// tree.
		GridView videos = findGrid(picker.getWindow().getDecorView());
		rows(videos, 1);
		tapRow(videos, 0);
		// The confirm button's text carries the number of chosen files, so "(1)" confirms that the
		// tap selected the single video.
		Courses.withText(picker.getWindow().getDecorView(), "确定(1)").performClick();
		assertTrue(picker.isFinishing());
		// The picker's result is handed back to the culture screen the way the system would, which
		// opens the naming dialog.
		shadowOf(culture).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.videoName)).setText("我的书法作业");
		dialog.findViewById(R.id.rb2).performClick();
		((Button) dialog.findViewById(R.id.bt_upLoadVideo)).performClick();
		assertEquals("上传成功,等待审核", Courses.toast());

		// Every course is scanned, and the last one with the typed name is kept.
		JsonObject course = null;
		synchronized (s) {
			for (JsonElement e : s.table("courses")) {
				if ("我的书法作业".equals(e.getAsJsonObject().get("name").getAsString())) {
					course = e.getAsJsonObject();
				}
			}
		}
		assertNotNull(course);
		assertEquals("022", field(course, "category"));
		// The server keys stored files by path, so the download host is cut from the video URL.
		// The file under that key must hold the eight bytes written above.
		String path = field(course, "vu").replace("http://download.edu-platform.example", "");
		assertEquals(8, s.files.get(path).length);
		// The thumbnail was uploaded too. Its URL is stored without a leading slash, so one is
		// added to form the key.
		assertTrue(s.files.containsKey("/" + field(course, "imageUrl")));

		GridView titles = (GridView) culture.findViewById(R.id.culture_title);
		// Tapping the second strip entry loads that category's videos. The test then waits until
		// the new course heads the list.
		titles.performItemClick(titles.getChildAt(1), 1, 1);
		final GridView grid = ((PullToRefreshGridView) culture.findViewById(R.id.mGridView)).getRefreshableView();
		Courses.await(new Courses.Check() {
			public boolean done() {
				return grid.getAdapter().getCount() > 0
						&& "我的书法作业".equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
			}
		});
		assertEquals("我的书法作业", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
	}

	/** The device's part: one video in the media store, readable, with a frame for its thumbnail. */
	private static void deviceHasVideo(final File video) {
		// Without this permission, the app's read of the media store would be refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Every content resolver query under the media store authority now reaches this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The cursor takes the caller's projection. addRow throws unless the projection
				// has exactly the five columns given here, in that order.
				MatrixCursor cursor = new MatrixCursor(projection);
				// Only video queries get the row; any other media query sees an empty cursor.
				if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
					cursor.addRow(new Object[]{7, video.getAbsolutePath(), (int) video.length(), 30000, "lesson"});
				}
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// A 32×32 bitmap is registered as a frame of the file, so thumbnail extraction from it
		// returns an image.
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), -1,
				Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Searches depth first in child order and returns the first GridView found, or null if the
	 * tree has none.
	 */
	private static GridView findGrid(android.view.View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The adapter position of the row whose "name" is the text. */
	static int indexOf(android.widget.AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Map && name.equals(((Map<?, ?>) row).get("name"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
