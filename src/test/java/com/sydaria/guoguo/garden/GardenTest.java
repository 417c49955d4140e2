/*
 * Robolectric tests that drive the class-garden feed, publish and details screens against the stub
 * server, then check toasts and the server's "news", "pictures" and "enjoys" tables. Each test
 * first logs in through the real login screen, so the feeds load as that user. feed() then starts
 * a screen with the class-31 extras. The waiting helpers poll with Screen.waitForNetwork until a
 * condition holds or 8000 ms pass. open() turns the next started intent into a set-up activity, so
 * screens are walked in the order a user would click them. Most reads and writes of the store
 * happen inside synchronized blocks on the StubServer.startOnce() object.
 */
package com.sydaria.guoguo.garden;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.ResultClassStyleListItem;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.classgarden.ClassHonorTActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNewStyleTActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleDetailsActivity;
import com.sydaria.guoguo.ui.classgarden.PublishClassNoticeActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class garden's picture feeds: publish a class-style set, like and delete an honour set; their rules. */
@RunWith(RobolectricTestRunner.class)
public class GardenTest {

	/** The head teacher of 一年级一班 picks two photos, adds text and publishes; the set is listed and kept. */
	@Test
	public void publishClassStylePhotos() throws Exception {
		// Logs in with the teacher account; the true flag picks the teacher radio button, and the
		// feed below is opened as head teacher.
		login("13800000002", true);
		ClassNewStyleTActivity feed = feed(ClassNewStyleTActivity.class, "headteacher");
		// Waiting for an already stored set makes sure the list has loaded before position 1 is
		// clicked.
		row(feed, "书法课作品展");
		ListView list = list(feed);
		list.performItemClick(null, 1, 0); // the camera row
		// The camera row shows a chooser popup, and the application shadow hands back the most
		// recent one.
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_file).performClick();
		Intent pick = shadowOf(feed).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// The selector is asked for at most six photos, the same limit the publish screen enforces
		// in moreThanSixPhotosOrAnEmptyTextAreRefused.
		assertEquals(6, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
		// Hands the feed two temporary JPEG paths as the selector's answer; the feed then starts
		// the publish screen, which open() picks up next.
		shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, picked(2));

		PublishClassNoticeActivity publish = open(feed, PublishClassNoticeActivity.class);
		((EditText) publish.findViewById(R.id.publish_edt_content)).setText("元旦书法展");
		// The title bar's add button sends the set; click() clears earlier toasts so the toast
		// checked below comes from this send.
		click(publish, R.id.include_title_head_add);
		// The publish screen must be finishing within 8000 ms, or await fails the test.
		await(publish);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		JsonObject item = item("元旦书法展");
		assertNotNull(item);
		// The stored set is a class-style entry for class 31 whose deployId is 2, the user id the
		// teacher login stores.
		assertEquals("ClassStyle", get(item, "reqCode"));
		assertEquals("31", get(item, "classId"));
		assertEquals("2", get(item, "deployId"));
		// Each chosen photo becomes one "pictures" row whose cId is the set's id, so two photos
		// give 2.
		assertEquals(2, pictures(get(item, "id")));
		ResultClassStyleListItem shown = row(feed, "元旦书法展"); // the feed reloads on the broadcast
		// getPicSize returns a string, so the count compares as "2".
		assertEquals("2", shown.getPicSize());
	}

	/** In the honour feed a parent likes a set once and reads a text honour; the head teacher opens the set's photos and deletes it. */
	@Test
	public void likeAndDeleteAnHonourSet() throws Exception {
		// Both seeded sets start as photo sets (imgType 1) with two pictures each, published under
		// deployId 7 rather than by either logged-in user.
		JsonObject set = seedSet("ClassHonors", "运动会接力赛第一名");
		String id = get(set, "id");
		JsonObject text = seedSet("ClassHonors", "期中表彰名单");
		// Switching the second set to imgType 0 makes it a text honour; the write holds the
		// server's lock because the server may be reading the same object.
		synchronized (StubServer.startOnce()) {
			text.addProperty("imgType", 0);
		}
		login("13800000001", false);
		ClassHonorTActivity feed = feed(ClassHonorTActivity.class, "parent");
		ResultClassStyleListItem row = row(feed, "运动会接力赛第一名");
		// rowView builds a fresh view for the row from the adapter; its like button acts on the
		// same row object that is checked afterwards.
		TextView like = (TextView) rowView(feed, row).findViewById(R.id.tv_like);
		// Reset before the click, because awaitToast waits only while the toast count is zero, so
		// it must wait for this click's toast.
		ShadowToast.reset();
		like.performClick();
		awaitToast();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The like adds one "enjoys" row for the set and raises the row's own count from 0 to 1.
		assertEquals(1, likes(id));
		assertEquals(1, row.getEnjoyCount());
		// A text honour opens the web detail screen rather than the photo pager; its row is looked
		// up afresh because position() compares by identity.
		list(feed).performItemClick(null, position(feed, row(feed, "期中表彰名单")), 0);
		String url = shadowOf((android.webkit.WebView) open(feed, CampusListDetailActivity.class)
				.findViewById(R.id.campus_list_detail_webview)).getLastLoadedUrl();
		// Fetches the loaded URL directly and checks that the page holds the seeded content, the
		// title wrapped in "<p>" and "</p>".
		assertTrue(new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<p>期中表彰名单</p>"));
		synchronized (StubServer.startOnce()) {
			// Takes the text honour back out of the store once it has been read, again under the
			// server's lock.
			StubServer.startOnce().table("news").remove(text);
		}

		// Logging in again as the teacher shows the like was kept on the server, not only in the
		// parent's row object.
		login("13800000002", true);
		feed = feed(ClassHonorTActivity.class, "headteacher");
		row = row(feed, "运动会接力赛第一名");
		assertEquals(1, row.getEnjoyCount());
		list(feed).performItemClick(null, position(feed, row), 0);
		ClassStyleDetailsActivity details = open(feed, ClassStyleDetailsActivity.class);
		// The details title counts pages as current/total, so the first of the set's two pictures
		// reads "1/2".
		assertEquals("1/2", ((TextView) details.findViewById(R.id.include_title_head_title)).getText().toString());
		android.view.ViewGroup pager = (android.view.ViewGroup) details.findViewById(R.id.picture_viewpager);
		// The pager fills its pages and loads the picture asynchronously; this loop waits up to
		// 8000 ms for the first page to hold a drawable.
		long end = System.currentTimeMillis() + 8000;
		while ((pager.getChildCount() == 0 || photo(pager).getDrawable() == null) && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		assertEquals("the image host's photo, not the error image", 16,
				((android.graphics.drawable.BitmapDrawable) photo(pager).getDrawable()).getBitmap().getWidth());
		View delete = details.findViewById(R.id.include_title_head_add);
		// The head teacher sees the delete button even though the set's deployId is 7, not the
		// teacher's id.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Reset after the click and before the confirmation, so only the delete's own result toast
		// counts.
		ShadowToast.reset();
		// Gives the confirmation dialog time to appear before it is looked up.
		Screen.waitForNetwork(50);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The confirm button is found by its text with withText, which walks the dialog's whole
		// view tree.
		withText(dialog, "确定").performClick();
		await(details);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting removes the set from "news" and both of its "pictures" rows.
		assertNull(StubServer.startOnce().find("news", "id", id));
		assertEquals(0, pictures(id));
	}

	/** The head teacher takes an honour photo; the feed is recreated while the camera is in front, and the photo still goes on to the publish screen with the class's type. */
	@Test
	public void aCameraPhotoSurvivesRecreation() throws Exception {
		login("13800000002", true);
		// Built through its own ActivityController rather than feed(), because recreate() needs
		// the controller.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ClassHonorTActivity.class);
		intent.putExtra("classRole", "headteacher").putExtra("classId", "31").putExtra("classType", "0");
		ActivityController<ClassHonorTActivity> feed = Robolectric.buildActivity(ClassHonorTActivity.class, intent).setup();
		// Item 1 is the camera row; its popup offers taking a photo.
		list(feed.get()).performItemClick(null, 1, 0); // the camera row
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(feed.get()).getNextStartedActivity().getAction());
		// Destroys and rebuilds the feed while the capture is pending, as a rotation would.
		feed.recreate();
		// The result reaches the new instance with request code 0 and an empty Intent, so the
		// photo's file has to come from state the feed kept across recreation.
		shadowOf(feed.get()).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
		Intent publish = shadowOf(feed.get()).getNextStartedActivity();
		assertEquals(PublishClassNoticeActivity.class.getName(), publish.getComponent().getClassName());
		// The one captured photo reaches the publish screen as a single path in "photoList".
		assertEquals(1, publish.getStringArrayListExtra("photoList").size());
		assertNotNull("the media store's file of the photo", publish.getStringArrayListExtra("photoList").get(0));
		// The class type given to the feed, "0", is handed on unchanged.
		assertEquals("0", publish.getStringExtra("classType"));
	}

	/** A parent gets no camera row in the class-style feed, and the server refuses a parent's set. */
	@Test
	public void aParentCannotPublish() throws Exception {
		// Logs in with the parent account, with the parent radio button chosen.
		login("13800000001", false);
		ClassNewStyleTActivity feed = feed(ClassNewStyleTActivity.class, "parent");
		row(feed, "书法课作品展");
		// The parent's list has a single header view, so no camera row is added.
		assertEquals(1, list(feed).getHeaderViewsCount());

		// The publish screen is started directly with one photo, past the missing camera row, so
		// the refusal has to come from the server.
		Intent intent = new Intent(feed, PublishClassNoticeActivity.class);
		intent.putExtra("publishtype", "public");
		intent.putExtra("classId", "31");
		intent.putExtra("classType", "0");
		intent.putExtra("photoList", paths(1));
		PublishClassNoticeActivity publish = Robolectric.buildActivity(PublishClassNoticeActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.publish_edt_content)).setText("家长上传");
		click(publish, R.id.include_title_head_add);
		awaitToast();
		// After the refusal the screen stays open and nothing with the parent's text is stored.
		assertEquals("您没有发布权限", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertNull(item("家长上传"));
	}

	/** Only the head teacher or the set's publisher sees the delete button. */
	@Test
	public void onlyTheHeadTeacherDeletes() {
		// The login is user 2 while the set below has deployId 7, so no role in the loop is the
		// set's publisher.
		login("13800000002", true);
		// None of these roles is "headteacher", so each must find the delete button hidden.
		for (String role : new String[]{"teacher", "parent", "headparent"}) {
			java.util.HashMap<String, Object> data = new java.util.HashMap<String, Object>();
			data.put("id", "905");
			data.put("deployId", "7");
			data.put("list", new ArrayList<Object>());
			// The set goes in as a HashMap under "data", with an empty picture list.
			Intent intent = new Intent().putExtra("data", data).putExtra("classRole", role).putExtra("classType", "0");
			ClassStyleDetailsActivity details = Robolectric.buildActivity(ClassStyleDetailsActivity.class,
					intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ClassStyleDetailsActivity.class)).setup().get();
			assertEquals(role, View.GONE, details.findViewById(R.id.include_title_head_add).getVisibility());
		}
	}

	/** Six photos fill the set: a seventh is refused; an empty text or no photo is refused too. */
	@Test
	public void moreThanSixPhotosOrAnEmptyTextAreRefused() throws Exception {
		login("13800000002", true);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishClassNoticeActivity.class);
		intent.putExtra("publishtype", "honor");
		intent.putExtra("classId", "31");
		intent.putExtra("classType", "0");
		// Six temporary photos already fill the set.
		intent.putExtra("photoList", paths(6));
		ActivityController<PublishClassNoticeActivity> screen = Robolectric.buildActivity(PublishClassNoticeActivity.class, intent).setup();
		screen.recreate(); // a rotation keeps the six photos and the one add tile
		PublishClassNoticeActivity publish = screen.get();
		android.widget.GridView grid = (android.widget.GridView) publish.findViewById(R.id.publish_gridview);
		// The grid shows the six photos plus one add tile, so 7 items.
		assertEquals(7, grid.getCount());
		grid.performItemClick(null, 6, 0); // the add tile
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ShadowToast.reset();
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// With six photos, taking another is refused by a toast before any camera starts.
		assertEquals("最多上传六张图片", ShadowToast.getTextOfLatestToast());

		// Counts stored entries so the end can show that neither refused send reached the store.
		int before = StubServer.startOnce().table("news").size();
		// Six photos but no text: refused.
		click(publish, R.id.include_title_head_add);
		assertEquals("图片或描述不能为空!", ShadowToast.getTextOfLatestToast());
		// The same intent is reused with an empty photo list for a text-only attempt.
		intent.putExtra("photoList", new ArrayList<String>());
		publish = Robolectric.buildActivity(PublishClassNoticeActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.publish_edt_content)).setText("只有文字");
		click(publish, R.id.include_title_head_add);
		assertEquals("图片或描述不能为空!", ShadowToast.getTextOfLatestToast());
		// Waits in case a request had gone out, then checks that nothing was stored.
		Screen.waitForNetwork(300);
		assertEquals(before, StubServer.startOnce().table("news").size());
	}

	// ---- helpers ----

	/** Starts a feed as ClassNewGardenFragment does for 一年级一班. */
	static <T extends Activity> T feed(Class<T> type, String classRole) {
		// Class 31, type "0" and the given role are the extras the feed screens read.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
		intent.putExtra("classRole", classRole);
		intent.putExtra("classId", "31");
		intent.putExtra("classType", "0");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts the stub server before the login screen sends its request, then requires MainActivity
	 * to be the next screen; open() fails the test if it is not started within 8000 ms.
	 */
	static void login(String mobile, boolean teacher) {
		StubServer.startOnce();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		login.findViewById(teacher ? R.id.login_tearche_rb : R.id.login_parent_rb).performClick();
		login.findViewById(R.id.login_btn).performClick();
		open(login, MainActivity.class);
	}

	/**
	 * Returns the picture view of the pager's first page; the pager must already have a child.
	 */
	static android.widget.ImageView photo(android.view.ViewGroup pager) {
		return (android.widget.ImageView) pager.getChildAt(0).findViewById(R.id.iv_picture);
	}

	/**
	 * Feeds wrap their ListView in a pull-to-refresh view; adapter positions include header rows
	 * such as the camera row.
	 */
	static ListView list(Activity feed) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) feed.findViewById(R.id.pull_refresh_scrollview))
				.getRefreshableView();
	}

	/** Waits until the feed lists the set, and returns its row. */
	static ResultClassStyleListItem row(Activity feed, String title) {
		// Polls for up to 8000 ms, rescanning the adapter each round, since the adapter may still
		// be null before the first load. Returns the first row whose title matches; an
		// AssertionError names the title that never appeared.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			android.widget.ListAdapter rows = list(feed).getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				Object row = rows.getItem(i);
				if (row instanceof ResultClassStyleListItem && title.equals(((ResultClassStyleListItem) row).getTitle())) {
					return (ResultClassStyleListItem) row;
				}
			}
			Screen.waitForNetwork(40);
		}
		throw new AssertionError(title + " not listed");
	}

	/**
	 * Matches by identity, so the row must come from the current adapter; returns -1 when it is
	 * not listed.
	 */
	static int position(Activity feed, Object row) {
		android.widget.ListAdapter rows = list(feed).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == row) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * getView with a null convertView inflates a new view for the row instead of returning the one
	 * on screen.
	 */
	static View rowView(Activity feed, Object row) {
		ListView list = list(feed);
		int i = position(feed, row);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity then
	 * takes it, so a later open() sees the next one. The new activity is built from that same
	 * intent, so its extras arrive as the caller sent them.
	 */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		long end = System.currentTimeMillis() + 8000;
		while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Clears toasts first so that getTextOfLatestToast afterwards reports only what this click
	 * showed.
	 */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	/**
	 * Waits until the activity is finishing, and fails after 8000 ms with the screen's name
	 * otherwise.
	 */
	static void await(Activity a) {
		long end = System.currentTimeMillis() + 8000;
		while (!a.isFinishing() && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		assertTrue(a.getClass().getSimpleName() + " still open", a.isFinishing());
	}

	/**
	 * Returns quietly on timeout, leaving callers to assert on the toast text. Callers must reset
	 * toasts first, or an older toast ends the wait at once.
	 */
	static void awaitToast() {
		long end = System.currentTimeMillis() + 8000;
		while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
	}

	/**
	 * Depth-first search of the view tree that returns the first TextView whose text equals the
	 * string exactly, or null.
	 */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The selector's answer: photos chosen from the gallery. */
	static Intent picked(int count) throws Exception {
		// The extra uses the selector's result key, holding the list of chosen file paths.
		return new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths(count));
	}

	/** Photo files in the gallery. */
	static ArrayList<String> paths(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each photo is a real 64×48 JPEG in a temporary file removed when the JVM exits, so
			// screens that decode it get valid image data.
			File file = File.createTempFile("photo", ".jpg");
			file.deleteOnExit();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
			paths.add(file.getPath());
		}
		return paths;
	}

	/** A two-photo set of 一年级一班 published by another teacher (in the store). */
	static JsonObject seedSet(String reqCode, String title) {
		// Builds the set and its two picture rows while holding the server's lock, so the server
		// never sees the set without its pictures.
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject set = new JsonObject();
			// newId gives the set's id; both pictures point back to it through cId.
			set.addProperty("id", s.newId());
			set.addProperty("title", title);
			set.addProperty("summary", title);
			set.addProperty("deployTime", "2026-12-16 09:00:00");
			set.addProperty("coverImg", "upload/class/set.jpg");
			set.addProperty("reqCode", reqCode);
			set.addProperty("siteId", "1");
			set.addProperty("content", "<p>" + title + "</p>");
			set.addProperty("classId", "31");
			set.addProperty("deployId", "7");
			// likeAndDeleteAnHonourSet changes this to 0 to make one seeded set a text honour.
			set.addProperty("imgType", 1);
			s.table("news").add(set);
			for (int i = 1; i <= 2; i++) {
				JsonObject p = new JsonObject();
				p.addProperty("cId", set.get("id").getAsString());
				p.addProperty("imgUrl", "upload/class/set_" + i + ".jpg");
				p.addProperty("summary", title);
				s.table("pictures").add(p);
			}
			return set;
		}
	}

	/**
	 * Returns the stored entry with this title, or null when there is none, as
	 * aParentCannotPublish expects.
	 */
	static JsonObject item(String title) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			return s.find("news", "title", title);
		}
	}

	static int pictures(String cId) {
		return count("pictures", cId);
	}

	static int likes(String cId) {
		return count("enjoys", cId);
	}

	/**
	 * Counts the table's rows whose cId equals the given set id, holding the lock for the whole
	 * scan.
	 */
	private static int count(String table, String cId) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			int n = 0;
			for (JsonElement e : s.table(table)) {
				if (cId.equals(e.getAsJsonObject().get("cId").getAsString())) {
					n++;
				}
			}
			return n;
		}
	}

	/**
	 * A missing key gives null instead of an exception.
	 */
	static String get(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row.has(key) ? row.get(key).getAsString() : null;
		}
	}
}
