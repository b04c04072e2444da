/*
 * Robolectric tests for the job objective editor and the city picker, backed by the Backend test
 * store. The tests start from the resume editor or open the objective screen directly. They set
 * position, work type, city, salary and supplement, save them, and then read the result back from
 * the resume_objective record and from the editor, preview and create screens. They also check
 * which missing or blank fields are refused, that the supplement is cut at 200 characters, and how
 * the city picker behaves for a letter with no cities. The editor() helper rebuilds the resume
 * editor for resume 248 and waits for its data, so a fresh instance shows what was last saved.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.next;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.open;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickArea;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickRow;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.tapItem;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Area;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorObjectiveTest {

	// from the resume editor; the objective is kept per user and shown in the resume
	@Test
	public void theObjectiveIsSavedAndShown() throws Exception {
		login("k13700000246");
		ResumeEditorActivity editor = editor();
		// This placeholder text shows while the account has no objective stored.
		assertEquals("职位未填写", text(editor, R.id.activity_resumeeditor_objectivepositiontv));
		editor.findViewById(R.id.activity_resumeeditor_objectiveeditoriv).performClick();
		ResumeCreateEditorObjectiveActivity objective = next(editor, ResumeCreateEditorObjectiveActivity.class);
		// The leading space and trailing line break are typed on purpose; the stored item is the
		// trimmed "新媒体运营".
		type(objective, R.id.activity_resumecreateeditorobjective_objectivepositionet, " 新媒体运营\n");
		// Row 1 of the type list is 兼职.
		pickRow(objective, R.id.activity_resumecreateeditorobjective_objectivetypetv, R.id.activity_resumecreateeditortype_listview, 1);
		assertEquals("兼职", text(objective, R.id.activity_resumecreateeditorobjective_objectivetypetv));
		// The first city under letter H is 杭州.
		pickArea(objective, R.id.activity_resumecreateeditorobjective_objectiveareatv, 'H', 0);
		assertEquals("杭州", text(objective, R.id.activity_resumecreateeditorobjective_objectiveareatv));
		// Row 4 of the salary list is 4K-6K.
		pickRow(objective, R.id.activity_resumecreateeditorobjective_objectivesalarytv, R.id.activity_resumecreateeditorsalary_listview, 4);
		assertEquals("4K-6K", text(objective, R.id.activity_resumecreateeditorobjective_objectivesalarytv));
		type(objective, R.id.activity_resumecreateeditorobjective_objectivesupplementet, "可接受出差");
		assertEquals("求职意向保存成功", toastAfter(objective.findViewById(R.id.activity_resumecreateeditorobjectiveeditorbasic_saveiv)));
		assertTrue(objective.isFinishing());
		// The objective is stored per member (246), not per resume.
		Map<String, String> stored = Backend.start().find("resume_objective", "member_id", "246");
		assertEquals("新媒体运营", stored.get("item"));
		assertEquals("可接受出差", stored.get("intro"));

		// A new editor instance loads again from the store, so it shows the saved values.
		editor = editor();
		assertEquals("新媒体运营", text(editor, R.id.activity_resumeeditor_objectivepositiontv));
		assertEquals("兼职", text(editor, R.id.activity_resumeeditor_objectivetypetv));
		assertEquals("杭州", text(editor, R.id.activity_resumeeditor_objectiveareatv));
		assertEquals("4K-6K", text(editor, R.id.activity_resumeeditor_objectivesalarytv));
	}

	// salary code 9 is the band between 10K-15K and 25K以上: picker, editor, preview and create show 15K-25K
	@Test
	public void theSalaryCode9IsShownAs15KTo25K() throws Exception {
		login("k13700000246");
		ResumeEditorActivity editor = editor();
		editor.findViewById(R.id.activity_resumeeditor_objectiveeditoriv).performClick();
		ResumeCreateEditorObjectiveActivity objective = next(editor, ResumeCreateEditorObjectiveActivity.class);
		type(objective, R.id.activity_resumecreateeditorobjective_objectivepositionet, "产品经理");
		pickRow(objective, R.id.activity_resumecreateeditorobjective_objectivetypetv, R.id.activity_resumecreateeditortype_listview, 0);
		pickArea(objective, R.id.activity_resumecreateeditorobjective_objectiveareatv, 'H', 0);
		// Salary row 8 is shown as 15K-25K and stored as code "9".
		pickRow(objective, R.id.activity_resumecreateeditorobjective_objectivesalarytv, R.id.activity_resumecreateeditorsalary_listview, 8);
		assertEquals("15K-25K", text(objective, R.id.activity_resumecreateeditorobjective_objectivesalarytv));
		assertEquals("求职意向保存成功", toastAfter(objective.findViewById(R.id.activity_resumecreateeditorobjectiveeditorbasic_saveiv)));
		assertEquals("9", Backend.start().find("resume_objective", "member_id", "246").get("salary"));

		assertEquals("15K-25K", text(editor(), R.id.activity_resumeeditor_objectivesalarytv));
		// Preview and create screens read the same objective; Backend.settle waits for their loads
		// before the labels are checked.
		ResumePreviewActivity preview = Robolectric.buildActivity(ResumePreviewActivity.class,
				new Intent().putExtra("rid", "248")).setup().get();
		Backend.settle();
		assertEquals("15K-25K", text(preview, R.id.activity_resumepreview_objectivesalarytv));
		// The create screen gets no resume id and still shows the member's salary band.
		ResumeCreateActivity create = Robolectric.buildActivity(ResumeCreateActivity.class).setup().get();
		Backend.settle();
		assertEquals("15K-25K", text(create, R.id.activity_resumecreate_objectivesalarytv));
	}

	@Test
	public void positionTypeCityAndSalaryAreAllRequiredAndTheSupplementIsCut() throws Exception {
		login("k13700000241");
		// Opened directly with an empty intent, so this is the account's first objective.
		ResumeCreateEditorObjectiveActivity objective = open(ResumeCreateEditorObjectiveActivity.class, new Intent());
		View save = objective.findViewById(R.id.activity_resumecreateeditorobjectiveeditorbasic_saveiv);
		type(objective, R.id.activity_resumecreateeditorobjective_objectivepositionet, "测试工程师");
		// Only the position is set, so the save is refused.
		assertEquals("求职意向输入有误", toastAfter(save));
		pickRow(objective, R.id.activity_resumecreateeditorobjective_objectivetypetv, R.id.activity_resumecreateeditortype_listview, 0);
		pickRow(objective, R.id.activity_resumecreateeditorobjective_objectivesalarytv, R.id.activity_resumecreateeditorsalary_listview, 0);
		// Type and salary are now set, but the city is still missing.
		assertEquals("求职意向输入有误", toastAfter(save));
		pickArea(objective, R.id.activity_resumecreateeditorobjective_objectiveareatv, 'B', 0);
		// With the city set, only the position is left, and a lone space still counts as empty.
		type(objective, R.id.activity_resumecreateeditorobjective_objectivepositionet, " ");
		assertEquals("求职意向输入有误", toastAfter(save));
		// None of the refused saves wrote a record.
		assertNull(Backend.start().find("resume_objective", "member_id", "241"));

		// Clearing earlier toasts means the latest toast below comes from the length check.
		ShadowToast.reset();
		// 205 characters are typed; the field keeps 200 and warns by toast.
		type(objective, R.id.activity_resumecreateeditorobjective_objectivesupplementet, new String(new char[205]).replace('\0', '字'));
		assertEquals(200, text(objective, R.id.activity_resumecreateeditorobjective_objectivesupplementet).length());
		// The counter label reads 200/ once the field is full.
		assertEquals("200/", text(objective, R.id.activity_resumecreateeditorobjective_objectivesupplementlefttv));
		assertEquals("补充说明长度不可超过200个字符", ShadowToast.getTextOfLatestToast());
	}

	// the city picker: a letter with no cities shows the empty text; back returns nothing
	@Test
	public void aLetterWithoutCitiesShowsTheEmptyText() throws Exception {
		ResumeCreateEditorAreaActivity area = open(ResumeCreateEditorAreaActivity.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) area.findViewById(R.id.activity_resumecreateeditorarea_gridview);
		// The grid starts with the cities of letter A, first 安庆.
		assertEquals("安庆", ((Area) grid.getAdapter().getItem(0)).getName());
		// The letter list is tapped at 'E' - 'A' = 4, the fifth row, which is E.
		tapItem((AdapterView<?>) area.findViewById(R.id.activity_resumecreateeditorarea_listview), 'E' - 'A');
		// For a letter with no cities, the empty text replaces the grid.
		assertEquals(View.VISIBLE, area.findViewById(R.id.activity_resumecreateeditorarea_typenodatetv).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		area.findViewById(R.id.activity_resumecreateeditorarea_back).performClick();
		assertTrue(area.isFinishing());
		// Leaving by back sets no result, so the objective screen gets no city.
		assertNull(shadowOf(area).getResultIntent());
	}

	private static ResumeEditorActivity editor() throws Exception {
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "248").putExtra("name", "新媒体运营简历")).setup().get();
		Backend.settle();
		return editor;
	}
}
