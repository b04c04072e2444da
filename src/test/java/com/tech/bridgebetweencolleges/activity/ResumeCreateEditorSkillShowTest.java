/*
 * Drives one resume's skill-list screen under Robolectric against the Backend test store. Each
 * test logs in with a key and builds the list activity with a resume id in the intent. It then
 * reads rows of the ListView through the ResumeScreens helpers. openList sets the controller and
 * list fields, and rowNamed, addDialog and refocus reuse them, so openList must run first in every
 * test. A load starts when the window gets focus and counts as done once the start image is GONE.
 * Changes made on screen are checked both in the rows and in the resume_skill table.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.row;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.AddSkillsShowDialog;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorSkillShowTest {

	/**
	 * Replaced by each openList call; addDialog and refocus act on the screen it last built.
	 */
	private ActivityController<ResumeCreateEditorSkillShowActivity> controller;
	/**
	 * The list of the screen in controller. Rows are read by index, so order matters: a new entry
	 * is expected at index before, the end of the list.
	 */
	private ListView list;

	// skills with their level, then one added through the dialog
	@Test
	public void skillsAreListedAndANewOneIsAddedAtLevel3() throws Exception {
		login("k13700000251");
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "253").putExtra("name", "软件实施简历")).setup().get();
		// The skill button on the resume editor must start this screen; the intent it started is
		// used as is to build the list.
		editor.findViewById(R.id.activity_resumeeditor_skillsshoweditoriv).performClick();
		openList(shadowOf(editor).getNextStartedActivity());
		// Counted before the add so the new row can be looked for at index before.
		int before = list.getAdapter().getCount();
		View first = row(list, 0);
		assertEquals("Oracle", text(first, R.id.resumeeditorlistview_item_positiontv));
		assertEquals("熟悉", text(first, R.id.resumeeditorlistview_item_showtv));
		// The bar shows progress 40 for the level text 熟悉.
		assertEquals(40, ((SeekBar) first.findViewById(R.id.resumeeditorlistview_item_seekbar)).getProgress());

		Dialog dialog = addDialog();
		((EditText) dialog.findViewById(R.id.dialog_addskillsshow_editext)).setText(" Python ");
		assertEquals("技能保存成功", toastAfter(dialog.findViewById(R.id.dialog_addskillsshow_tv)));
		// A successful save closes the dialog.
		assertFalse(dialog.isShowing());

		// Closing the dialog hands focus back, and regaining focus is what makes this screen
		// reload.
		refocus();
		assertEquals(before + 1, list.getAdapter().getCount());
		View added = row(list, before);
		assertEquals("Python", text(added, R.id.resumeeditorlistview_item_positiontv));
		// A skill added through the dialog starts at the level shown as 掌握.
		assertEquals("掌握", text(added, R.id.resumeeditorlistview_item_showtv));
	}

	// letting go of the bar saves the level it shows
	@Test
	public void draggingTheBarChangesTheLevel() throws Exception {
		login("k13700000251");
		openList(new Intent().putExtra("rid", "253"));
		View sql = rowNamed("SQL Server");
		assertEquals("了解", text(sql, R.id.resumeeditorlistview_item_showtv));
		SeekBar bar = (SeekBar) sql.findViewById(R.id.resumeeditorlistview_item_seekbar);
		// setProgress changes the text at once (90 reads 专家), but saving is tied to letting go of
		// the bar, so the stop-tracking listener is called by hand next.
		bar.setProgress(90);
		assertEquals("专家", text(sql, R.id.resumeeditorlistview_item_showtv));
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// resume_skill row 6 is the SQL Server entry, and progress 90 is stored as level "5". The
		// condition is handed to Backend.until rather than read once, because the save finishes
		// after the listener returns.
		Backend.until(() -> "5".equals(Backend.start().find("resume_skill", "id", "6").get("level")));
		assertEquals("SQL Server", Backend.start().find("resume_skill", "id", "6").get("skill"));

		// After a reload the level comes from the store, so 专家 here shows the saved value coming
		// back.
		refocus();
		assertEquals("专家", text(rowNamed("SQL Server"), R.id.resumeeditorlistview_item_showtv));
	}

	// the bar dragged fully to the left saves the lowest level, 了解
	@Test
	public void draggingTheBarToZeroSavesTheLowestLevel() throws Exception {
		login("k13700000251");
		openList(new Intent().putExtra("rid", "253"));
		View oracle = rowNamed("Oracle");
		SeekBar bar = (SeekBar) oracle.findViewById(R.id.resumeeditorlistview_item_seekbar);
		// Edge case: progress 0 still saves the lowest level "1" and shows 了解.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("了解", text(oracle, R.id.resumeeditorlistview_item_showtv));
		Backend.until(() -> "1".equals(Backend.start().find("resume_skill", "id", "4").get("level")));
	}

	@Test
	public void aSkillIsDeletedAndTheListReloads() throws Exception {
		login("k13700000251");
		openList(new Intent().putExtra("rid", "253"));
		int before = list.getAdapter().getCount();
		// The row's delete text removes resume_skill row 5, the Linux entry.
		assertEquals("删除成功", toastAfter(rowNamed("Linux").findViewById(R.id.resumeeditorlistview_item_deltv)));
		assertNull(Backend.start().find("resume_skill", "id", "5"));
		// No refocus is called: the list reloads on its own after a delete, so the smaller count
		// is waited for.
		Backend.until(() -> list.getAdapter().getCount() == before - 1);
	}

	@Test
	public void theDialogChecksTheNameAndKeepsItOnFailure() throws Exception {
		login("k13700000251");
		openList(new Intent().putExtra("rid", "253"));
		// Counts the whole table, not just this resume, so any insert at all would show.
		int before = Backend.start().table("resume_skill").size();
		Dialog dialog = addDialog();
		EditText name = (EditText) dialog.findViewById(R.id.dialog_addskillsshow_editext);
		View send = dialog.findViewById(R.id.dialog_addskillsshow_tv);
		// A name made only of a space counts as empty.
		name.setText(" ");
		assertEquals("请先输入内容~", toastAfter(send));
		// Clears recorded toasts so the next read gets the length warning, not the earlier
		// empty-name toast.
		ShadowToast.reset();
		name.setText("abcdefghijklmnopqrstuvwxyz");
		// The field keeps the first 20 of 26 letters. It warns as soon as the text is set, with no
		// click on send.
		assertEquals("abcdefghijklmnopqrst", name.getText().toString());
		assertEquals("技能长度不可大于20个字符~", ShadowToast.getTextOfLatestToast());
		// With the network off, sending gives the shared failure text. The dialog stays open and
		// no row is written.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(send)));
		assertTrue(dialog.isShowing());
		assertEquals(before, Backend.start().table("resume_skill").size());
		dialog.findViewById(R.id.dialog_addskillsshow_closeiv).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyListAndNoNetwork() throws Exception {
		// A second key whose resume 249 has no skills.
		login("k13700000247");
		openList(new Intent().putExtra("rid", "249"));
		assertEquals("技能展示列表暂无空", text(controller.get(), R.id.activity_resumecreateeditorskillshow_nodatetv));
		// Opening again offline replaces controller and list. The same empty-text view then holds
		// the failure string.
		offline(() -> openList(new Intent().putExtra("rid", "249")));
		assertEquals(StringUtils.getFailureString(), text(controller.get(), R.id.activity_resumecreateeditorskillshow_nodatetv));
	}

	/**
	 * Looks a row up by its skill name and fetches it again on a match. If no row matches, it
	 * throws AssertionError naming the skill, which fails the test.
	 */
	private View rowNamed(String skill) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (skill.equals(text(row(list, i), R.id.resumeeditorlistview_item_positiontv))) {
				return row(list, i);
			}
		}
		throw new AssertionError("no row " + skill);
	}

	private Dialog addDialog() {
		// Opens the add dialog from the screen's add text. It checks that the latest dialog is an
		// AddSkillsShowDialog and is showing.
		controller.get().findViewById(R.id.activity_resumecreateeditorskillshow_addtv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddSkillsShowDialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void openList(Intent intent) throws Exception {
		// Runs the full setup lifecycle, then calls refocus, because loading only starts once the
		// window has focus.
		controller = Robolectric.buildActivity(ResumeCreateEditorSkillShowActivity.class, intent).setup();
		list = (ListView) controller.get().findViewById(R.id.activity_resumecreateeditorskillshow_listview);
		refocus();
	}

	/** The screen gets the focus back (first shown, or a dialog closed): it reloads. */
	private void refocus() throws Exception {
		// Focus true starts the load. The start image goes GONE for a success, an empty list and a
		// failure alike, as the offline test relies on.
		controller.windowFocusChanged(true);
		Backend.until(() -> controller.get().findViewById(R.id.activity_resumecreateeditorskillshow_startiv)
				.getVisibility() == View.GONE);
	}
}
