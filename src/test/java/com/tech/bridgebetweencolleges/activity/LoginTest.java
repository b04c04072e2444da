/*
 * Checks LoginActivity against the local backend: a valid phone and password log in, post to the
 * login endpoint, store the login state, key and phone in BridgeApplication and prefill the next
 * login screen. Blank fields and a wrong password are refused with a toast and leave that state
 * unchanged. loggedOut clears the login state, key and phone before each test so nothing carries
 * over between tests.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void loggedOut() {
		Backend.start();
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setPhone(null);
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, "13800000001", "123456");
		// the password goes in the request's body, out of its url
		String log = Backend.log(() -> toastAfter(login.findViewById(R.id.btn_vp_login)));
		// The captured log is the failure message, so a miss shows what was actually requested.
		assertTrue(log, log.contains("backend: POST NewVerJoinUs/login.json"));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(BridgeApplication.isLoginState());
		// The key issued for this login is "k" followed by the phone number.
		assertEquals("k13800000001", BridgeApplication.getKey());
		assertEquals("13800000001", BridgeApplication.getPhone());

		// the next login screen comes filled in
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", text(again, R.id.etc_login_email));
		assertEquals("123456", text(again, R.id.etc_login_pwd));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button button = (Button) login.findViewById(R.id.btn_vp_login);
		fill(login, "", "");
		assertEquals("用户名或是密码不可为空", toastAfter(button));
		// A password of spaces only is refused like an empty one.
		fill(login, "13800000001", "   ");
		assertEquals("用户名或是密码不可为空", toastAfter(button));

		fill(login, "13800000001", "000000");
		assertEquals("用户名或密码错误", toastAfter(button));
		// After a rejected login the button shows its idle label again and the screen stays open.
		assertEquals("登录", button.getText().toString());
		assertFalse(login.isFinishing());
		assertFalse(BridgeApplication.isLoginState());
	}

	/** Typing the user name clears the password, so the name goes first. */
	private static void fill(LoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.etc_login_email)).setText(user);
		((EditText) login.findViewById(R.id.etc_login_pwd)).setText(pwd);
	}

	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}

	/**
	 * Reset first so the wait ends on a toast from this click only; returns the newest toast text.
	 */
	private static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
