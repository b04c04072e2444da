/*
 * Robolectric tests of the mine tab, run as a child of a MainTabActivity so that the screens it
 * starts are read from the parent's shadow. setUp starts the backend and clears the login flag and
 * key. Each test then sets the login state or key it needs before calling open(), since the tab
 * reads them when it is built. Profile tests wait for text fetched from the backend or for the
 * failure toast. Entry tests click each row of the table and check the next intent started through
 * the parent.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

	/** Mine-tab rows and the screens they open once logged in. */
	private static final Object[][] ENTRIES = {
			{ R.id.activity_minetab_hostrightlayout, MineSpaceActivity.class },
			{ R.id.activity_minetab_classslayout, IndividualStarsActivity.class },
			{ R.id.activity_minetab_resumelayout, ResumeActivity.class },
			{ R.id.activity_minetab_courselistlayout, CourseListActivity.class },
			{ R.id.activity_minetab_positionlistlayout, PositionLoveAndApplyActivity.class },
			{ R.id.activity_minetab_moneylayout, WalletManagementActivity.class },
			{ R.id.activity_minetab_msglayout, MessageListActivity.class },
			{ R.id.activity_minetab_teacherlayout, EliteCircleTeacherEnterActivity.class },
			{ R.id.activity_minetab_elitelayout, EliteCircleEnterActivity.class } };

	/**
	 * Saved at construction so tearDown can put the shared static URL back after a test points it
	 * elsewhere.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	private MainTabActivity main;
	private MineTabActivity mine;

	@Before
	public void setUp() {
		Backend.start();
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		// Static field of the parent, set before the parent is built so every test starts from the
		// same value.
		MainTabActivity.updatetype = "其他";
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void profileSummaryShowsTheUsersPhoneAndNickname() throws Exception {
		BridgeApplication.setKey("k13800000001");
		open();
		Backend.until(() -> "13800000001".equals(text(R.id.activity_minetab_hosttv)));
		assertEquals("小桥", text(R.id.activity_minetab_hostphonetv));
		assertEquals("个人空间", text(R.id.activity_minetab_gohosttv));
		assertEquals(View.GONE, mine.findViewById(R.id.activity_minetab_logintv).getVisibility());
	}

	@Test
	public void profileSummaryWithoutKeyNicknameOrNetwork() throws Exception {
		open();
		assertEquals("登录", text(R.id.activity_minetab_gohosttv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.activity_minetab_logintv).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.activity_minetab_hosttv).getVisibility());

		BridgeApplication.setKey("k13900000002"); // this user has no nickname
		open();
		Backend.until(() -> "13900000002".equals(text(R.id.activity_minetab_hosttv)));
		assertEquals("昵称未填写", text(R.id.activity_minetab_hostphonetv));

		// Loopback port 1, where nothing is expected to listen, so the profile request fails and
		// the tab shows the failure toast.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		open();
		Backend.until(() -> StringUtils.getFailureString().equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void entriesOpenTheirScreensWhenLoggedIn() {
		BridgeApplication.setLoginState(true);
		open();
		// Both entry tests walk this same table, one logged in and one logged out. next() consumes
		// one started intent per click, so a row that starts nothing, or the wrong screen, fails
		// right at that row.
		for (Object[] e : ENTRIES) {
			click((Integer) e[0]);
			next((Class<?>) e[1]);
		}
		click(R.id.activity_minetab_setuplayout);
		next(ConfigActivity.class);
	}

	@Test
	public void entriesAskToLogInFirstExceptSettings() {
		open();
		for (Object[] e : ENTRIES) {
			click((Integer) e[0]);
			next(LoginActivity.class);
		}
		click(R.id.activity_minetab_setuplayout);
		next(ConfigActivity.class);
	}

	private void open() {
		ActivityController<MineTabActivity> c = Robolectric.buildActivity(MineTabActivity.class);
		// The parent must be attached before setup(); activities started by the tab then go
		// through main, which is where next() looks.
		shadowOf(c.get()).setParent(main);
		mine = c.setup().get();
	}

	private void click(int id) {
		mine.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) mine.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls check consecutive
	 * clicks in order.
	 */
	private Intent next(Class<?> screen) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
