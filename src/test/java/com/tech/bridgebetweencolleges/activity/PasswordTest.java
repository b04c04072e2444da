/*
 * Robolectric tests of the forgot, change and reset password screens against the test backend.
 * Each test starts logged out with no key, phone or forgotten-password id, and drives the screens
 * by typing into fields and clicking. Verification codes are read from the backend's smsCodes map
 * after the send click, and toastAfter waits for the toast each click raises. The intent one
 * screen starts is passed to Robolectric to build the next screen. This lets the forgot, reset and
 * login chain, and the settings, change and reset chain, run end to end.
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
import android.widget.EditText;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void loggedOut() {
		// All four static values are cleared before each test, so no test depends on values left
		// by another.
		Backend.start();
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setPhone(null);
		BridgeApplication.setForpwdid(null);
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.activity_forgotpassword_phoneet, "13600000101");
		assertEquals("验证码已发送", toastAfter(forgot.findViewById(R.id.activity_forgotpassword_codetv)));
		// The code is read only after the send toast has appeared, keyed by the same phone typed
		// above.
		type(forgot, R.id.activity_forgotpassword_codeet, Backend.start().smsCodes.get("13600000101"));
		forgot.findViewById(R.id.activity_forgotpassword_changepwd).performClick();
		// The test waits for the forgot screen to finish before reading its started intent, so the
		// reset intent is there when it is read.
		Backend.until(forgot::isFinishing);
		Intent reset = shadowOf(forgot).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("13600000101", reset.getStringExtra("phone"));
		assertEquals("忘记密码", reset.getStringExtra("type"));

		Intent login = setNewPassword(reset, "222222");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login screen is filled from the intent the reset screen started: the phone and the
		// new password.
		assertEquals("13600000101", text(screen, R.id.etc_login_email));
		assertEquals("222222", text(screen, R.id.etc_login_pwd));
		// Typing the seeded 111111 back in shows the old password is refused. Then 222222 logs in,
		// and the key is set to k followed by the phone.
		type(screen, R.id.etc_login_pwd, "111111");
		assertEquals("用户名或密码错误", toastAfter(screen.findViewById(R.id.btn_vp_login)));
		type(screen, R.id.etc_login_pwd, "222222");
		assertEquals("登陆成功", toastAfter(screen.findViewById(R.id.btn_vp_login)));
		assertEquals("k13600000101", BridgeApplication.getKey());
	}

	@Test
	public void forgotPasswordChecksThePhoneAndTheCode() throws Exception {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		View codetv = forgot.findViewById(R.id.activity_forgotpassword_codetv);
		View submit = forgot.findViewById(R.id.activity_forgotpassword_changepwd);
		// The send button checks in order: empty phone, length not 11, then format. 16600000101
		// has 11 digits but still fails the format check.
		assertEquals("手机号不可为空", toastAfter(codetv));
		type(forgot, R.id.activity_forgotpassword_phoneet, "1360000010");
		assertEquals("手机号长度必须为11位数字", toastAfter(codetv));
		type(forgot, R.id.activity_forgotpassword_phoneet, "16600000101");
		assertEquals("手机号格式有误", toastAfter(codetv));
		// Submit is refused while the code field is empty.
		assertEquals("请先输入验证码", toastAfter(submit));

		// 13600000199 is not a registered user, yet a code is still sent. A wrong code, the real
		// one with 1 appended, is caught first. Only the right code reaches the not-registered
		// reply, which leaves the screen open and no forgotten-password id set.
		type(forgot, R.id.activity_forgotpassword_phoneet, "13600000199");
		toastAfter(codetv);
		String code = Backend.start().smsCodes.get("13600000199");
		type(forgot, R.id.activity_forgotpassword_codeet, code + "1");
		assertEquals("验证码输入不一致", toastAfter(submit));
		type(forgot, R.id.activity_forgotpassword_codeet, code);
		assertEquals("该手机号未注册", toastAfter(submit));
		assertFalse(forgot.isFinishing());
		assertNull(BridgeApplication.getForpwdid());
	}

	@Test
	public void changePasswordFromTheSettingsVerifiesTheBoundPhone() throws Exception {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13600000102");
		BridgeApplication.setPhone("13600000102");
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		config.findViewById(R.id.activity_config_pwdlayout).performClick();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
				shadowOf(config).getNextStartedActivity()).setup().get();
		// The bound phone is masked as its first three digits, four stars and its last four, so
		// 13600000102 shows as 136****0102.
		assertEquals("136****0102", ((TextView) change.findViewById(R.id.activity_changepassword_phonetv)).getText().toString());
		assertEquals("验证码已发送", toastAfter(change.findViewById(R.id.activity_changepassword_codetv)));
		type(change, R.id.activity_changepassword_codeet, Backend.start().smsCodes.get("13600000102"));
		change.findViewById(R.id.btn_vp_changepwd).performClick();
		Intent reset = shadowOf(change).getNextStartedActivity();
		assertEquals("13600000102", reset.getStringExtra("phone"));
		assertEquals("修改密码", reset.getStringExtra("type"));

		// After the new password is saved through the settings path, the user is logged out and
		// the key is cleared.
		setNewPassword(reset, "333333");
		assertEquals("333333", Backend.start().find("user", "mobile_phone", "13600000102").get("pwd"));
		assertFalse(BridgeApplication.isLoginState());
		assertNull(BridgeApplication.getKey());
	}

	@Test
	public void changePasswordNeedsALoginAndAValidBoundPhoneAndTheCode() throws Exception {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// There are two guards: the settings row refuses when logged out, and the change screen
		// opened directly refuses too.
		assertEquals("您还没有登陆，不可修改密码", toastAfter(config.findViewById(R.id.activity_config_pwdlayout)));
		assertEquals("未登录状态请返回登录", toastAfter(changeScreen().findViewById(R.id.activity_changepassword_codetv)));

		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13600000102");
		// With a login but no phone the screen asks for a bound phone, and a 10-digit phone is
		// refused as invalid.
		assertEquals("您还未绑定过手机号", toastAfter(changeScreen().findViewById(R.id.activity_changepassword_codetv)));
		BridgeApplication.setPhone("1360000010");
		assertEquals("您绑定的手机号不合法", toastAfter(changeScreen().findViewById(R.id.activity_changepassword_codetv)));

		BridgeApplication.setPhone("13600000102");
		ChangePasswordActivity change = changeScreen();
		View submit = change.findViewById(R.id.btn_vp_changepwd);
		assertEquals("请先输入验证码", toastAfter(submit));
		toastAfter(change.findViewById(R.id.activity_changepassword_codetv));
		type(change, R.id.activity_changepassword_codeet, Backend.start().smsCodes.get("13600000102") + "1");
		assertEquals("验证码输入不一致", toastAfter(submit));
		// A mismatched code starts no reset screen.
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void newPasswordMustBeTypedTwiceAlike() throws Exception {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra("phone", "13600000103").putExtra("type", "忘记密码")).setup().get();
		View submit = reset.findViewById(R.id.activity_resetpassword_changepwd);
		assertEquals("新密码不可为空", toastAfter(submit));
		type(reset, R.id.activity_resetpassword_firstet, "444444");
		assertEquals("再次输入的密码不可为空", toastAfter(submit));
		type(reset, R.id.activity_resetpassword_secondet, "444445");
		assertEquals("两次密码不一致", toastAfter(submit));
		// None of the rejected submits changed the backend's user row, which keeps its seeded
		// 111111.
		assertEquals("111111", Backend.start().find("user", "mobile_phone", "13600000103").get("pwd"));
	}

	@Test
	public void newPasswordIsSavedOnceTheNetworkIsBack() throws Exception {
		// Set directly instead of going through the forgot screen.
		BridgeApplication.setForpwdid("k13600000103");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra("phone", "13600000103").putExtra("type", "忘记密码")).setup().get();
		type(reset, R.id.activity_resetpassword_firstet, "555555");
		type(reset, R.id.activity_resetpassword_secondet, "555555");
		View submit = reset.findViewById(R.id.activity_resetpassword_changepwd);
		String base = Bridge_URL.BASE_URL;
		// Binding port 0 picks a free port, and closing the socket on leaving the block leaves
		// that port with no listener, so the first submit fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		try {
			assertEquals(StringUtils.getFailureString(), toastAfter(submit));
		} finally {
			Bridge_URL.BASE_URL = base;
		}
		// the new password goes in the request's body, out of its url
		String log = Backend.log(() -> toastAfter(submit));
		// The log captured while the retry ran must show the POST to changePwd.json. The same
		// unchanged screen succeeds once the URL is restored.
		assertTrue(log, log.contains("backend: POST NewVerJoinUs/changePwd.json"));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("555555", Backend.start().find("user", "mobile_phone", "13600000103").get("pwd"));
	}

	/** types the new password twice and submits; returns the screen started next. */
	private static Intent setNewPassword(Intent resetIntent, String pwd) throws Exception {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent).setup().get();
		type(reset, R.id.activity_resetpassword_firstet, pwd);
		type(reset, R.id.activity_resetpassword_secondet, pwd);
		assertEquals("密码修改成功", toastAfter(reset.findViewById(R.id.activity_resetpassword_changepwd)));
		return shadowOf(reset).getNextStartedActivity();
	}

	private static ChangePasswordActivity changeScreen() {
		return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int field) {
		return ((EditText) screen.findViewById(field)).getText().toString();
	}

	/**
	 * Recorded toasts are cleared first so the wait below ends only on a toast raised by this
	 * click; the latest one is returned.
	 */
	private static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
