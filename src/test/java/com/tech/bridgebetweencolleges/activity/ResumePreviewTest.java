/*
 * Checks ResumePreviewActivity, the read-only view of a resume: filled fields, the placeholders
 * for empty parts, and the failure text when the network is down. open logs in, builds the screen
 * with a "rid" extra, waits until the scroll view turns visible and asserts the no-data text is
 * hidden, so each test using it starts from a loaded resume. The offline test instead waits for
 * the failure string in the no-data text and then checks the scroll view stayed hidden.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.row;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumePreviewTest {

	/**
	 * Rebuilt by every open call, so a second open in one test replaces the first screen.
	 */
	private ResumePreviewActivity screen;

	@Test
	public void aResumeIsShownReadOnly() throws Exception {
		open("k13700000240", "240");
		assertEquals("林晓雨", text(screen, R.id.activity_resumepreview_hosttv));
		assertEquals("本科", text(screen, R.id.activity_resumepreview_educationtv));
		// The age field shows the stored birth date, not a computed age.
		assertEquals("1994-6-18", text(screen, R.id.activity_resumepreview_agetv));
		assertEquals("北京", text(screen, R.id.activity_resumepreview_areatv));
		assertEquals("13700000240", text(screen, R.id.activity_resumepreview_phonetv));
		assertEquals("Java开发工程师", text(screen, R.id.activity_resumepreview_objectivepositiontv));
		assertEquals("4K-6K", text(screen, R.id.activity_resumepreview_objectivesalarytv));
		// Project and training rows reuse the shared row layout, so a project's name is read from
		// the company text view.
		View project = row((ListView) screen.findViewById(R.id.activity_resumepreview_projectlistview), 0);
		assertEquals("校园二手交易平台", text(project, R.id.resumecreatelistview_item_companytv));
		assertEquals("2015-3-1", text(project, R.id.resumecreatelistview_item_timetv));
		View train = row((ListView) screen.findViewById(R.id.activity_resumepreview_trainedexperiencelistview), 0);
		assertEquals("达内教育", text(train, R.id.resumecreatelistview_item_companytv));
		assertEquals(View.GONE, screen.findViewById(R.id.activity_resumepreview_selfassessmentnodatelayout).getVisibility());
	}

	@Test
	public void emptyPartsShowTheirPlaceholders() throws Exception {
		// Resume 244 has no objective or sections filled, so each objective field shows its own
		// placeholder and all six section placeholders are visible.
		open("k13700000243", "244");
		assertEquals("吴佳琪", text(screen, R.id.activity_resumepreview_hosttv));
		assertEquals("职位未填写", text(screen, R.id.activity_resumepreview_objectivepositiontv));
		assertEquals("地区未填写", text(screen, R.id.activity_resumepreview_objectiveareatv));
		assertEquals("类型未填写", text(screen, R.id.activity_resumepreview_objectivetypetv));
		assertEquals("薪水未填写", text(screen, R.id.activity_resumepreview_objectivesalarytv));
		for (int id : new int[] { R.id.activity_resumepreview_experiencenodatelayout, R.id.activity_resumepreview_educationnodatelayout,
				R.id.activity_resumepreview_projectnodatelayout, R.id.activity_resumepreview_trainedexperiencenodatelayout,
				R.id.activity_resumepreview_skillsshownodatelayout, R.id.activity_resumepreview_selfassessmentnodatelayout }) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}

		// Resume 241 lacks birth date, area and email, and each of these shows the same generic
		// placeholder text.
		open("k13700000240", "241");
		assertEquals("未填写", text(screen, R.id.activity_resumepreview_agetv));
		assertEquals("未填写", text(screen, R.id.activity_resumepreview_areatv));
		assertEquals("未填写", text(screen, R.id.activity_resumepreview_emailtv));
	}

	@Test
	public void noNetworkIsShownInsteadOfTheResume() throws Exception {
		// Login and build both happen inside offline, so the very first load hits the closed port.
		offline(() -> {
			login("k13700000240");
			screen = Robolectric.buildActivity(ResumePreviewActivity.class, new Intent().putExtra("rid", "240")).setup().get();
			Backend.until(() -> StringUtils.getFailureString().equals(text(screen, R.id.activity_resumepreview_nodatetv)));
		});
		// On failure the scroll view never becomes visible; only the no-data text carries the
		// message.
		assertEquals(View.GONE, screen.findViewById(R.id.activity_resumepreview_scrollview).getVisibility());
	}

	private void open(String key, String rid) throws Exception {
		login(key);
		screen = Robolectric.buildActivity(ResumePreviewActivity.class, new Intent().putExtra("rid", rid)).setup().get();
		// Waits on the scroll view's visibility instead of a fixed delay; the following check
		// makes sure the no-data text was not shown alongside it.
		Backend.until(() -> screen.findViewById(R.id.activity_resumepreview_scrollview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.activity_resumepreview_nodatetv).getVisibility());
	}
}
