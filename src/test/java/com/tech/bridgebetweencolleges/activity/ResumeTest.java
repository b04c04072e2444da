/*
 * Tests ResumeActivity, the list of the logged-in member's resumes: order and completeness, the
 * empty and failure texts, setting the default resume, deleting through the long-press popup, and
 * navigation from rows. open logs in, builds the screen, caches its ListView in list and waits
 * until the start indicator is gone, which marks the end of loading. Actions that reach the
 * backend are checked by their toast and then against the stored rows through resume; after a
 * change the tests wait for the list to be visible again, since the screen reloads it, before
 * reading rows.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.resume;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.row;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

	private ResumeActivity screen;
	/**
	 * The screen's resume list, cached by open so helpers and tests read rows from it.
	 */
	private ListView list;

	@Test
	public void myResumesAreListedNewestFirstWithTheirCompleteness() throws Exception {
		open("k13700000240");
		// Key 240 has two resumes; the newer one is drawn first.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("暑期实习简历", text(first, R.id.resume_listviewitem_resumename));
		assertEquals("2016-06-02 14:05", text(first, R.id.resume_listviewitem_resumetime));
		assertEquals("完善度：47%", text(first, R.id.resume_listviewitem_resumperfect));
		// The default badge background is resume_bgsss3 for a resume that is not the default and
		// resume_bgsss1 for the default one.
		assertEquals(R.drawable.resume_bgsss3, badge(first));
		View second = row(list, 1);
		assertEquals("Java开发求职简历", text(second, R.id.resume_listviewitem_resumename));
		assertEquals("完善度：100%", text(second, R.id.resume_listviewitem_resumperfect));
		assertEquals(R.drawable.resume_bgsss1, badge(second));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_resume_showtv).getVisibility());
	}

	@Test
	public void emptyListStaleSessionAndNoNetworkShowTheirTexts() throws Exception {
		// A member with no resumes gets the empty text and the list is hidden.
		open("k13700000241");
		assertEquals("亲，您还没有创建过简历哦", text(screen, R.id.activity_resume_nodatetv));
		assertEquals(View.GONE, list.getVisibility());

		// A key the backend does not know gets the error string, which differs from the failure
		// string used when the network is down.
		open("k-nobody");
		assertEquals(StringUtils.getErrorString(), text(screen, R.id.activity_resume_nodatetv));

		// The whole of open, including its wait, runs offline.
		offline(() -> open("k13700000240"));
		assertEquals(StringUtils.getFailureString(), text(screen, R.id.activity_resume_nodatetv));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aCompleteResumeBecomesTheOnlyDefault() throws Exception {
		// Row 1 of key 242 is resume 242; setting it as default stores is_default 1 there and
		// clears it on 243, so only one default remains.
		open("k13700000242");
		assertEquals("产品经理简历", text(row(list, 1), R.id.resume_listviewitem_resumename));
		assertEquals("默认简历设置成功", toastAfter(row(list, 1).findViewById(R.id.resume_listviewitem_defaultlayout)));
		assertEquals("1", resume("242").get("is_default"));
		assertEquals("0", resume("243").get("is_default"));
		// The screen reloads the list after the change, so rows are read only once it is visible
		// again.
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.resume_bgsss1, badge(row(list, 1)));
		assertEquals(R.drawable.resume_bgsss3, badge(row(list, 0)));
	}

	@Test
	public void onlyAResumeAtLeast80PercentCompleteAndNotYetDefaultIsSent() throws Exception {
		open("k13700000240");
		// Row 0 is 47% complete, below the 80% threshold, so it is refused; row 1 is already the
		// default and is refused with its own message.
		assertEquals("此简历完善度不够80%\n不可设置成默认简历",
				toastAfter(row(list, 0).findViewById(R.id.resume_listviewitem_defaultlayout)));
		assertEquals("此简历已是默认简历了", toastAfter(row(list, 1).findViewById(R.id.resume_listviewitem_defaultlayout)));
		// The refused taps leave resume 241 non-default.
		assertEquals("0", resume("241").get("is_default"));
	}

	@Test
	public void longPressMarksAResumeAndDeleteRemovesIt() throws Exception {
		open("k13700000243");
		assertEquals(2, list.getAdapter().getCount());
		PopupWindow popup = longPress(0);
		// The long-pressed row gets the marked background while the other row keeps the plain one.
		assertEquals(R.drawable.xiaoqiqiaohongse_bg, background(row(list, 0)));
		assertEquals(R.drawable.xiaoqiqiao_bg, background(row(list, 1)));
		assertEquals("简历已删除", toastAfter(popup.getContentView().findViewById(R.id.delresumepopupview_clearbtn)));
		assertFalse(popup.isShowing());
		// Row 0 was resume 245, which is gone from the backend after the delete.
		assertNull(resume("245"));
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("平面设计简历", text(row(list, 0), R.id.resume_listviewitem_resumename));
		// The remaining row is drawn with the plain background, so the mark does not carry over
		// after the reload.
		assertEquals(R.drawable.xiaoqiqiao_bg, background(row(list, 0)));
	}

	@Test
	public void cancelClearsTheMarkAndAFailedDeleteKeepsTheResume() throws Exception {
		open("k13700000240");
		PopupWindow popup = longPress(1);
		popup.getContentView().findViewById(R.id.delresumepopupview_cancalbtn).performClick();
		assertFalse(popup.isShowing());
		// Cancel closes the popup and restores row 1's plain background.
		assertEquals(R.drawable.xiaoqiqiao_bg, background(row(list, 1)));

		longPress(1);
		offline(() -> assertEquals(StringUtils.getFailureString(),
				toastAfter(popup.getContentView().findViewById(R.id.delresumepopupview_clearbtn))));
		// The offline delete failed, so resume 240 is still stored under its name.
		assertEquals("Java开发求职简历", resume("240").get("resume_name"));
	}

	// the row's preview area and its edit icon open the resume's screens
	@Test
	public void rowsOpenThePreviewAndTheEditor() throws Exception {
		open("k13700000240");
		row(list, 1).findViewById(R.id.resume_listviewitem_resumepreviewlayout).performClick();
		// The preview area starts ResumePreviewActivity with only the "rid" extra; the edit icon
		// below also passes the name.
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResumePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("240", preview.getStringExtra("rid"));
		row(list, 1).findViewById(R.id.resume_listviewitem_editoriv).performClick();
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResumeEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("240", editor.getStringExtra("rid"));
		assertEquals("Java开发求职简历", editor.getStringExtra("name"));
		// The new-resume layout on the screen itself opens ResumeCreateActivity.
		screen.findViewById(R.id.activity_resume_newresumelayout).performClick();
		assertEquals(ResumeCreateActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Logs in, builds the list screen, caches its ListView and waits until the start indicator is
	 * hidden, the sign that loading ended.
	 */
	private void open(String key) throws Exception {
		login(key);
		screen = Robolectric.buildActivity(ResumeActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.activity_resume_listview);
		Backend.until(() -> screen.findViewById(R.id.activity_resume_startiv).getVisibility() == View.GONE);
	}

	/**
	 * Calls the list's long-click listener directly with a freshly drawn row, then returns the
	 * latest popup after asserting it is showing.
	 */
	private PopupWindow longPress(int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(true, popup.isShowing());
		return popup;
	}

	/**
	 * Resource id the default badge's background drawable was created from, read through the
	 * drawable's shadow.
	 */
	private static int badge(View row) {
		return shadowOf(row.findViewById(R.id.resume_listviewitem_defaultlayout).getBackground()).getCreatedFromResId();
	}

	/**
	 * Resource id of the row background, which marks a long-pressed row.
	 */
	private static int background(View row) {
		return shadowOf(row.findViewById(R.id.resume_listviewitem_relativelayout).getBackground()).getCreatedFromResId();
	}
}
