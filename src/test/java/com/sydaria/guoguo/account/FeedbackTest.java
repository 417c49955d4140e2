/*
 * Drives the feedback and contact screens reached from the Me tab of a freshly made parent
 * account, and checks the toasts, whether the screen closes, and which rows the stub server's
 * feedback table holds afterwards.
 */
package com.sydaria.guoguo.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.my.FeedBackActivity;
import com.sydaria.guoguo.ui.my.TelUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.sydaria.guoguo.account.Accounts.click;
import static com.sydaria.guoguo.account.Accounts.open;
import static com.sydaria.guoguo.account.Accounts.toast;
import static com.sydaria.guoguo.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Send feedback; contact us. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/** An empty submit is refused; the typed feedback is kept by the server and the screen closes. */
	@Test
	public void sendFeedback() {
		// The same shared server the Accounts helpers use is kept here, so its feedback table can
		// be read after the submit.
		StubServer s = StubServer.startOnce();
		// meRow logs the new parent in with 123456, opens Me and taps the feedback row; open then
		// waits for that Intent and builds the screen.
		FeedBackActivity feedback = open(Accounts.meRow(Accounts.newUser("parent"), R.id.feed_back_layout),
				FeedBackActivity.class);
		// Nothing is typed yet, so this submit meets the empty-content rule.
		click(feedback, R.id.submit_btn);
		assertEquals("反馈信息为空", toast());
		assertFalse(feedback.isFinishing());
		// The nanoTime suffix keeps this text apart from rows earlier tests left in the shared
		// table.
		String content = "希望增加更多古诗的书写练习 " + System.nanoTime();
		type(feedback, R.id.feed_back_edt, content);
		click(feedback, R.id.submit_btn);

		assertEquals("感谢您的反馈", toast());
		assertTrue(feedback.isFinishing());
		boolean kept = false;
		synchronized (s) {
			JsonArray rows = s.table("feedback");
			for (JsonElement row : rows) {
				// With |= any one matching row sets kept, and the row must also carry client
				// "Android".
				kept |= content.equals(row.getAsJsonObject().get("content").getAsString())
						&& "Android".equals(row.getAsJsonObject().get("client").getAsString());
			}
		}
		assertTrue(kept);
	}

	/** 联系我们 opens the contact page, with its address, website and phone. */
	@Test
	public void contactUs() {
		TelUsActivity tel = open(Accounts.meRow(Accounts.newUser("parent"), R.id.tel_us), TelUsActivity.class);
		assertEquals("联系我们", Accounts.text(tel, R.id.include_common_title_tv));
		for (int id : new int[]{R.id.campus_contact_my_content_tv, R.id.campus_contact_my_tv, R.id.campus_contact_my_call_tv}) {
			// Only non-empty text is required, not any fixed wording.
			assertTrue(Accounts.text(tel, id).length() > 0);
		}
	}
}
