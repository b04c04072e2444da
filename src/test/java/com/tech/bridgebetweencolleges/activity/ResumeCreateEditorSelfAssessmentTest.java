/*
 * Robolectric tests for the self-assessment editor, reached from the resume editor, from the
 * create screen, or opened directly. Each test logs in an account, edits the text, saves it, and
 * checks the result on screen and in the resume_intro record. The tests cover removing line breaks
 * and surrounding spaces, prefilling saved text, refusing blank text, cutting at 1500 characters,
 * and keeping the screen open when the save fails offline. The editor() helper builds and settles
 * the resume editor for resume 248, so each new instance shows the current stored text.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.next;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.open;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorSelfAssessmentTest {

	// written from the placeholder, shown in the resume, then prefilled by the edit icon
	@Test
	public void theSelfAssessmentIsSavedWithoutLineBreaksAndPrefilledNextTime() throws Exception {
		login("k13700000246");
		// This account has no self-assessment yet, so the editor shows the placeholder.
		ResumeEditorActivity editor = editor();
		editor.findViewById(R.id.activity_resumeeditor_selfassessmentnodatelayout).performClick();
		ResumeCreateEditorSelfAssessmentActivity self = next(editor, ResumeCreateEditorSelfAssessmentActivity.class);
		// Opened from the placeholder, the text field starts empty.
		assertEquals("", text(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet));
		// The text has a leading space and line breaks; all of them are dropped before it is
		// saved.
		type(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet, " 热爱新媒体，\n文案功底扎实。\n");
		assertEquals("自我评价保存成功", toastAfter(self.findViewById(R.id.activity_resumecreateeditorselfassessment_saveiv)));
		assertTrue(self.isFinishing());

		editor = editor();
		// " 热爱新媒体，\n文案功底扎实。\n" is saved as "热爱新媒体，文案功底扎实。", and the editor label shows it after
		// two leading spaces.
		assertEquals("  热爱新媒体，文案功底扎实。", text(editor, R.id.activity_resumeeditor_selfassessmenttv));
		editor.findViewById(R.id.activity_resumeeditor_selfassessmenteditoriv).performClick();
		self = next(editor, ResumeCreateEditorSelfAssessmentActivity.class);
		// The edit icon prefills the saved text without the label's leading spaces.
		assertEquals("热爱新媒体，文案功底扎实。", text(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet));
	}

	// a new resume of a user with a self-assessment: its edit icon opens the editor with that text
	@Test
	public void theNewResumesEditIconPrefillsTheText() throws Exception {
		// This account already has a self-assessment, so the create screen hides its placeholder
		// once loaded.
		login("k13700000242");
		ResumeCreateActivity create = Robolectric.buildActivity(ResumeCreateActivity.class).setup().get();
		Backend.until(() -> create.findViewById(R.id.activity_resumecreate_selfassessmentnodatelayout).getVisibility() == View.GONE);
		create.findViewById(R.id.activity_resumecreate_selfassessmenteditoriv).performClick();
		ResumeCreateEditorSelfAssessmentActivity self = next(create, ResumeCreateEditorSelfAssessmentActivity.class);
		assertEquals("做事认真负责，善于沟通，对互联网产品有浓厚兴趣。",
				text(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet));
	}

	@Test
	public void blankTextIsRefusedLongTextIsCutAndAFailureKeepsTheScreen() throws Exception {
		login("k13700000241");
		// Opened directly with an empty intent for an account with no self-assessment.
		ResumeCreateEditorSelfAssessmentActivity self = open(ResumeCreateEditorSelfAssessmentActivity.class, new Intent());
		View save = self.findViewById(R.id.activity_resumecreateeditorselfassessment_saveiv);
		// Text of only spaces and line breaks counts as empty and is refused before any request.
		type(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet, " \n ");
		assertEquals("自我评价输入不可为空", toastAfter(save));

		// Clearing earlier toasts means the latest toast below comes from the length check.
		ShadowToast.reset();
		// 1510 characters are typed; the field keeps 1500 and warns.
		type(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet, new String(new char[1510]).replace('\0', '好'));
		assertEquals(1500, text(self, R.id.activity_resumecreateeditorselfassessment_selfassessmentet).length());
		assertEquals("自我评价长度不可超过1500个字符", ShadowToast.getTextOfLatestToast());

		// The offline save fails and the screen stays open with its text.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(save)));
		assertFalse(self.isFinishing());
		// Neither the refused save nor the failed save wrote a record for member 241.
		assertNull(Backend.start().find("resume_intro", "member_id", "241"));
	}

	private static ResumeEditorActivity editor() throws Exception {
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "248").putExtra("name", "新媒体运营简历")).setup().get();
		Backend.settle();
		return editor;
	}
}
