/*
 * Drives SplashActivity through Robolectric against the test backend. setUp marks the first-run
 * screen as already passed, so the splash takes its greeting path. greeting logs in with a key and
 * waits for the username label to fill, and tearDown logs out so the login state does not reach
 * other tests. notice sets the WiFi and mobile states on the shadow ConnectivityManager,
 * broadcasts a connectivity change and returns the toast it produces.
 */
package com.tech.bridgebetweencolleges;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GreetingTest {

	@Before
	public void setUp() {
		Backend.start();
		// "Frist" false is the value FristShowActivity stores once passed; StartTest shows that
		// without it the splash starts the first-run screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("IsFristOne", Context.MODE_PRIVATE).edit()
				.putBoolean("Frist", false).commit();
	}

	@After
	public void tearDown() {
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
	}

	private String greeting(String key) throws Exception {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(key);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final TextView name = (TextView) splash.findViewById(R.id.tv_username);
		// The name arrives from a request, so the looper runs until the label is non-empty instead
		// of reading it at once.
		Backend.until(() -> name.getText().length() > 0);
		ImageView avatar = (ImageView) splash.findViewById(R.id.iv_avatar);
		assertEquals(R.drawable.videos_defaulthost, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		return name.getText().toString();
	}

	@Test
	public void splashGreetsTheLoggedInUserByNickname() throws Exception {
		assertEquals("嗨，小桥 欢迎回来！", greeting("k13800000001"));
		assertEquals("嗨，无名氏 欢迎回来！", greeting("k13900000002"));
	}

	private String notice(NetworkInfo.State wifi, NetworkInfo.State mobile) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void connectivityChangeTellsWhichNetworkIsUsed() {
		// Both links connected reads as mobile in use, only WiFi connected reads as wireless, and
		// neither connected gives the failure text.
		assertEquals("正在使用3G网络", notice(NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED));
		assertEquals("正在使用无线网络", notice(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED));
		assertEquals("连接网络失败，请检查你的网络设置", notice(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
	}
}
