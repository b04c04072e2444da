/*
 * Robolectric tests drive the registration flow one screen at a time against the backend reached
 * through Backend.start(). They type into fields, tap views and wait for the toast that follows,
 * then check the screen, the backend's user rows and sms codes, and the login state in
 * BridgeApplication. register, stepThree and pick chain the screens: each takes the Intent the
 * last screen started and builds the next activity from it. Each test uses its own phone number,
 * so one test's rows don't collide with another's.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	/**
	 * Runs before every test. A successful registration logs the user in, so the login state, key
	 * and phone are cleared here; otherwise a test could start logged in, and the check that a
	 * refused registration leaves the app logged out would prove nothing.
	 */
	@Before
	public void loggedOut() {
		// Started first so the backend is up before any screen sends a request; the tests call it
		// again to read the sms codes and tables the screens changed.
		Backend.start();
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setPhone(null);
	}

	@Test
	public void smsCodeGoesOnlyToAWellFormedPhone() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		TextView codetv = (TextView) regist.findViewById(R.id.pwdleftlayouttv);
		// The phone checks run in order, one toast per tap: empty, then not 11 digits (1370000 has
		// 7), then bad format (12700000011 has 11 digits but is still refused).
		assertEquals("请先输入手机号", toastAfter(codetv));
		type(regist, R.id.etc_regist_email, "1370000");
		assertEquals("手机号长度必须为11位数字", toastAfter(codetv));
		type(regist, R.id.etc_regist_email, "12700000011");
		assertEquals("手机号格式有误", toastAfter(codetv));
		assertNull(Backend.start().smsCodes.get("12700000011"));

		type(regist, R.id.etc_regist_email, "13700000011");
		assertEquals("验证码已发送", toastAfter(codetv));
		// Sending stores a six-digit code under the phone, and the code label is then disabled.
		assertTrue(Backend.start().smsCodes.get("13700000011").matches("\\d{6}"));
		assertFalse(codetv.isEnabled());
	}

	@Test
	public void registerCreatesTheUserLogsInAndBindsThePhone() throws Exception {
		Intent first = register("13700000012");
		assertEquals(RegistFirstActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("13700000012", first.getStringExtra("phone"));
		Map<String, String> user = Backend.start().find("user", "mobile_phone", "13700000012");
		// The user row holds the typed password, and its access_key becomes the app's login key.
		assertEquals("abc123", user.get("pwd"));
		assertTrue(BridgeApplication.isLoginState());
		assertEquals(user.get("access_key"), BridgeApplication.getKey());

		// the phone just registered is the one a password change goes to
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// The change-password screen shows the newly logged-in phone masked, keeping only the
		// first three and the last four digits.
		assertEquals("137****0012", ((TextView) change.findViewById(R.id.activity_changepassword_phonetv)).getText().toString());
	}

	@Test
	public void registerRefusesMissingWrongShortOrTakenInput() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		View button = regist.findViewById(R.id.btn_vp_regist);
		// The button checks phone, password and code for emptiness in that order.
		assertEquals("手机号不可为空", toastAfter(button));
		type(regist, R.id.etc_regist_email, "13800000001");
		assertEquals("密码不可为空", toastAfter(button));
		type(regist, R.id.etc_regist_pwd, "abc");
		assertEquals("验证码不可为空", toastAfter(button));

		toastAfter(regist.findViewById(R.id.pwdleftlayouttv));
		String code = Backend.start().smsCodes.get("13800000001");
		type(regist, R.id.etc_regist_code, code + "1");
		// A code that differs from the one the backend sent is refused before the password length
		// is checked.
		assertEquals("验证码输入不一致", toastAfter(button));
		type(regist, R.id.etc_regist_code, code);
		// abc passed the empty check but fails the six-character minimum once the code matches,
		// and the password field is cleared.
		assertEquals("请输入6位以上密码", toastAfter(button));
		assertEquals("", ((EditText) regist.findViewById(R.id.etc_regist_pwd)).getText().toString());

		type(regist, R.id.etc_regist_pwd, "abcdef");
		// 13800000001 is already a user in the backend, so an otherwise valid form is refused,
		// nothing is started and the app stays logged out.
		assertEquals("该手机号已注册", toastAfter(button));
		assertNull(shadowOf(regist).getNextStartedActivity());
		assertFalse(BridgeApplication.isLoginState());
	}

	@Test
	public void registrationStepsSaveTheJobIntentionAndUpToThreeKeywords() throws Exception {
		RegistThirdActivity third = stepThree("13700000013");
		GridView grid = (GridView) third.findViewById(R.id.activity_registthird_gridview);
		TextView submit = (TextView) third.findViewById(R.id.activity_registthird_submittv);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("提交选项(3)", submit.getText().toString());
		// The toast for a fourth keyword is read straight after the tap, without waiting; the
		// reset makes sure the text read is that toast's.
		ShadowToast.reset();
		grid.performItemClick(null, 3, 3);
		assertEquals("最多选中三项", ShadowToast.getTextOfLatestToast());
		assertEquals("提交选项(3)", submit.getText().toString());

		assertEquals("提交成功", toastAfter(submit));
		// A successful submit finishes this screen and, through their static instance fields, both
		// earlier steps.
		assertTrue(third.isFinishing());
		assertTrue(RegistFirstActivity.registfirstactivity.isFinishing());
		assertTrue(RegistSecondActivity.registsecondactivity.isFinishing());
		Map<String, String> user = Backend.start().find("user", "mobile_phone", "13700000013");
		// Step two's choices are stored by id: the typed position, then type 1, salary 7 and area
		// 3 from the picker results in stepThree.
		assertEquals("Java开发 1 7 3", user.get("ep") + " " + user.get("pt") + " " + user.get("salary") + " " + user.get("addr"));
		assertEquals("1,2,3", user.get("keys"));
	}

	@Test
	public void aSecondTapOnAKeywordDeselectsIt() throws Exception {
		RegistThirdActivity third = stepThree("13700000015");
		GridView grid = (GridView) third.findViewById(R.id.activity_registthird_gridview);
		TextView submit = (TextView) third.findViewById(R.id.activity_registthird_submittv);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		assertEquals("提交选项(0)", submit.getText().toString());
		grid.performItemClick(null, 1, 1);
		assertEquals("提交成功", toastAfter(submit));
		// Only position 1 stays selected, and it is saved as key 2.
		assertEquals("2", Backend.start().find("user", "mobile_phone", "13700000015").get("keys"));
	}

	@Test
	public void keywordSubmitWorksOnceTheNetworkIsBack() throws Exception {
		RegistThirdActivity third = stepThree("13700000014");
		((GridView) third.findViewById(R.id.activity_registthird_gridview)).performItemClick(null, 4, 4);
		TextView submit = (TextView) third.findViewById(R.id.activity_registthird_submittv);
		String base = Bridge_URL.BASE_URL;
		// Opening a socket on a free port and closing it again leaves an address where nothing
		// listens, so the submit fails as if there were no network.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		try {
			assertEquals(StringUtils.getFailureString(), toastAfter(submit));
		} finally {
			Bridge_URL.BASE_URL = base;
		}
		// The selection survives the failed request: the same tap now succeeds, and position 4 is
		// saved as key 5.
		assertEquals("提交成功", toastAfter(submit));
		assertEquals("5", Backend.start().find("user", "mobile_phone", "13700000014").get("keys"));
	}

	@Test
	public void categoryHighlightFollowsTheFirstVisibleKeyword() throws Exception {
		RegistThirdActivity third = Robolectric.buildActivity(RegistThirdActivity.class).setup().get();
		GridView grid = loaded(third);
		// The grid's scroll listener is private to AbsListView, so it is read by reflection and
		// called directly with first visible item, visible count and total.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScroll(grid, 3, 2, 5); // keyword "UI" at the top
		assertEquals("设计", highlighted(third));
		scroll.onScroll(grid, 0, 2, 5); // back to "Java"
		assertEquals("开发", highlighted(third));
	}

	/** Registration through the screen: code to the phone, typed back, password abc123. */
	private static Intent register(String phone) throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.etc_regist_email, phone);
		toastAfter(regist.findViewById(R.id.pwdleftlayouttv));
		// The backend's recorded code for this phone is typed back, so the code check passes.
		type(regist, R.id.etc_regist_code, Backend.start().smsCodes.get(phone));
		type(regist, R.id.etc_regist_pwd, "abc123");
		// the password goes in the request's body, out of its url
		String log = Backend.log(() -> toastAfter(regist.findViewById(R.id.btn_vp_regist)));
		// The captured log is also the failure message, so a wrong request shows what was sent.
		assertTrue(log, log.contains("backend: POST NewVerJoinUs/registe.json"));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		return shadowOf(regist).getNextStartedActivity();
	}

	/** Registers, then steps 1 and 2 up to the loaded keyword screen. */
	private static RegistThirdActivity stepThree(String phone) throws Exception {
		RegistFirstActivity first = Robolectric.buildActivity(RegistFirstActivity.class, register(phone)).setup().get();
		assertEquals("手机号：" + phone, ((TextView) first.findViewById(R.id.activity_registfirst_phonetv)).getText().toString());
		first.findViewById(R.id.activity_registfirst_nextbtn).performClick();

		RegistSecondActivity second = Robolectric.buildActivity(RegistSecondActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		View next = second.findViewById(R.id.activity_registsecond_titletv);
		type(second, R.id.activity_registsecond_positionet, "Java开发");
		pick(second, R.id.activity_registsecond_showtypetv, ResumeCreateEditorTypeActivity.class,
				new Intent().putExtra("type", "全职").putExtra("typeid", "1"));
		pick(second, R.id.activity_registsecond_showsalarytv, ResumeCreateEditorSalaryActivity.class,
				new Intent().putExtra("salary", "8K-10K").putExtra("salaryid", "7"));
		assertEquals("信息输入不完整", toastAfter(next));
		pick(second, R.id.activity_registsecond_showareatv, ResumeCreateEditorAreaActivity.class,
				new Intent().putExtra("area", "北京").putExtra("areaid", "3"));
		assertEquals("北京", ((TextView) second.findViewById(R.id.activity_registsecond_showareatv)).getText().toString());
		assertEquals("保存成功", toastAfter(next));

		// Step three is built from the Intent step two started, and is returned only once its
		// keywords have loaded.
		RegistThirdActivity third = Robolectric.buildActivity(RegistThirdActivity.class,
				shadowOf(second).getNextStartedActivity()).setup().get();
		loaded(third);
		return third;
	}

	/** Taps a picker label and answers for the picker screen it opened. */
	private static void pick(Activity screen, int label, Class<?> picker, Intent result) {
		screen.findViewById(label).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(picker.getName(), started.getComponent().getClassName());
		// The result Intent goes back to the screen as the answer to the picker request it
		// started; its extras carry both the label text and the id.
		shadowOf(screen).receiveResult(started, 0, result);
	}

	private static GridView loaded(RegistThirdActivity third) throws Exception {
		GridView grid = (GridView) third.findViewById(R.id.activity_registthird_gridview);
		int keys = Backend.start().table("key").size();
		// The grid counts as loaded once it holds one entry per row of the backend's key table.
		Backend.until(() -> grid.getAdapter().getCount() == keys);
		return grid;
	}

	/** Title of the category row shown in its highlighted form. */
	private static String highlighted(RegistThirdActivity third) {
		ListView list = (ListView) third.findViewById(R.id.activity_registthird_listview);
		// Each row is drawn fresh with getView. The row whose blayoutshow part is visible is the
		// highlighted category; null means no row is highlighted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.registthird_listviewitem_blayoutshow).getVisibility() == View.VISIBLE) {
				return ((TextView) row.findViewById(R.id.registthird_listviewitem_btitletv)).getText().toString();
			}
		}
		return null;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String toastAfter(View button) throws Exception {
		// Resetting first means the toast waited for is one this tap caused, not one left over
		// from an earlier step.
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
