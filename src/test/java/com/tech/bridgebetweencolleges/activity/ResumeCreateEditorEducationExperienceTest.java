/*
 * Robolectric tests for the education list screen and its entry editor, run against the Backend
 * test store. openList builds the list screen and fills the shared controller and list fields, and
 * reload and waitLoaded reuse them, so each test opens a list before reloading it. The tests cover
 * adding, editing and deleting entries and check both the rows and the stored resume_edu records.
 * They also check that a save or delete that failed offline works on the next tap, and that an
 * empty resume, another user's resume and incomplete input are refused.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.next;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.open;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickDate;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickRow;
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

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorEducationExperienceTest {

	/**
	 * Set by openList; reload and waitLoaded read it, so they only work after openList has run in
	 * the same test.
	 */
	private ActivityController<ResumeCreateEditorEducationExperienceListActivity> controller;
	/**
	 * The list view of the screen opened last; calling openList again replaces it together with
	 * controller.
	 */
	private ListView list;

	// the list from the resume editor, then a new entry with its degree
	@Test
	public void educationEntriesAreListedAndANewOneIsAdded() throws Exception {
		// The rows asserted below are the stored education entries of resume 250 for this account.
		login("k13700000248");
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "250").putExtra("name", "会计助理简历")).setup().get();
		editor.findViewById(R.id.activity_resumeeditor_educationeditoriv).performClick();
		// The intent the editor started when its icon was tapped opens the list, so the list gets
		// exactly the extras the editor passed on.
		openList(shadowOf(editor).getNextStartedActivity());
		// Counted before adding, so after the reload the new entry is expected at index before,
		// the end of the list.
		int before = list.getAdapter().getCount();
		View first = row(list, 0);
		assertEquals("济南职业学院", text(first, R.id.resumeeditorlistview_item_companytv));
		assertEquals("大专", text(first, R.id.resumeeditorlistview_item_positiontv));
		assertEquals("所学专业：会计电算化", text(first, R.id.resumeeditorlistview_item_contenttv));
		assertEquals("至2017-6-30", text(first, R.id.resumeeditorlistview_item_endtimetv));

		controller.get().findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_addtv).performClick();
		ResumeCreateEditorEducationExperienceActivity add = next(controller.get(), ResumeCreateEditorEducationExperienceActivity.class);
		// A new entry has nothing to delete, so the delete label stays hidden.
		assertEquals(View.GONE, add.findViewById(R.id.activity_resumecreateeditorobjective_deltv).getVisibility());
		fill(add, "山东财经大学", "会计学");
		// fill picks row 1 of the degree picker, which shows as 本科.
		assertEquals("本科", text(add, R.id.activity_resumecreateeditorobjective_educationtv));
		assertEquals("教育经历保存成功",
				toastAfter(add.findViewById(R.id.activity_resumeereateeditoreducationexperience_saveiv)));
		// A successful save closes the editor.
		assertTrue(add.isFinishing());

		// Pausing and resuming the list makes it load again, and waitLoaded holds until the load
		// is done, so the new row is visible.
		reload();
		assertEquals(before + 1, list.getAdapter().getCount());
		View added = row(list, before);
		assertEquals("山东财经大学", text(added, R.id.resumeeditorlistview_item_companytv));
		assertEquals("本科", text(added, R.id.resumeeditorlistview_item_positiontv));
		// The time label shows the start date from fill without zero padding: 2017, 9, 1 gives
		// 2017-9-1.
		assertEquals("2017-9-1", text(added, R.id.resumeeditorlistview_item_timetv));
	}

	@Test
	public void anEntryIsEditedThenDeleted() throws Exception {
		login("k13700000248");
		openList(new Intent().putExtra("rid", "250"));
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorEducationExperienceActivity edit = next(controller.get(), ResumeCreateEditorEducationExperienceActivity.class);
		// Opening an existing entry prefills its school and major.
		assertEquals("山东商业职业技术学院", text(edit, R.id.activity_resumecreateeditorobjective_schoolet));
		assertEquals("财务管理", text(edit, R.id.activity_resumecreateeditorobjective_professionalet));
		View save = edit.findViewById(R.id.activity_resumeereateeditoreducationexperience_saveiv);
		// The school stays the same; only the major changes to 会计, and the dates and degree are
		// set again.
		fill(edit, "山东商业职业技术学院", "会计");
		assertEquals("教育经历保存成功", toastAfter(save));
		// Row 1 of this list is record 7, so the stored record shows what the save did.
		Map<String, String> entry = Backend.start().find("resume_edu", "id", "7");
		assertEquals("会计", entry.get("school_depart"));
		// Degree row 1 (本科) is stored as code 2.
		assertEquals("2", entry.get("school_degree"));

		reload();
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorEducationExperienceActivity del = next(controller.get(), ResumeCreateEditorEducationExperienceActivity.class);
		// An existing entry can be deleted, so its delete label is shown.
		assertEquals(View.VISIBLE, del.findViewById(R.id.activity_resumecreateeditorobjective_deltv).getVisibility());
		assertEquals("删除成功", toastAfter(del.findViewById(R.id.activity_resumecreateeditorobjective_deltv)));
		assertTrue(del.isFinishing());
		// After the delete the record is gone from the store.
		assertNull(Backend.start().find("resume_edu", "id", "7"));
	}

	// a failed request must not make every later one look failed (the flags are reset per request)
	@Test
	public void afterANetworkFailureSaveAndDeleteWorkAgain() throws Exception {
		login("k13700000248");
		ResumeCreateEditorEducationExperienceActivity add = open(ResumeCreateEditorEducationExperienceActivity.class,
				new Intent().putExtra("rid", "250"));
		fill(add, "济南大学", "统计学");
		View save = add.findViewById(R.id.activity_resumeereateeditoreducationexperience_saveiv);
		// The save fails while offline and the screen stays open; the same inputs are saved by the
		// next online tap without typing them again.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(save)));
		assertEquals("教育经历保存成功", toastAfter(save));
		assertTrue(add.isFinishing());

		// The new record's id is read back by school name so the editor can reopen it as an
		// existing entry.
		Map<String, String> saved = Backend.start().find("resume_edu", "school_name", "济南大学");
		// Passing eid opens the saved entry, so the delete label is usable.
		ResumeCreateEditorEducationExperienceActivity del = open(ResumeCreateEditorEducationExperienceActivity.class,
				new Intent().putExtra("rid", "250").putExtra("eid", saved.get("id")));
		View delete = del.findViewById(R.id.activity_resumecreateeditorobjective_deltv);
		// As with save, the offline delete fails first and the next online tap deletes the record.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(delete)));
		assertEquals("删除成功", toastAfter(delete));
		assertNull(Backend.start().find("resume_edu", "school_name", "济南大学"));
	}

	@Test
	public void emptyListAndRefusedEntries() throws Exception {
		// This account owns resume 249, which has no education entries, but not resume 250.
		login("k13700000247");
		openList(new Intent().putExtra("rid", "249"));
		assertEquals("教育经历列表暂为空", text(controller.get(), R.id.activity_resumecreateeditoreducationexperiencelist_nodatetv));
		// Opening resume 250 for this account shows the error string instead of rows.
		openList(new Intent().putExtra("rid", "250"));
		assertEquals(StringUtils.getErrorString(), text(controller.get(), R.id.activity_resumecreateeditoreducationexperiencelist_nodatetv));

		// Entry 5 is opened under resume 249; the check at the end shows it still has its old
		// major.
		ResumeCreateEditorEducationExperienceActivity edit = open(ResumeCreateEditorEducationExperienceActivity.class,
				new Intent().putExtra("rid", "249").putExtra("eid", "5"));
		// Only the school is filled; the missing major, dates and degree make the save be refused
		// before any request.
		type(edit, R.id.activity_resumecreateeditorobjective_schoolet, "济南职业学院");
		assertEquals("教育经历输入有误", toastAfter(edit.findViewById(R.id.activity_resumeereateeditoreducationexperience_saveiv)));
		// an entry of another resume is not changed
		fill(edit, "济南职业学院", "会计");
		// With complete input the request is sent, and the reply is shown as a toast while the
		// screen stays open.
		assertEquals("检索已删除或不存在", toastAfter(edit.findViewById(R.id.activity_resumeereateeditoreducationexperience_saveiv)));
		assertFalse(edit.isFinishing());
		assertEquals("会计电算化", Backend.start().find("resume_edu", "id", "5").get("school_depart"));
	}

	/** School, major, both dates and the degree (本科). */
	private static void fill(ResumeCreateEditorEducationExperienceActivity screen, String school, String major) {
		type(screen, R.id.activity_resumecreateeditorobjective_schoolet, school);
		type(screen, R.id.activity_resumecreateeditorobjective_professionalet, major);
		// Months are given as shown on screen, with 9 meaning September.
		pickDate(screen, R.id.activity_resumecreateeditorobjective_admissiontimetv, 2017, 9, 1);
		pickDate(screen, R.id.activity_resumecreateeditorobjective_graduationoftimetv, 2021, 6, 30);
		// Tapping the degree label opens the degree list, and row 1 is chosen from it.
		pickRow(screen, R.id.activity_resumecreateeditorobjective_educationtv, R.id.activity_resumecreateeditoreducation_listview, 1);
	}

	private void openList(Intent intent) throws Exception {
		// setup() runs the list screen through create, start and resume, which starts its first
		// load.
		controller = Robolectric.buildActivity(ResumeCreateEditorEducationExperienceListActivity.class, intent).setup();
		list = (ListView) controller.get().findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_listview);
		waitLoaded();
	}

	private void reload() throws Exception {
		// Pausing and resuming starts a new load of the same list.
		controller.pause().resume();
		waitLoaded();
	}

	private void waitLoaded() throws Exception {
		// The start icon is hidden once a load has finished, so Backend.until waits for that
		// state.
		Backend.until(() -> controller.get().findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_startiv)
				.getVisibility() == View.GONE);
	}
}
