/*
 * Robolectric tests for the settings screen, ConfigActivity: clearing the cache, checking for an
 * update against the first row of the backend's apk table, dialing the service number, feedback,
 * about-us, and logging out through a confirmation popup. Tests change the server's answer by
 * editing the apk row map directly; setUp keeps a copy and tearDown writes it back, along with a
 * logged-out BridgeApplication. Login is simulated by setting the static login state, key and
 * username.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.UpdateAppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * The first row of the backend's apk table; edits to this map change what the update check
	 * gets back.
	 */
	private Map<String, String> apk;
	/**
	 * A copy taken before the test so tearDown can put the old values back.
	 */
	private Map<String, String> apkBefore;

	@Before
	public void setUp() {
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setUsername(null);
		apk = Backend.start().table("apk").get(0);
		apkBefore = new HashMap<String, String>(apk);
	}

	@After
	public void tearDown() {
		apk.putAll(apkBefore);
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setUsername(null);
	}

	private ConfigActivity open() {
		return Robolectric.buildActivity(ConfigActivity.class).setup().get();
	}

	private void logIn() {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13800000001");
		BridgeApplication.setUsername("13800000001");
	}

	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void clearCacheEmptiesCacheAndDatabases() throws Exception {
		// A 2048-byte file in the cache dir and a created database make sure there is something to
		// clear.
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img"));
		out.write(new byte[2048]);
		out.close();
		RuntimeEnvironment.getApplication().openOrCreateDatabase("t.db", 0, null).close();
		ConfigActivity config = open();
		// the label also counts the fixed path /data/data/<pkg>/databases, which off-device is the
		// host's (the analytics library keeps a database there), so only its change is checked
		TextView size = (TextView) config.findViewById(R.id.activity_config_showcachetv);
		String before = size.getText().toString();
		assertNotEquals("0M", before);

		config.findViewById(R.id.activity_config_cachelayout).performClick();
		assertNotEquals(before, size.getText().toString());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		// Clearing empties both the cache directory and the app's database list.
		assertEquals(0, config.getCacheDir().list().length);
		assertEquals(0, config.databaseList().length);
	}

	@Test
	public void checkForUpdateOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
		// Code 2 is newer than the app's version 1.0, so the update mark appears once the check
		// returns.
		apk.put("code", "2");
		apk.put("url", "http://127.0.0.1/app.apk");
		apk.put("size", "8.5M");
		ConfigActivity config = open();
		final View mark = config.findViewById(R.id.activity_config_updateiv);
		Backend.until(() -> mark.getVisibility() == View.VISIBLE);
		config.findViewById(R.id.activity_config_updatelayout).performClick();
		// Tapping the row while an update exists shows UpdateAppDialog with the current version
		// and the new size.
		UpdateAppDialog dialog = (UpdateAppDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前版本：1.0", ((TextView) dialog.findViewById(R.id.dialog_updateapp_versiontv)).getText().toString());
		assertEquals("新版大小：8.5M", ((TextView) dialog.findViewById(R.id.dialog_updateapp_sizetv)).getText().toString());

		// Code 1 equals the app's version, so the mark stays hidden and a tap only toasts.
		apk.put("code", "1");
		ConfigActivity same = open();
		final View row = same.findViewById(R.id.activity_config_updatelayout);
		// no visible change when the code is equal: tap until the server's answer is in
		Backend.until(() -> {
			// Each poll taps the row again until the toast shows that the answer is in.
			row.performClick();
			return "此版本已是最新版本".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(View.GONE, same.findViewById(R.id.activity_config_updateiv).getVisibility());
	}

	@Test
	public void newerVersionWithoutDownloadUrlCannotUpdate() throws Exception {
		apk.put("code", "2");
		// A newer code with an empty url toasts a failure and shows no dialog.
		apk.put("url", "");
		ConfigActivity config = open();
		final View mark = config.findViewById(R.id.activity_config_updateiv);
		Backend.until(() -> mark.getVisibility() == View.VISIBLE);
		config.findViewById(R.id.activity_config_updatelayout).performClick();
		assertEquals("请求服务器数据失败无法更新校企桥", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void callCustomerServiceDialsTheNumber() {
		ConfigActivity config = open();
		config.findViewById(R.id.activity_config_phonelayout).performClick();
		Intent call = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The intent is ACTION_CALL on a fixed tel: URI.
		assertEquals("tel:010-55550100", call.getDataString());
	}

	@Test
	public void feedbackOpensTheGuideForumOrLogin() {
		ConfigActivity config = open();
		config.findViewById(R.id.activity_config_feedbacklayout).performClick();
		// Logged out, feedback opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());

		logIn();
		config.findViewById(R.id.activity_config_feedbacklayout).performClick();
		Intent list = shadowOf(config).getNextStartedActivity();
		assertEquals(CommunicationSquareListActivity.class.getName(), list.getComponent().getClassName());
		// Logged in, feedback opens the guide list with id "0" and all three text extras set to
		// 新手指南.
		assertEquals("0", list.getStringExtra("id"));
		assertEquals("新手指南", list.getStringExtra("result"));
		assertEquals("新手指南", list.getStringExtra("typesss"));
		assertEquals("新手指南", list.getStringExtra("name"));
	}

	@Test
	public void aboutUsShowsTheVersion() {
		ConfigActivity config = open();
		config.findViewById(R.id.activity_config_abouslayout).performClick();
		Intent about = shadowOf(config).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		// The started intent is used to build the about screen, which shows version 1.0.
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("版本:1.0", ((TextView) screen.findViewById(R.id.activity_aboutusversiontv)).getText().toString());
	}

	@Test
	public void logOutEndsTheSessionAfterConfirming() {
		logIn();
		ConfigActivity config = open();
		config.findViewById(R.id.config_exitbtn).performClick();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		// Confirming clears the login state, key and username, toasts, and finishes the screen.
		popup.getContentView().findViewById(R.id.cancaluserpopuview_clearbtn).performClick();
		assertFalse(BridgeApplication.isLoginState());
		assertNull(BridgeApplication.getKey());
		assertNull(BridgeApplication.getUsername());
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());
	}

	@Test
	public void logOutNeedsALoginAndCanBeCancelled() {
		ConfigActivity config = open();
		config.findViewById(R.id.config_exitbtn).performClick();
		// Logged out, the exit button only toasts and opens no popup.
		assertEquals("您还没有登陆，不可注销用户", ShadowToast.getTextOfLatestToast());
		assertNull(latestPopup());

		logIn();
		config.findViewById(R.id.config_exitbtn).performClick();
		PopupWindow popup = latestPopup();
		// Cancelling dismisses the popup and keeps the session and the screen.
		popup.getContentView().findViewById(R.id.cancaluserpopuview_cancalbtn).performClick();
		assertFalse(popup.isShowing());
		assertTrue(BridgeApplication.isLoginState());
		assertEquals("k13800000001", BridgeApplication.getKey());
		assertFalse(config.isFinishing());
	}
}
