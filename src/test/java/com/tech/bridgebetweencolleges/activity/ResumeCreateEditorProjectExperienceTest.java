/*
 * Robolectric tests for the project list screen and its project editor, backed by the Backend test
 * store. They share the controller and list fields through openList, reload and waitLoaded, as the
 * education tests do. The tests check how a row shows its description and its optional link, add,
 * edit and delete projects, and add a first project from a new resume's placeholder. They also
 * check that the description and link are cut to length, that a blank description is refused, and
 * that offline failures keep the screen open.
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorProjectExperienceTest {

	/**
	 * Set by openList and read by reload and waitLoaded, so a list must be opened first.
	 */
	private ActivityController<ResumeCreateEditorProjectExperienceListActivity> controller;
	/**
	 * Replaced on every openList; the counts before and after a reload come from this view.
	 */
	private ListView list;

	// the link line shows only when a link is set
	@Test
	public void projectsAreListedAndANewOneIsAdded() throws Exception {
		// Resume 251 of this account has at least two projects, and rows 0 and 1 are asserted
		// below.
		login("k13700000249");
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "251").putExtra("name", "数据分析简历")).setup().get();
		editor.findViewById(R.id.activity_resumeeditor_projecteditoriv).performClick();
		openList(shadowOf(editor).getNextStartedActivity());
		int before = list.getAdapter().getCount();
		assertEquals("电商用户行为分析", text(row(list, 0), R.id.resumeeditorlistview_item_companytv));
		// The content line puts 工作内容： in front of the description.
		assertEquals("工作内容：整理订单数据并完成用户分群报告。", text(row(list, 0), R.id.resumeeditorlistview_item_contenttv));

		controller.get().findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_addtv).performClick();
		ResumeCreateEditorProjectExperienceActivity add = next(controller.get(), ResumeCreateEditorProjectExperienceActivity.class);
		fill(add, "会员流失预警", "数据分析师", "搭建流失预警模型并上线周报。");
		// The link is typed after fill, so this row's content also gets a link line.
		type(add, R.id.activity_resumecreateeditorobjective_projectlinket, "http://localhost/projects/churn");
		assertEquals("项目经验保存成功", toastAfter(add.findViewById(R.id.activity_resumecreateeditorprojectexperience_saveiv)));
		assertTrue(add.isFinishing());

		reload();
		assertEquals(before + 1, list.getAdapter().getCount());
		// The new project is appended at index before.
		View added = row(list, before);
		assertEquals("会员流失预警", text(added, R.id.resumeeditorlistview_item_companytv));
		assertEquals("数据分析师", text(added, R.id.resumeeditorlistview_item_positiontv));
		// The link line, with 项目链接： in front, follows the description after a line break.
		assertEquals("工作内容：搭建流失预警模型并上线周报。\n项目链接：http://localhost/projects/churn",
				text(added, R.id.resumeeditorlistview_item_contenttv));
	}

	@Test
	public void aProjectIsEditedThenDeleted() throws Exception {
		login("k13700000249");
		openList(new Intent().putExtra("rid", "251"));
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorProjectExperienceActivity edit = next(controller.get(), ResumeCreateEditorProjectExperienceActivity.class);
		assertEquals("门店销量预测", text(edit, R.id.activity_resumecreateeditorobjective_projectet));
		// The expected link is built from Bridge_URL.BASE_URL, not written as a literal.
		assertEquals(Bridge_URL.BASE_URL + "projects/forecast", text(edit, R.id.activity_resumecreateeditorobjective_projectlinket));
		View save = edit.findViewById(R.id.activity_resumecreateeditorprojectexperience_saveiv);
		// The link is cleared, so the save stores an empty project_link for record 3.
		type(edit, R.id.activity_resumecreateeditorobjective_projectlinket, "");
		fill(edit, "门店销量预测", "建模工程师", "用回归模型预测各门店周销量。");
		assertEquals("项目经验保存成功", toastAfter(save));
		assertEquals("", Backend.start().find("resume_project", "id", "3").get("project_link"));

		reload();
		// With no link, the row's content is the description alone.
		assertEquals("工作内容：用回归模型预测各门店周销量。", text(row(list, 1), R.id.resumeeditorlistview_item_contenttv));
		row(list, 1).findViewById(R.id.resumeeditorlistview_item_editoriv).performClick();
		ResumeCreateEditorProjectExperienceActivity del = next(controller.get(), ResumeCreateEditorProjectExperienceActivity.class);
		// This screen's delete label has its own id, different from the education editor's.
		assertEquals("删除成功", toastAfter(del.findViewById(R.id.activity_resumecreateeditorobjectivesss_deltv)));
		assertTrue(del.isFinishing());
		// Row 1 was record 3, and it is now gone from the store.
		assertNull(Backend.start().find("resume_project", "id", "3"));
	}

	// a project from a new resume's placeholder: the editor gets only the resume id
	@Test
	public void theFirstProjectOfANewResumeShowsInIt() throws Exception {
		login("k13700000249");
		// The create screen is started without extras.
		ActivityController<ResumeCreateActivity> create = Robolectric.buildActivity(ResumeCreateActivity.class).setup();
		// The hidden experience list marks the end of the create screen's load for this account.
		waitCreate(create.get());
		// The more layout is tapped before the project placeholder.
		create.get().findViewById(R.id.activity_resumecreate_morelayout).performClick();
		create.get().findViewById(R.id.activity_resumecreate_projectnodatelayout).performClick();
		ResumeCreateEditorProjectExperienceActivity add = next(create.get(), ResumeCreateEditorProjectExperienceActivity.class);
		// The project editor opened from the placeholder is for a new project, so delete is
		// hidden.
		assertEquals(View.GONE, add.findViewById(R.id.activity_resumecreateeditorobjectivesss_deltv).getVisibility());
		fill(add, "校园问卷平台", "负责人", "设计问卷并完成数据清洗。");
		assertEquals("项目经验保存成功", toastAfter(add.findViewById(R.id.activity_resumecreateeditorprojectexperience_saveiv)));

		// Resuming reloads the create screen; once a project exists, its placeholder is hidden.
		create.pause().resume();
		Backend.until(() -> create.get().findViewById(R.id.activity_resumecreate_projectnodatelayout).getVisibility() == View.GONE);
		ListView projects = (ListView) create.get().findViewById(R.id.activity_resumecreate_projectlistview);
		// Rows on the create screen use the resumecreatelistview item ids.
		assertEquals("校园问卷平台", text(row(projects, 0), R.id.resumecreatelistview_item_companytv));
	}

	@Test
	public void descriptionAndLinkAreCheckedAndCut() throws Exception {
		login("k13700000249");
		ResumeCreateEditorProjectExperienceActivity add = open(ResumeCreateEditorProjectExperienceActivity.class,
				new Intent().putExtra("rid", "251").putExtra("pid", ""));
		View save = add.findViewById(R.id.activity_resumecreateeditorprojectexperience_saveiv);
		// A description of one space counts as empty, so the save is refused.
		fill(add, "门店选址", "分析师", " ");
		assertEquals("项目经验输入有误", toastAfter(save));
		ShadowToast.reset();
		// 801 characters are typed; the field keeps 800 and warns.
		type(add, R.id.activity_resumecreateeditorobjective_projectdescriptionet, new String(new char[801]).replace('\0', '述'));
		assertEquals(800, text(add, R.id.activity_resumecreateeditorobjective_projectdescriptionet).length());
		assertEquals("项目描述长度不可超过800个字符", ShadowToast.getTextOfLatestToast());
		// The link is 17 + 100 = 117 characters, so the field keeps the first 100 and warns.
		type(add, R.id.activity_resumecreateeditorobjective_projectlinket, "http://localhost/" + new String(new char[100]).replace('\0', 'a'));
		assertEquals(100, text(add, R.id.activity_resumecreateeditorobjective_projectlinket).length());
		assertEquals("项目链接长度不可超过100个字符", ShadowToast.getTextOfLatestToast());
		// With the description and link now valid, only the network failure is left, and the
		// screen stays open.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(save)));
		assertFalse(add.isFinishing());
	}

	@Test
	public void emptyListAndNoNetwork() throws Exception {
		login("k13700000247");
		// Resume 249 has no projects, so the empty text is shown.
		openList(new Intent().putExtra("rid", "249"));
		assertEquals("项目经验列表暂为空", text(controller.get(), R.id.activity_resumecreateeditorprojectexperiencelist_nodatetv));
		// Loading the same list offline shows the failure string in the same label.
		offline(() -> openList(new Intent().putExtra("rid", "249")));
		assertEquals(StringUtils.getFailureString(), text(controller.get(), R.id.activity_resumecreateeditorprojectexperiencelist_nodatetv));
	}

	/** Name, role, both dates and the description. */
	private static void fill(Activity screen, String name, String role, String description) {
		type(screen, R.id.activity_resumecreateeditorobjective_projectet, name);
		type(screen, R.id.activity_resumecreateeditorobjective_positionsset, role);
		// Dates are 2016-9-1 to 2017-1-20, with months as shown on screen.
		pickDate(screen, R.id.activity_resumecreateeditorobjective_projectstarttv, 2016, 9, 1);
		pickDate(screen, R.id.activity_resumecreateeditorobjective_projectendtv, 2017, 1, 20);
		type(screen, R.id.activity_resumecreateeditorobjective_projectdescriptionet, description);
	}

	private static void waitCreate(ResumeCreateActivity create) throws Exception {
		// Waits until the experience list is hidden, which is used as the sign that the create
		// screen has loaded.
		Backend.until(() -> create.findViewById(R.id.activity_resumecreate_experiencelistview).getVisibility() == View.GONE);
	}

	private void openList(Intent intent) throws Exception {
		// setup() runs the list through resume, which starts its first load.
		controller = Robolectric.buildActivity(ResumeCreateEditorProjectExperienceListActivity.class, intent).setup();
		list = (ListView) controller.get().findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_listview);
		waitLoaded();
	}

	private void reload() throws Exception {
		// Pausing and resuming starts a new load of the same list.
		controller.pause().resume();
		waitLoaded();
	}

	private void waitLoaded() throws Exception {
		// The start icon is hidden after a load finishes, so this waits for the list to be filled.
		Backend.until(() -> controller.get().findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_startiv)
				.getVisibility() == View.GONE);
	}
}
