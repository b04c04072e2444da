/*
 * Covers one resume's training-experience list and its entry editor under Robolectric, with data
 * in the Backend test store. openList builds the list screen. The editor is reached from it
 * through ResumeScreens.next or opened directly with rid and tid extras. reload pauses and resumes
 * the list so it loads again after the editor finishes. fill types every editor field and always
 * picks 2016-3-1 to 2016-4-30, so an entry saved through it starts on 2016-3-1. A load is done
 * once the start image is GONE.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorTrainedExperienceTest {

	/**
	 * Set by openList; reload and waitLoaded act on the screen it last built.
	 */
	private ActivityController<ResumeCreateEditorTrainedExperienceListActivity> controller;
	private ListView list;

	@Test
	public void trainingEntriesAreListedAndANewOneIsAdded() throws Exception {
		login("k13700000250");
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "252").putExtra("name", "机械设计简历")).setup().get();
		editor.findViewById(R.id.activity_resumeeditor_trainedexperienceeditoriv).performClick();
		// The editor's training button must start the list; the started intent, with the editor's
		// rid, builds it.
		openList(shadowOf(editor).getNextStartedActivity());
		int before = list.getAdapter().getCount();
		View first = row(list, 0);
		assertEquals("武汉精工培训中心", text(first, R.id.resumeeditorlistview_item_companytv));
		assertEquals("CAD制图", text(first, R.id.resumeeditorlistview_item_positiontv));
		assertEquals("培训成果：取得CAD中级证书。", text(first, R.id.resumeeditorlistview_item_contenttv));
		// The end time is shown with 至 before the date.
		assertEquals("至2015-8-15", text(first, R.id.resumeeditorlistview_item_endtimetv));

		controller.get().findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_addtv).performClick();
		ResumeCreateEditorTrainedExperienceActivity add = next(controller.get(), ResumeCreateEditorTrainedExperienceActivity.class);
		// A new entry has nothing to delete, so the delete text is hidden when the editor is
		// reached from the add button.
		assertEquals(View.GONE, add.findViewById(R.id.activity_resumecreateeditorobjectiveddddd_deltv).getVisibility());
		fill(add, "武汉数控技术培训中心", "数控编程", "能独立编写加工程序。");
		assertEquals("培训经历保存成功", toastAfter(add.findViewById(R.id.activity_resumecreateeditortrainedexperience_saveiv)));
		// A successful save finishes the editor, which returns to the list.
		assertTrue(add.isFinishing());

		// The list loads on resume, so a pause/resume pair stands in for coming back from the
		// editor.
		reload();
		assertEquals(before + 1, list.getAdapter().getCount());
		View added = row(list, before);
		assertEquals("武汉数控技术培训中心", text(added, R.id.resumeeditorlistview_item_companytv));
		// 2016-3-1 is the start date fill picks; it is shown without zero padding.
		assertEquals("2016-3-1", text(added, R.id.resumeeditorlistview_item_timetv));
	}

	@Test
	public void anEntryIsEditedThenDeleted() throws Exception {
		login("k13700000250");
		openList(new Intent().putExtra("rid", "252"));
		// Row 1, the second entry; its edit icon opens the editor filled with that entry's values.
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorTrainedExperienceActivity edit = next(controller.get(), ResumeCreateEditorTrainedExperienceActivity.class);
		assertEquals("武汉焊接技术培训学校", text(edit, R.id.activity_resumecreateeditorobjective_institutionset));
		assertEquals("掌握常用焊接工艺。", text(edit, R.id.activity_resumecreateeditorobjective_institutionsresultet));
		View save = edit.findViewById(R.id.activity_resumecreateeditortrainedexperience_saveiv);
		fill(edit, "武汉焊接技术培训学校", "焊接工艺", "取得焊工中级证书。");
		assertEquals("培训经历保存成功", toastAfter(save));
		// resume_train row 3 is that entry; its intro column holds the result text.
		assertEquals("取得焊工中级证书。", Backend.start().find("resume_train", "id", "3").get("intro"));

		reload();
		// The same row after the reload; this time its editor is used to delete it.
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorTrainedExperienceActivity del = next(controller.get(), ResumeCreateEditorTrainedExperienceActivity.class);
		assertEquals("删除成功", toastAfter(del.findViewById(R.id.activity_resumecreateeditorobjectiveddddd_deltv)));
		assertTrue(del.isFinishing());
		// The row is gone from the store by the time the delete toast has shown.
		assertNull(Backend.start().find("resume_train", "id", "3"));
	}

	@Test
	public void everyFieldIsRequiredTheResultIsCutAndTheListHasItsTexts() throws Exception {
		login("k13700000250");
		// An empty tid opens the editor as for a new entry.
		ResumeCreateEditorTrainedExperienceActivity add = open(ResumeCreateEditorTrainedExperienceActivity.class,
				new Intent().putExtra("rid", "252").putExtra("tid", ""));
		View save = add.findViewById(R.id.activity_resumecreateeditortrainedexperience_saveiv);
		// Only the institution is empty, yet the save is refused, so every field is required.
		fill(add, "", "钳工", "合格");
		assertEquals("培训经历输入有误", toastAfter(save));
		// Clears recorded toasts so the length warning is read on its own.
		ShadowToast.reset();
		// 805 copies of one character. The field keeps 800 and warns at once, without a save.
		type(add, R.id.activity_resumecreateeditorobjective_institutionsresultet, new String(new char[805]).replace('\0', '果'));
		assertEquals(800, text(add, R.id.activity_resumecreateeditorobjective_institutionsresultet).length());
		assertEquals("培训成果长度不可超过800个字符", ShadowToast.getTextOfLatestToast());

		// Switches to a key whose resume 249 has no training entries, to check the empty-list
		// text.
		login("k13700000247");
		openList(new Intent().putExtra("rid", "249"));
		assertEquals("培训经历列表暂为空", text(controller.get(), R.id.activity_resumecreateeditortrainedexperiencelist_nodatetv));
		// Opening offline shows the shared failure text in the same empty-text view.
		offline(() -> openList(new Intent().putExtra("rid", "249")));
		assertEquals(StringUtils.getFailureString(), text(controller.get(), R.id.activity_resumecreateeditortrainedexperiencelist_nodatetv));
	}

	/** Institution, course, both dates and the result. */
	private static void fill(Activity screen, String institution, String course, String result) {
		type(screen, R.id.activity_resumecreateeditorobjective_institutionset, institution);
		type(screen, R.id.activity_resumecreateeditorobjective_institutionspositionet, course);
		// The month is passed as written: 3 comes out as 2016-3-1 in the list.
		pickDate(screen, R.id.activity_resumecreateeditorobjective_institutionstarttv, 2016, 3, 1);
		pickDate(screen, R.id.activity_resumecreateeditorobjective_institutionsendtv, 2016, 4, 30);
		type(screen, R.id.activity_resumecreateeditorobjective_institutionsresultet, result);
	}

	private void openList(Intent intent) throws Exception {
		// Runs the full setup lifecycle, then waits for the first load.
		controller = Robolectric.buildActivity(ResumeCreateEditorTrainedExperienceListActivity.class, intent).setup();
		list = (ListView) controller.get().findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_listview);
		waitLoaded();
	}

	private void reload() throws Exception {
		// Pausing then resuming reruns the load that the screen starts on resume.
		controller.pause().resume();
		waitLoaded();
	}

	private void waitLoaded() throws Exception {
		// Loading has ended, with data or without, once the start image is GONE.
		Backend.until(() -> controller.get().findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_startiv)
				.getVisibility() == View.GONE);
	}
}
