/*
 * Robolectric tests of the teacher forum: each logs in through Forum.login against the stub
 * server, drives the screens with clicks and delivered activity results, then checks what the
 * screen shows and what reached the stub server's tables through Forum.rows. Asynchronous effects
 * are waited for with Forum.await or the helpers built on it. An action checked through a toast is
 * preceded by ShadowToast.reset, so only the toast it causes is read. Report counts are taken
 * before acting because the store may already hold reports, and the new report is expected at that
 * index.
 */
package com.sydaria.guoguo.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.classgarden.PublishClassNoticeActivity;
import com.sydaria.guoguo.ui.teachernews.AllTeacherActivity;
import com.sydaria.guoguo.ui.teachernews.ComplaintActivity;
import com.sydaria.guoguo.ui.teachernews.PicarrListActivity;
import com.sydaria.guoguo.ui.teachernews.TeacherHomePageActivity;
import com.sydaria.guoguo.ui.teachernews.TeacherNewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stubserver.StubServer;

import com.google.gson.JsonObject;

import static com.sydaria.guoguo.forum.Forum.await;
import static com.sydaria.guoguo.forum.Forum.login;
import static com.sydaria.guoguo.forum.Forum.open;
import static com.sydaria.guoguo.forum.Forum.row;
import static com.sydaria.guoguo.forum.Forum.rows;
import static com.sydaria.guoguo.forum.Forum.texts;
import static com.sydaria.guoguo.forum.Forum.toast;
import static com.sydaria.guoguo.forum.Forum.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The famous-teacher forum. */
@RunWith(RobolectricTestRunner.class)
public class TeacherForumTest {

	/** The parent follows a recommended teacher, who leaves the list, and opens the teacher's feed. */
	@Test
	public void followATeacherAndOpenTheFeed() {
		// Logs in as a parent; the likes and reports made by this account are later expected under
		// user id 1.
		login("13800000001", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherNewsListActivity.class);
		intent.putExtra("type", "推荐关注");
		TeacherNewsListActivity list = Robolectric.buildActivity(TeacherNewsListActivity.class, intent).setup().get();
		// The rows live in the ListView wrapped by the pull-to-refresh widget, so the helpers
		// search that inner view.
		ListView teachers = ((PullToRefreshListView) list.findViewById(R.id.teacher_new_list)).getRefreshableView();
		row(teachers, "赵老师").findViewById(R.id.teachernews_attention).performClick();
		await(new Forum.Check() {
			public boolean done() {
				// The follow is stored as a forumConcerns row keyed by the teacher's id 602, and
				// that row must name the follower 1 in fId.
				return !rows("forumConcerns", "uId", "602").isEmpty();
			}
		});
		assertEquals("1", rows("forumConcerns", "uId", "602").get(0).get("fId").getAsString());
		// A final copy, so the anonymous check below can read it.
		final ListView shown = teachers;
		await(new Forum.Check() {
			public boolean done() {
				// The list changes asynchronously; the followed teacher drops out only once the
				// refreshed data is shown.
				return !texts(shown).contains("赵老师");
			}
		});
		assertFalse(texts(teachers).contains("赵老师"));

		// Waits for the row's photo before tapping the row that opens the teacher's page.
		Screen.awaitHostPicture((ImageView) row(teachers, "王老师").findViewById(R.id.teachernews_photo));
		row(teachers, "王老师").performClick();
		TeacherHomePageActivity page = open(list, TeacherHomePageActivity.class);
		Screen.awaitHostPicture((ImageView) page.findViewById(R.id.homepage_iv_photo));
		row((ListView) page.findViewById(R.id.homepage_listview), "如何培养孩子的阅读习惯");
		assertEquals("王老师", ((TextView) page.findViewById(R.id.homepage_tv_nick)).getText().toString());
	}

	/** A reader likes an article, opens another, and reports a picture set from its gallery. */
	@Test
	public void likeReadAndReport() {
		login("13800000001", false);
		// Opens teacher 601's page as seen by login id 1.
		TeacherHomePageActivity page = feed("601", "1");
		ListView list = (ListView) page.findViewById(R.id.homepage_listview);
		TextView like = (TextView) row(list, "如何培养孩子的阅读习惯").findViewById(R.id.tv_like);
		ShadowToast.reset();
		like.performClick();
		await(new Forum.Check() {
			public boolean done() {
				return !rows("forumEnjoys", "aId", "961").isEmpty();
			}
		});
		// The like is stored against article 961 with the liker's id 1.
		assertEquals("1", rows("forumEnjoys", "aId", "961").get(0).get("userId").getAsString());
		final ListView feed = list;
		await(new Forum.Check() {
			public boolean done() {
				// The like counter on the row has to catch up to one.
				return "1".equals(likes(feed));
			}
		});
		assertEquals("1", likes(list));

		row(list, "写给家长的一封信：寒假作业怎么安排").performClick();
		AllTeacherActivity article = open(page, AllTeacherActivity.class);
		// The plain article opens in a web view whose URL names article 963, its author 601 and
		// the viewer 1.
		assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.teacher_webvew)).getLastLoadedUrl()
				.endsWith("rest/mobileforum/articledetail?aId=963&uId=601&loginId=1"));
		// Because the default is true, this passes only if the extra is present and false.
		assertFalse(article.getIntent().getBooleanExtra("myarticle", true));

		row(list, "秋季书法课堂掠影").performClick();
		PicarrListActivity gallery = open(page, PicarrListActivity.class);
		// The picture set opens on the first of its two pictures.
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.include_title_head_title)).getText().toString());
		ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.picture_viewpager);
		Screen.waitForNetwork(100);
		Screen.awaitHostPicture((ImageView) pager.getChildAt(0).findViewById(R.id.iv_picture));
		// Counted first because the shared store may already hold reports for 962; the new report
		// is expected at index before.
		int before = rows("forumComplaints", "aId", "962").size();
		ShadowToast.reset();
		gallery.findViewById(R.id.include_title_head_add).performClick();
		// The title-bar button opens a confirmation dialog, and its confirm button is found by the
		// app's own string.
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), gallery.getString(R.string.confirm)).performClick();
		assertEquals("投诉成功", toast());
		List<JsonObject> reports = rows("forumComplaints", "aId", "962");
		assertEquals(before + 1, reports.size());
		assertEquals("1", reports.get(before).get("userId").getAsString());
	}

	/** The teacher publishes a personal article with photos on the own page, sees it, and deletes it. */
	@Test
	public void publishAndDeleteAPersonalArticle() throws Exception {
		login("13800000002", true);
		// The teacher opens their own page: teacher id 2 viewed by login id 2.
		TeacherHomePageActivity page = feed("2", "2");
		ListView list = (ListView) page.findViewById(R.id.homepage_listview);
		row(list, "一年级语文识字小窍门");
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_pics).performClick(); // the camera row
		// Peeked before open consumes the queue, so the publish result can be routed back to this
		// request later.
		Intent started = shadowOf(page).peekNextStartedActivityForResult().intent;
		PublishClassNoticeActivity publish = open(page, PublishClassNoticeActivity.class);
		assertEquals("personal", publish.getIntent().getStringExtra("publishtype"));
		GridView grid = (GridView) publish.findViewById(R.id.publish_gridview);
		grid.performItemClick(null, 0, 0); // the add entry
		// The add entry shows a popup whose pick-file button starts the multi-image selector.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_file).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// Hands the selector's answer back as if two pictures had been chosen, using two temporary
		// JPEG files.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, photos(2)));
		((EditText) publish.findViewById(R.id.publish_edt_content)).setText("冬至包饺子");
		ShadowToast.reset();
		publish.findViewById(R.id.include_title_head_add).performClick();
		assertEquals("发表成功", toast());
		assertTrue(publish.isFinishing());
		// The typed content is stored as the article's title, so that is the field searched.
		List<JsonObject> mine = rows("forumArticles", "title", "冬至包饺子");
		assertEquals(1, mine.size());
		String aId = mine.get(0).get("aId").getAsString();
		// Both chosen pictures are saved as forumPictures rows under the new article id.
		assertEquals(2, rows("forumPictures", "aId", aId).size());

		// Delivers the publish screen's result to the page's pending request; the new article is
		// then expected in the list.
		shadowOf(page).receiveResult(started, Activity.RESULT_OK,
				shadowOf(publish).getResultIntent());
		row(list, "冬至包饺子").performClick();
		PicarrListActivity gallery = open(page, PicarrListActivity.class);
		gallery.findViewById(R.id.include_title_head_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// On the author's own article the button offers deletion.
		assertTrue(withText(dialog.getWindow().getDecorView(), gallery.getString(R.string.msg_delete_picarray)) != null);
		ShadowToast.reset();
		withText(dialog.getWindow().getDecorView(), gallery.getString(R.string.confirm)).performClick();
		assertEquals("删除成功", toast());
		// After the deletion the article row is gone from the store.
		assertNull(StubServer.startOnce().find("forumArticles", "aId", aId));
	}

	/** A report needs a type but no reason; the server keeps a report with an empty reason. */
	@Test
	public void aReportNeedsATypeButNoReason() {
		login("13800000001", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class);
		intent.putExtra("uId", 601);
		intent.putExtra("aId", "963");
		ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
		// Counts the reports already stored for 963, since an empty send must not add one.
		int before = rows("forumComplaints", "aId", "963").size();
		ShadowToast.reset();
		complaint.findViewById(R.id.complaint_btn_send).performClick();
		// The missing type is reported at once, so the latest toast is read without waiting.
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		// Leaves time for any request to reach the server before the count is checked again.
		Screen.waitForNetwork(200);
		assertEquals(before, rows("forumComplaints", "aId", "963").size());

		complaint.findViewById(R.id.complaint_rb_ad).performClick();
		ShadowToast.reset();
		complaint.findViewById(R.id.complaint_btn_send).performClick();
		assertEquals("举报成功", toast());
		JsonObject report = rows("forumComplaints", "aId", "963").get(before);
		// The ad radio button maps to type 1, and the untouched reason is stored as an empty
		// string.
		assertEquals("", report.get("reason").getAsString());
		assertEquals("1", report.get("type").getAsString());
	}

	/** Only the article's owner gets the delete button in the gallery; another user gets the report button. */
	@Test
	public void theOwnerDeletesAndOthersReport() {
		login("13800000002", true);
		// Teacher 2 opening the gallery of 601's article gets the complaint prompt.
		PicarrListActivity other = gallery(601);
		ShadowToast.reset();
		other.findViewById(R.id.include_title_head_add).performClick();
		assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				other.getString(R.string.msg_complain_txt)) != null);
		// The same gallery marked as owned by 2 gets the delete prompt instead.
		PicarrListActivity own = gallery(2);
		own.findViewById(R.id.include_title_head_add).performClick();
		assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				own.getString(R.string.msg_delete_picarray)) != null);
	}

	private static String likes(ListView list) {
		// Reads the like counter of the row used in likeReadAndReport, waiting until that row is
		// listed.
		return ((TextView) row(list, "如何培养孩子的阅读习惯").findViewById(R.id.tv_like)).getText().toString();
	}

	/**
	 * Builds the gallery of picture article 962 as owned by uId; the owner decides whether the
	 * title button deletes or reports.
	 */
	private static PicarrListActivity gallery(int uId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicarrListActivity.class);
		intent.putExtra("uId", uId);
		intent.putExtra("aId", "962");
		intent.putExtra("data", new ArrayList<Object>());
		return Robolectric.buildActivity(PicarrListActivity.class, intent).setup().get();
	}

	/** Opens a teacher's page as the teacher lists do. */
	private static TeacherHomePageActivity feed(String teacher, String me) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherHomePageActivity.class);
		// The ids are spliced in unquoted, so they must be numeric; feed("601", "1") gives
		// {'id':601,'loginId':1,'pageNum':1,'pageSize':10,'isHeader':true}.
		intent.putExtra("json", "{'id':" + teacher + ",'loginId':" + me + ",'pageNum':1,'pageSize':10,'isHeader':true}");
		return Robolectric.buildActivity(TeacherHomePageActivity.class, intent).setup().get();
	}

	/**
	 * Writes count black 64 by 48 JPEG images to temporary files that are deleted when the JVM
	 * exits, and returns their paths.
	 */
	private static ArrayList<String> photos(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			File file = File.createTempFile("forum", ".jpg");
			file.deleteOnExit();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
			paths.add(file.getPath());
		}
		return paths;
	}
}
