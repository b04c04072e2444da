/*
 * Drives ResumeEditorActivity under Robolectric against the local test backend, checking how a
 * stored resume is shown, renamed and given a new photo. Each test starts with open, which sets
 * the session key, builds the activity with the "rid" and "name" extras and lets Backend.settle
 * finish the load before any view is read. Saves are checked twice: by the toast the click
 * produces, read through toastAfter, and by reading the stored row back with resume. offline
 * points the base URL at a closed port so the same screens can be driven into their failure paths.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.resume;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.row;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeEditorTest {

	/**
	 * The activity under test, replaced by open and by the offline rebuild, so assertions always
	 * read the screen built last.
	 */
	private ResumeEditorActivity screen;

	// the editor shows the stored resume, each code as its text
	@Test
	public void theResumeIsShownSectionBySection() throws Exception {
		// Key k13700000240 owns resume 240, so the editor loads its stored data; stored codes are
		// shown as text here, while the basic-info editor further down receives the raw code "2"
		// for sex.
		open("k13700000240", "240", "Java开发求职简历");
		assertEquals("Java开发求职简历", text(screen, R.id.activity_resumeeditor_createet));
		assertEquals("林晓雨", text(screen, R.id.activity_resumeeditor_basicnametv));
		assertEquals("女", text(screen, R.id.activity_resumeeditor_basicsextv));
		assertEquals("本科", text(screen, R.id.activity_resumeeditor_basiceducationtv));
		assertEquals("1年以下", text(screen, R.id.activity_resumeeditor_basicexperiencetv));
		assertEquals("北京", text(screen, R.id.activity_resumeeditor_basicareatv));
		assertEquals("Java开发工程师", text(screen, R.id.activity_resumeeditor_objectivepositiontv));
		assertEquals("北京", text(screen, R.id.activity_resumeeditor_objectiveareatv));
		assertEquals("全职", text(screen, R.id.activity_resumeeditor_objectivetypetv));
		assertEquals("4K-6K", text(screen, R.id.activity_resumeeditor_objectivesalarytv));
		// row has the adapter draw position 0 directly, so the row's text can be read without
		// relying on the ListView's own layout pass.
		View work = row((ListView) screen.findViewById(R.id.activity_resumeeditor_experiencelistview), 0);
		assertEquals("2015-7-1", text(work, R.id.resumecreatelistview_item_timetv));
		// The end time is shown with the "至" prefix in front of the date, unlike the start time.
		assertEquals("至2015-12-31", text(work, R.id.resumecreatelistview_item_endtimetv));
		assertEquals("北京智联科技有限公司", text(work, R.id.resumecreatelistview_item_companytv));
		View edu = row((ListView) screen.findViewById(R.id.activity_resumeeditor_educationlistview), 0);
		assertEquals("本科", text(edu, R.id.resumecreatelistview_item_positiontv));
		assertEquals(3, ((ListView) screen.findViewById(R.id.activity_resumeeditor_skillsshowlistview)).getAdapter().getCount());
		// The shown self-assessment keeps two leading spaces, while the "content" extra handed to
		// its editor has none.
		assertEquals("  性格开朗，学习能力强，熟悉Java和Android开发，有良好的团队合作精神。",
				text(screen, R.id.activity_resumeeditor_selfassessmenttv));
		// With work experience present, the section's no-data placeholder stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.activity_resumeeditor_experiencenodatelayout).getVisibility());

		// the self-assessment editor gets the text; the list editors get the resume
		screen.findViewById(R.id.activity_resumeeditor_selfassessmenteditoriv).performClick();
		// getNextStartedActivity removes the oldest started intent it returns, so each click is
		// followed by exactly one read to keep the queue in step with the clicks.
		Intent self = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResumeCreateEditorSelfAssessmentActivity.class.getName(), self.getComponent().getClassName());
		assertEquals("性格开朗，学习能力强，熟悉Java和Android开发，有良好的团队合作精神。", self.getStringExtra("content"));
		screen.findViewById(R.id.activity_resumeeditor_skillsshoweditoriv).performClick();
		// The skills editor receives only the resume id.
		assertEquals("240", shadowOf(screen).getNextStartedActivity().getStringExtra("rid"));
		screen.findViewById(R.id.activity_resumeeditor_basiceditoriv).performClick();
		Intent basic = shadowOf(screen).getNextStartedActivity();
		assertEquals("林晓雨", basic.getStringExtra("name"));
		assertEquals("2", basic.getStringExtra("sex"));
		assertEquals("linxiaoyu@163.com", basic.getStringExtra("email"));
	}

	@Test
	public void aResumeOfAnotherUserOrNoNetworkShowsNothingOfIt() throws Exception {
		// Key k13700000241 does not own resume 240, so nothing of it is shown and the section
		// placeholders stay visible.
		open("k13700000241", "240", "Java开发求职简历");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_resumeeditor_experiencenodatelayout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_resumeeditor_selfassessmentnodatelayout).getVisibility());

		// The screen is rebuilt inside offline so its first load goes to the closed port; the
		// toast count is reset first so the wait ends on this screen's toast only.
		login("k13700000240");
		ShadowToast.reset();
		offline(() -> {
			screen = Robolectric.buildActivity(ResumeEditorActivity.class,
					new Intent().putExtra("rid", "240").putExtra("name", "Java开发求职简历")).setup().get();
			Backend.until(() -> ShadowToast.shownToastCount() > 0);
		});
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theResumeIsRenamed() throws Exception {
		open("k13700000244", "246", "销售代表简历");
		// Surrounding spaces are typed on purpose: the stored name afterwards has none, so the
		// name is trimmed before saving.
		type(screen, R.id.activity_resumeeditor_createet, " 销售经理简历 ");
		assertEquals("简历保存成功", toastAfter(screen.findViewById(R.id.activity_resumeeditor_createiv)));
		// A successful save finishes the editor.
		assertTrue(screen.isFinishing());
		assertEquals("销售经理简历", resume("246").get("resume_name"));
	}

	@Test
	public void aBlankNameIsRefusedAndAFailedSaveKeepsTheScreen() throws Exception {
		open("k13700000244", "246", "销售代表简历");
		// Captured before any edit so the end of the test can show the failed save left the stored
		// name unchanged.
		String name = resume("246").get("resume_name");
		// A lone newline counts as a blank name and is refused with a toast.
		type(screen, R.id.activity_resumeeditor_createet, "\n");
		assertEquals("简历名称不可为空", toastAfter(screen.findViewById(R.id.activity_resumeeditor_createiv)));
		type(screen, R.id.activity_resumeeditor_createet, "销售简历");
		// Run offline, the save fails with the failure string and the screen stays open.
		offline(() -> assertEquals(StringUtils.getFailureString(),
				toastAfter(screen.findViewById(R.id.activity_resumeeditor_createiv))));
		assertFalse(screen.isFinishing());
		assertEquals(name, resume("246").get("resume_name"));
	}

	// the uploaded photo is served at the url the resume then gives
	@Test
	public void aCameraPhotoIsUploadedAndServed() throws Exception {
		open("k13700000244", "246", "销售代表简历");
		screen.findViewById(R.id.activity_resumeeditor_headportraittvs).performClick();
		// The head-portrait click opens a popup; the latest popup window the application shadow
		// tracks is that chooser.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.userimagepopuview_camerabtn).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		ShadowToast.reset();
		// -1 is Activity.RESULT_OK; the result carries a 64x64 bitmap under "data", the way a
		// camera thumbnail result does.
		shadowOf(screen).receiveResult(camera, -1,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		// The upload runs asynchronously, so the test waits for the first toast after the reset.
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("头像更换成功", ShadowToast.getTextOfLatestToast());
		String url = resume("246").get("m_photo");
		// Reads the first two bytes served at the URL the stored resume now holds; FF D8 is the
		// JPEG start-of-image marker.
		try (InputStream in = new URL(url).openStream()) {
			byte[] head = new byte[2];
			assertEquals(2, in.read(head));
			assertEquals((byte) 0xFF, head[0]); // a JPEG
			assertEquals((byte) 0xD8, head[1]);
		}

		// Once logged out, the same click starts LoginActivity instead of opening the popup.
		BridgeApplication.setLoginState(false);
		screen.findViewById(R.id.activity_resumeeditor_headportraittvs).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Logs in with the key, builds the editor with the resume id and name extras, then lets
	 * Backend.settle finish the load requests before the test reads any view.
	 */
	private void open(String key, String rid, String name) throws Exception {
		login(key);
		screen = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", rid).putExtra("name", name)).setup().get();
		Backend.settle();
	}
}
