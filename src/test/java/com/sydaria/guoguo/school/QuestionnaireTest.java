/*
 * Drives the questionnaire list and answer screens under Robolectric against the stub server,
 * checking what the screen toasts and which rows land in the server's "answers" table. Each test
 * logs in a fresh parent and counts answers by that parent's userId, so rows written by other
 * tests never affect the counts. The helpers tapAsk, tick and write find a list item or choice row
 * by the text it shows, then act on that row's own widgets.
 */
package com.sydaria.guoguo.school;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.campus.AskDetailsActivity;
import com.sydaria.guoguo.ui.campus.AskListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

import static com.sydaria.guoguo.school.Schools.click;
import static com.sydaria.guoguo.school.Schools.count;
import static com.sydaria.guoguo.school.Schools.open;
import static com.sydaria.guoguo.school.Schools.shows;
import static com.sydaria.guoguo.school.Schools.start;
import static com.sydaria.guoguo.school.Schools.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answer a questionnaire or vote, from the school's questionnaire list; and its rules. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	/** A parent answers 家长满意度调查; it is counted and then shows as answered. */
	@Test
	public void answerAQuestionnaire() {
		// A new parent has no answers yet, so the count of exactly one below can only come from
		// this submit.
		JsonObject parent = Schools.loginNewParent();
		String userId = parent.get("userid").getAsString();
		// The list opens straight for school "11", skipping the menus that would normally lead
		// here.
		AskListActivity asks = start(AskListActivity.class, new Intent().putExtra("schId", "11"));
		// Waiting for another listed title proves the list has loaded, because tapAsk reads the
		// adapter once and does not wait.
		shows(asks, "最美教师评选");
		tapAsk(asks, "家长满意度调查");
		AskDetailsActivity details = open(asks, AskDetailsActivity.class);
		shows(details, "您对学校的总体评价");
		tick(details, "满意");
		// click resets the toast record first, so toast() returns only what this submit raises.
		click(details, R.id.ask_btn_send);
		assertEquals("提交成功", toast());
		// One ticked choice gives exactly one answer row.
		assertEquals(1, count("answers", "userId", userId));
		JsonObject answer = StubServer.startOnce().find("answers", "userId", userId);
		// The stored row must name the questionnaire and choice ids the test expects for this
		// questionnaire and the ticked choice.
		assertEquals("701", answer.get("baseId").getAsString());
		assertEquals("70111", answer.get("choiceId").getAsString());

		// A second tap on the answered questionnaire must not reopen it; tapAsk resets toasts
		// before clicking, so the toast read next comes from this tap.
		tapAsk(asks, "家长满意度调查");
		assertEquals(asks.getString(R.string.msg_error_asked), toast());
	}

	/** Submitting with a required question left unanswered is refused and sends nothing. */
	@Test
	public void anUnansweredRequiredQuestionIsRefused() {
		JsonObject parent = Schools.loginNewParent();
		// The answer screen is opened directly for questionnaire 701, with the user id passed in
		// as an extra.
		AskDetailsActivity details = start(AskDetailsActivity.class, new Intent().putExtra("title", "问卷调查")
				.putExtra("baseId", "701").putExtra("userId", parent.get("userid").getAsString()));
		shows(details, "您希望增加的课外活动");
		// Only this one choice is ticked, so the required question the test expects stays
		// unanswered.
		tick(details, "书法");
		click(details, R.id.ask_btn_send);
		assertEquals("*为必填", toast());
		// Idles 500 ms so that any request sent despite the refusal would reach the stub server
		// before the count.
		Screen.waitForNetwork(500);
		assertEquals(0, count("answers", "userId", parent.get("userid").getAsString()));
	}

	/** Two write-in choices of one question each send the text typed in their own box. */
	@Test
	public void eachWriteInChoiceSendsItsOwnText() {
		JsonObject parent = Schools.loginNewParent();
		String userId = parent.get("userid").getAsString();
		StubServer s = StubServer.startOnce();
		String baseId;
		// Locks on the server object, as loginNewParent does, while the store table is changed.
		synchronized (s) {
			// A fresh id keeps this questionnaire apart from the seeded ones; its topic id is
			// baseId+"1" and its choice ids are baseId+"11" and baseId+"12", both marked
			// isCustomContent '1'.
			baseId = s.newId();
			s.table("questionnaires").add(com.google.gson.JsonParser.parseString("{'id':'" + baseId
					+ "','sourceId':'11','sourceType':'1','name':'兴趣调查','type':'1','topicMin':0,'topicMax':0,"
					+ "'topicList':[{'id':'" + baseId + "1','type':2,'required':1,'topic':'孩子的兴趣','remark':'',"
					+ "'choiceList':[{'id':'" + baseId + "11','content':'其他学科','isCustomContent':'1','img':''},"
					+ "{'id':'" + baseId + "12','content':'其他活动','isCustomContent':'1','img':''}]}]}"));
		}
		AskDetailsActivity details = start(AskDetailsActivity.class, new Intent().putExtra("title", "问卷调查")
				.putExtra("baseId", baseId).putExtra("userId", userId));
		shows(details, "其他活动");
		tick(details, "其他学科");
		tick(details, "其他活动");
		// The texts are typed in the reverse order of the ticks, so text matched by order rather
		// than by row would be caught.
		write(details, "其他活动", "围棋");
		write(details, "其他学科", "科学");
		click(details, R.id.ask_btn_send);
		assertEquals("提交成功", toast());
		// A choiceId ending in "11" is 其他学科 (baseId+"11") and must carry 科学; the other,
		// baseId+"12", must carry 围棋.
		for (com.google.gson.JsonElement e : s.table("answers")) {
			JsonObject a = e.getAsJsonObject();
			if (userId.equals(a.get("userId").getAsString())) {
				assertEquals(a.get("choiceId").getAsString().endsWith("11") ? "科学" : "围棋", a.get("customcontent").getAsString());
			}
		}
		// Counted after the loop, because the loop passes without checking anything when no rows
		// exist.
		assertEquals(2, count("answers", "userId", userId));
	}

	/** Types the text into the write-in box of the choice row showing the choice. */
	private static void write(Activity a, String choice, String text) {
		// The label's parent is the choice row, and searching only inside that row gets that
		// choice's own write-in box rather than the first one on screen.
		View row = (View) Schools.withText(a.getWindow().getDecorView(), choice).getParent();
		((android.widget.EditText) row.findViewById(R.id.item_ask_type_edt_cus)).setText(text);
	}

	/** A required free-text question left blank is refused; the typed answer is stored as typed, quotes included. */
	@Test
	public void aFreeTextAnswerIsStoredAsTyped() {
		String userId = Schools.loginNewParent().get("userid").getAsString();
		// Questionnaire 703 is opened directly; it is expected to hold a required free-text
		// question.
		AskDetailsActivity details = start(AskDetailsActivity.class, new Intent().putExtra("title", "问卷调查")
				.putExtra("baseId", "703").putExtra("userId", userId));
		shows(details, "您对课程的建议");
		// Sending with the text box still empty must be refused.
		click(details, R.id.ask_btn_send);
		assertEquals("*为必填", toast());
		// Double quotes, an apostrophe and a comma check that the text is stored unchanged, not
		// cut or escaped.
		String text = "多开\"书法\"课, it's good";
		((EditText) details.findViewById(R.id.item_ask_type_edt)).setText(text);
		click(details, R.id.ask_btn_send);
		assertEquals("提交成功", toast());
		assertEquals(text, StubServer.startOnce().find("answers", "userId", userId).get("customcontent").getAsString());
	}

	/**
	 * Scans the adapter items of the list, which are Maps keyed "name", and clicks the first one
	 * whose name matches; it throws if none matches.
	 */
	private static void tapAsk(Activity asks, String name) {
		// The pull-to-refresh widget wraps the real ListView, which holds the items and takes the
		// click.
		ListView list = ((PullToRefreshListView) asks.findViewById(R.id.ask_listview)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Items that are not Maps are skipped rather than cast.
			if (row instanceof Map && name.equals(((Map<?, ?>) row).get("name"))) {
				ShadowToast.reset();
				// Toasts are reset just before the click, so the next toast() belongs to this tap.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Ticks the check box of the choice row showing the text. */
	private static void tick(Activity a, String choice) {
		View text = Schools.withText(a.getWindow().getDecorView(), choice);
		// Robolectric's activity reports no focused view unless told; the tick hides the keyboard of the focused one
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.ask_scrollview));
		// The check box is looked up inside the row holding the label, so each choice ticks its
		// own box.
		CheckBox box = (CheckBox) ((ViewGroup) text.getParent()).findViewById(R.id.item_ask_type_checkbox);
		box.performClick();
		// Fails if the click turned an already ticked box off.
		assertTrue(box.isChecked());
	}
}
