/*
 * Starts the regional education detail screen with the extras built by item(), then checks its
 * title, its source line and the article fetched from the URL its WebView loaded. The "look"
 * button is checked per schoolType: "1" opens the school portal, "2" the training institution's
 * screen with the school id as schId, and "3" opens nothing.
 */
package com.sydaria.guoguo.school;

import android.content.Intent;
import android.webkit.WebView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.campus.CampusEducationActivity;
import com.sydaria.guoguo.ui.regionaleducation.RegionalEducationDetailActivity;
import com.sydaria.guoguo.ui.train.RimSchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.sydaria.guoguo.school.Schools.click;
import static com.sydaria.guoguo.school.Schools.next;
import static com.sydaria.guoguo.school.Schools.open;
import static com.sydaria.guoguo.school.Schools.shows;
import static com.sydaria.guoguo.school.Schools.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A regional education item and its school's page; a school vs a training institution. */
@RunWith(RobolectricTestRunner.class)
public class RegionalEducationTest {

	/**
	 * Builds the extras the detail screen reads: content id, title, school type, school name and
	 * school id.
	 */
	private static Intent item(String id, String title, String schoolType, String schoolName, String schoolId) {
		return new Intent().putExtra("contentId", id).putExtra("title", title).putExtra("schoolType", schoolType)
				.putExtra("schoolName", schoolName).putExtra("schoolId", schoolId);
	}

	/** The item's article loads from the backend; "look" opens the school's portal. */
	@Test
	public void readAnItemAndOpenItsSchool() throws Exception {
		RegionalEducationDetailActivity detail = start(RegionalEducationDetailActivity.class,
				item("801", "历下区中小学书法教育成果展", "1", "济南市实验小学", "11"));
		shows(detail, "历下区中小学书法教育成果展");
		shows(detail, "来源：济南市实验小学");
		// Robolectric's WebView renders nothing, so the test fetches the last loaded URL itself to
		// check the article text.
		String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		// The "\A" delimiter makes Scanner return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The page is the failure message, so a wrong article is shown in full.
		assertTrue(page, page.contains("历下区中小学书法教育成果展在济南市实验小学举行"));

		click(detail, R.id.layout_look);
		CampusEducationActivity portal = open(detail, CampusEducationActivity.class);
		shows(portal, "济南市实验小学");
		shows(portal, "关于元旦放假的通知");
	}

	/** schoolType "2" opens the training institution's page; another type opens nothing. */
	@Test
	public void aTrainingInstitutionOpensItsOwnPage() {
		RegionalEducationDetailActivity detail = start(RegionalEducationDetailActivity.class,
				item("802", "墨香书法培训中心开设公益课堂", "2", "墨香书法培训中心", "14"));
		click(detail, R.id.layout_look);
		// next asserts the started class, and the school id "14" must arrive as the "schId" extra.
		assertEquals("14", next(detail, RimSchoolActivity.class).getStringExtra("schId"));

		// The same item with type "3" tests the case that opens no screen.
		RegionalEducationDetailActivity other = start(RegionalEducationDetailActivity.class,
				item("802", "墨香书法培训中心开设公益课堂", "3", "墨香书法培训中心", "14"));
		click(other, R.id.layout_look);
		// Checked at once without waiting; a null result means the click started no activity.
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
