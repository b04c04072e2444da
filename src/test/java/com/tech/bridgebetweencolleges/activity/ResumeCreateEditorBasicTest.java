/*
 * Robolectric tests of the resume's basic-info screen. They use ResumeScreens helpers for login,
 * dialogs, pickers, going offline and reading resume row 247. The first test opens the screen from
 * the resume editor, changes every field and saves. It then checks that the backend row holds the
 * chosen codes and that a freshly built editor shows the new texts. The second test builds the
 * screen directly from extras and walks its checks in order, ending with an offline save that must
 * leave the row unchanged.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.dialogButton;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.next;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickArea;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickDate;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.pickRow;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.resume;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEditorBasicTest {

	// from the resume editor, every basic field and picker, then the editor shows them
	@Test
	public void basicInfoIsSavedAndShownInTheResume() throws Exception {
		login("k13700000245");
		ResumeEditorActivity editor = editor();
		editor.findViewById(R.id.activity_resumeeditor_basiceditoriv).performClick();
		ResumeCreateEditorBasicActivity basic = next(editor, ResumeCreateEditorBasicActivity.class);
		assertEquals("王思远", text(basic, R.id.activity_resumecreateeditorbasic_nameet));
		assertEquals("男", text(basic, R.id.activity_resumecreateeditorbasic_sextv));
		assertEquals("13700000245", text(basic, R.id.activity_resumecreateeditorbasic_phoneet));

		type(basic, R.id.activity_resumecreateeditorbasic_nameet, "王思媛");
		basic.findViewById(R.id.activity_resumecreateeditorbasic_sextv).performClick();
		// The sex dialog's negative button sets 女, which is saved as m_sex 2.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("女", text(basic, R.id.activity_resumecreateeditorbasic_sextv));
		// The picked date is shown as year-month-day without zero padding.
		pickDate(basic, R.id.activity_resumecreateeditorbasic_agetv, 1995, 3, 9);
		assertEquals("1995-3-9", text(basic, R.id.activity_resumecreateeditorbasic_agetv));
		// Picker rows 2 and 4 show 硕士 and 5-10年, and they are stored as codes 3 and 5, one more
		// than each row.
		pickRow(basic, R.id.activity_resumecreateeditorbasic_educationtv, R.id.activity_resumecreateeditoreducation_listview, 2);
		assertEquals("硕士", text(basic, R.id.activity_resumecreateeditorbasic_educationtv));
		pickRow(basic, R.id.activity_resumecreateeditorbasic_experiencetv, R.id.activity_resumecreateeditorexperience_listview, 4);
		assertEquals("5-10年", text(basic, R.id.activity_resumecreateeditorbasic_experiencetv));
		// The area is picked by letter group and by row within that group; 深圳 is stored as code
		// 22.
		pickArea(basic, R.id.activity_resumecreateeditorbasic_areatv, 'S', 1);
		assertEquals("深圳", text(basic, R.id.activity_resumecreateeditorbasic_areatv));
		type(basic, R.id.activity_resumecreateeditorbasic_emailet, "wangsiyuan@qq.com");

		assertEquals("基本信息保存成功", toastAfter(basic.findViewById(R.id.activity_resumecreateeditorbasic_saveiv)));
		assertTrue(basic.isFinishing());
		// The row keeps the codes, not the texts the screen shows.
		Map<String, String> r = resume("247");
		assertEquals("2", r.get("m_sex"));
		assertEquals("3", r.get("m_degree"));
		assertEquals("5", r.get("m_experience"));
		assertEquals("22", r.get("m_addr"));

		// A new editor reads the saved row back, so its labels prove the save reached the backend.
		editor = editor();
		assertEquals("王思媛", text(editor, R.id.activity_resumeeditor_basicnametv));
		assertEquals("女", text(editor, R.id.activity_resumeeditor_basicsextv));
		assertEquals("1995-3-9", text(editor, R.id.activity_resumeeditor_basicagetv));
		assertEquals("硕士", text(editor, R.id.activity_resumeeditor_basiceducationtv));
		assertEquals("5-10年", text(editor, R.id.activity_resumeeditor_basicexperiencetv));
		assertEquals("深圳", text(editor, R.id.activity_resumeeditor_basicareatv));
		assertEquals("wangsiyuan@qq.com", text(editor, R.id.activity_resumeeditor_basicemailtv));
	}

	@Test
	public void everyFieldIsCheckedBeforeSending() throws Exception {
		login("k13700000245");
		// The row's text is taken before the test and compared again at the end, to show that no
		// refused or failed save wrote anything.
		String before = resume("247").toString();
		ResumeCreateEditorBasicActivity basic = Robolectric.buildActivity(ResumeCreateEditorBasicActivity.class,
				new Intent().putExtra("rid", "247").putExtra("name", "王思远").putExtra("sex", "null")
						.putExtra("phone", "13700000245").putExtra("email", "wangsiyuan@163.com")).setup().get();
		View save = basic.findViewById(R.id.activity_resumecreateeditorbasic_saveiv);
		assertEquals("点击选择性别", text(basic, R.id.activity_resumecreateeditorbasic_sextv));
		assertEquals("基本信息输入有误", toastAfter(save));
		basic.findViewById(R.id.activity_resumecreateeditorbasic_sextv).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// A name of a single space is refused, like an empty one.
		type(basic, R.id.activity_resumecreateeditorbasic_nameet, " ");
		assertEquals("基本信息输入有误", toastAfter(save));
		type(basic, R.id.activity_resumecreateeditorbasic_nameet, "王思远");
		type(basic, R.id.activity_resumecreateeditorbasic_emailet, "wangsiyuan@");
		assertEquals("邮箱格式有误", toastAfter(save));
		type(basic, R.id.activity_resumecreateeditorbasic_emailet, "wangsiyuan@163.com");
		// Ten digits trip the length check, while 12700000245 has eleven digits but is refused as
		// badly formed.
		type(basic, R.id.activity_resumecreateeditorbasic_phoneet, "1370000024");
		assertEquals("手机号长度必须为11位纯数字", toastAfter(save));
		type(basic, R.id.activity_resumecreateeditorbasic_phoneet, "12700000245");
		assertEquals("手机号格式有误", toastAfter(save));
		type(basic, R.id.activity_resumecreateeditorbasic_phoneet, "13700000245");
		// With every field valid, only the unreachable server is left to fail: the failure toast
		// shows and the screen stays open.
		offline(() -> assertEquals(StringUtils.getFailureString(), toastAfter(save)));
		assertFalse(basic.isFinishing());
		assertEquals(before, resume("247").toString());
	}

	private static ResumeEditorActivity editor() throws Exception {
		ResumeEditorActivity editor = Robolectric.buildActivity(ResumeEditorActivity.class,
				new Intent().putExtra("rid", "247").putExtra("name", "测试工程师简历")).setup().get();
		// Backend.settle runs before returning, so the editor's fields are read only after its
		// requests have had time to come back.
		Backend.settle();
		return editor;
	}
}
