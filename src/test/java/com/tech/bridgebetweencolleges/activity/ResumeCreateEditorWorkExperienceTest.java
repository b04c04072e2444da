/*
 * Exercises one resume's work-experience list and its entry editor under Robolectric against the
 * Backend test store. openList builds the list screen and reload pauses and resumes it, so it
 * loads again after the editor closes. A load is done once the start image is GONE. The editor is
 * reached from the list through ResumeScreens.next or opened directly with rid and wid extras.
 * Saved values are checked in the resume_work table. Further checks cover a repeated delete, field
 * rules, a resume that fails to load under another key, offline loading and the list's close
 * button.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.next;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.open;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickDate;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.row;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorWorkExperienceTest {

	/**
	 * Set by openList; reload, waitLoaded and nodate act on the screen it last built.
	 */
	private ActivityController<ResumeCreateEditorWorkExperienceListActivity> controller;
	private ListView list;

	// the list from the resume editor, then a new entry shows up in it
	@Test
	public void workEntriesAreListedAndANewOneIsAdded() throws Exception {
		login("k13700000247");
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "249").putExtra("name", "前端开发简历")).setup().get();
		// The editor's work button must start the list; the started intent is used to build it.
		editor.findViewById(R.id.activity_resumeeditor_experienceeditoriv).performClick();
		openList(shadowOf(editor).getNextStartedActivity());
		int before = list.getAdapter().getCount();
		View first = row(list, 0);
		// Rows show the start date plain and the end date after 至, both without zero padding.
		assertEquals("2014-3-1", text(first, R.id.resumeeditorlistview_item_timetv));
		assertEquals("至2016-4-30", text(first, R.id.resumeeditorlistview_item_endtimetv));
		assertEquals("南京易达软件有限公司", text(first, R.id.resumeeditorlistview_item_companytv));
		assertEquals("前端开发工程师", text(first, R.id.resumeeditorlistview_item_positiontv));
		assertEquals("工作内容：负责公司官网与后台页面开发。", text(first, R.id.resumeeditorlistview_item_contenttv));

		controller.get().findViewById(R.id.activity_resumecreateeditorworkexperiencelist_addtv).performClick();
		ResumeCreateEditorWorkExperienceActivity add = next(controller.get(), ResumeCreateEditorWorkExperienceActivity.class);
		// A new entry has nothing to delete, so the delete text is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.activity_resumecreateeditorworkexperience_deltv).getVisibility());
		type(add, R.id.activity_resumecreateeditorobjective_companyet, "杭州云栖科技有限公司");
		type(add, R.id.activity_resumecreateeditorobjective_positionet, "前端组长");
		// The start date picked here, 2016, 5, 3, reads 2016-5-3 in the new row after the reload.
		pickDate(add, R.id.activity_resumecreateeditorobjective_inductiontimetv, 2016, 5, 3);
		pickDate(add, R.id.activity_resumecreateeditorobjective_departuretimetv, 2016, 12, 31);
		type(add, R.id.activity_resumecreateeditorobjective_contentet, "带领三人小组完成移动端改版。");
		assertEquals("工作经历保存成功", toastAfter(add.findViewById(R.id.activity_resumecreateeditorworkexperience_saveiv)));
		// A successful save finishes the editor.
		assertTrue(add.isFinishing());

		reload();
		assertEquals(before + 1, list.getAdapter().getCount());
		// The new entry is appended, so it sits at index before.
		View added = row(list, before);
		assertEquals("2016-5-3", text(added, R.id.resumeeditorlistview_item_timetv));
		assertEquals("杭州云栖科技有限公司", text(added, R.id.resumeeditorlistview_item_companytv));
	}

	// the row's editor changes the entry, then deletes it
	@Test
	public void anEntryIsEditedThenDeleted() throws Exception {
		login("k13700000247");
		openList(new Intent().putExtra("rid", "249"));
		// Row 1's edit icon opens the editor filled with that entry's company and position.
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorWorkExperienceActivity edit = next(controller.get(), ResumeCreateEditorWorkExperienceActivity.class);
		assertEquals("南京星河网络科技有限公司", text(edit, R.id.activity_resumecreateeditorobjective_companyet));
		assertEquals("网页设计实习生", text(edit, R.id.activity_resumecreateeditorobjective_positionet));
		// An existing entry can be deleted, so the delete text shows.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.activity_resumecreateeditorworkexperience_deltv).getVisibility());
		// Only the position changes; the company keeps its loaded value.
		type(edit, R.id.activity_resumecreateeditorobjective_positionet, "网页设计师");
		View save = edit.findViewById(R.id.activity_resumecreateeditorworkexperience_saveiv);
		pickDate(edit, R.id.activity_resumecreateeditorobjective_inductiontimetv, 2013, 7, 1);
		pickDate(edit, R.id.activity_resumecreateeditorobjective_departuretimetv, 2013, 10, 31);
		assertEquals("工作经历保存成功", toastAfter(save));
		// resume_work row 6 is the row 1 entry. Its columns work_position and end_time take the
		// new position and the pick 2013, 10, 31.
		Map<String, String> entry = Backend.start().find("resume_work", "id", "6");
		assertEquals("网页设计师", entry.get("work_position"));
		assertEquals("2013-10-31", entry.get("end_time"));

		reload();
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorWorkExperienceActivity del = next(controller.get(), ResumeCreateEditorWorkExperienceActivity.class);
		// Deleting finishes the editor, and the row is gone from the store.
		assertEquals("删除成功", toastAfter(del.findViewById(R.id.activity_resumecreateeditorworkexperience_deltv)));
		assertTrue(del.isFinishing());
		assertNull(Backend.start().find("resume_work", "id", "6"));
		// a second delete of the same entry is refused and the screen stays
		ResumeCreateEditorWorkExperienceActivity again = open(ResumeCreateEditorWorkExperienceActivity.class,
				new Intent().putExtra("rid", "249").putExtra("wid", "6"));
		// Row 6 no longer exists, so the delete is refused with the not-found text and the editor
		// is not finished.
		assertEquals("检索已删除或不存在", toastAfter(again.findViewById(R.id.activity_resumecreateeditorworkexperience_deltv)));
		assertFalse(again.isFinishing());
	}

	@Test
	public void everyFieldIsRequiredAndTheContentIsCut() throws Exception {
		login("k13700000247");
		// An empty wid opens the editor as for a new entry.
		ResumeCreateEditorWorkExperienceActivity add = open(ResumeCreateEditorWorkExperienceActivity.class,
				new Intent().putExtra("rid", "249").putExtra("wid", ""));
		View save = add.findViewById(R.id.activity_resumecreateeditorworkexperience_saveiv);
		type(add, R.id.activity_resumecreateeditorobjective_companyet, "苏州");
		type(add, R.id.activity_resumecreateeditorobjective_positionet, "实习生");
		pickDate(add, R.id.activity_resumecreateeditorobjective_inductiontimetv, 2015, 1, 1);
		pickDate(add, R.id.activity_resumecreateeditorobjective_departuretimetv, 2015, 2, 1);
		// Content made only of a newline counts as empty, so the save is refused although every
		// other field is filled.
		type(add, R.id.activity_resumecreateeditorobjective_contentet, "\n");
		assertEquals("工作经验输入有误", toastAfter(save));
		// Clears recorded toasts so the length warning is read on its own.
		ShadowToast.reset();
		// 810 copies of one character. The field keeps 800 and warns at once, without a save.
		type(add, R.id.activity_resumecreateeditorobjective_contentet, new String(new char[810]).replace('\0', '做'));
		assertEquals(800, text(add, R.id.activity_resumecreateeditorobjective_contentet).length());
		assertEquals("工作内容长度不可超过800个字符", ShadowToast.getTextOfLatestToast());
		// With the network off, saving gives the shared failure text and the editor stays open.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(save)));
		assertFalse(add.isFinishing());
	}

	@Test
	public void emptyListForeignResumeAndNoNetwork() throws Exception {
		// A key whose resume 250 has no work entries.
		login("k13700000248");
		openList(new Intent().putExtra("rid", "250"));
		assertEquals("工作经历列表暂为空", nodate());
		openList(new Intent().putExtra("rid", "249"));
		// Resume 249, which the other tests open under another key, gives the shared error string
		// under this key.
		assertEquals(StringUtils.getErrorString(), nodate());
		offline(() -> openList(new Intent().putExtra("rid", "250")));
		assertEquals(StringUtils.getFailureString(), nodate());
		// After a failed load the list itself is hidden, leaving only the text.
		assertEquals(View.GONE, list.getVisibility());
		// The list's save image closes the screen.
		controller.get().findViewById(R.id.activity_resumecreateeditorworkexperiencelist_saveiv).performClick();
		assertTrue(controller.get().isFinishing());
	}

	private void openList(Intent intent) throws Exception {
		// Runs the full setup lifecycle, then waits for the first load.
		controller = Robolectric.buildActivity(ResumeCreateEditorWorkExperienceListActivity.class, intent).setup();
		list = (ListView) controller.get().findViewById(R.id.activity_resumecreateeditorworkexperiencelist_listview);
		waitLoaded();
	}

	/** Back from an editor: the list reloads. */
	private void reload() throws Exception {
		// Pausing then resuming reruns the load that the list starts on resume.
		controller.pause().resume();
		waitLoaded();
	}

	private void waitLoaded() throws Exception {
		// Loading has ended, with data or without, once the start image is GONE.
		Backend.until(() -> controller.get().findViewById(R.id.activity_resumecreateeditorworkexperiencelist_startiv)
				.getVisibility() == View.GONE);
	}

	private String nodate() {
		// Reads the empty-state text of the screen last built.
		return text(controller.get(), R.id.activity_resumecreateeditorworkexperiencelist_nodatetv);
	}
}
