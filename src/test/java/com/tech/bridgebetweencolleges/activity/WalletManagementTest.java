/*
 * Robolectric tests for the wallet screen and its balance sub-screen, both fed by the backend
 * object from Backend.start(). setUp logs in with a fixed key, and single tests swap in other
 * keys. Each test waits on the text of a view, because the balance arrives after setup rather than
 * at once. A failure is produced by pointing the static Bridge_URL.BASE_URL at an unreachable
 * port, and tearDown restores it.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import backend.BackendServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletManagementTest {

	/**
	 * The tests read and edit this server's rows directly to change what the wallet endpoint
	 * answers next.
	 */
	private final BackendServer backend = Backend.start();
	/**
	 * Captured when the test instance is built, before any test rewrites the static BASE_URL, so
	 * tearDown can put it back; without that, every later test would stay offline.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		BridgeApplication.setLoginState(true);
		// The default session for every test; tests that need another wallet or a stale session
		// call setKey again before building the activity.
		BridgeApplication.setKey("k13700000280");
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void walletShowsTheBalanceAndLeadsToItsParts() throws Exception {
		ActivityController<WalletManagementActivity> c = Robolectric.buildActivity(WalletManagementActivity.class).setup();
		WalletManagementActivity wallet = c.get();
		// The first test expects 35.50元 for this key, and the other two variants 0.00元 and 40.00元,
		// so the text is matched whole, unit included.
		Backend.until(() -> "35.50元".equals(text(wallet, R.id.activity_walletmanagement_balancetv)));
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.activity_walletmanagement_havedatelayout).getVisibility());

		wallet.findViewById(R.id.activity_walletmanagement_withdrawallayout).performClick();
		// Withdrawal starts no screen and only shows a toast, so the check is on the toast text,
		// not on an intent.
		assertEquals("暂无此功能", ShadowToast.getTextOfLatestToast());
		wallet.findViewById(R.id.activity_walletmanagement_balanceprepaidtv).performClick();
		// next() pops the started intent from the shadow's queue, so each click's check sees only
		// the activity that click started.
		next(wallet, WalletManagementBalanceActivity.class);
		wallet.findViewById(R.id.activity_walletmanagement_couponstv).performClick();
		next(wallet, MineCouponsActivity.class);
		wallet.findViewById(R.id.activity_walletmanagement_integraltv).performClick();
		assertEquals("我的积分", next(wallet, IndividualStarsActivity.class).getStringExtra("type"));

		// back from a sub-screen the balance is read again
		Map<String, String> cash = backend.find("wallet_cash", "member_id", "280");
		cash.put("cash", "40.00");
		try {
			// Pausing and resuming the same activity should trigger a fresh read, shown by the
			// text moving from 35.50元 to 40.00元.
			c.pause().resume();
			Backend.until(() -> "40.00元".equals(text(wallet, R.id.activity_walletmanagement_balancetv)));
		} finally {
			// Restored in finally even if the wait fails, since balanceScreenShowsTheBalance
			// expects the seeded 35.50元 from the same server.
			cash.put("cash", "35.50");
		}
	}

	@Test
	public void emptyWalletReadsZeroAndAFailureSaysSo() throws Exception {
		BridgeApplication.setKey("k13700000285");
		WalletManagementActivity wallet = Robolectric.buildActivity(WalletManagementActivity.class).setup().get();
		Backend.until(() -> "0.00元".equals(text(wallet, R.id.activity_walletmanagement_balancetv)));

		// Loopback port 1 is taken as a port where nothing listens, so the request fails rather
		// than getting an error reply.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		WalletManagementActivity offline = Robolectric.buildActivity(WalletManagementActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_minecredibility_nodatetv)));
		// On a failed request the layout that holds the balance is hidden and only the message
		// view is left.
		assertEquals(View.GONE, offline.findViewById(R.id.activity_walletmanagement_havedatelayout).getVisibility());
	}

	@Test
	public void anErrorReplyHidesTheBalance() throws Exception {
		BridgeApplication.setKey("kGone"); // a session the server no longer knows
		WalletManagementActivity stale = Robolectric.buildActivity(WalletManagementActivity.class).setup().get();
		Backend.until(() -> StringUtils.getErrorString().equals(text(stale, R.id.activity_minecredibility_nodatetv)));
		assertEquals(View.GONE, stale.findViewById(R.id.activity_walletmanagement_havedatelayout).getVisibility());
	}

	@Test
	public void balanceScreenShowsTheBalance() throws Exception {
		WalletManagementBalanceActivity balance = Robolectric.buildActivity(WalletManagementBalanceActivity.class).setup().get();
		Backend.until(() -> "35.50元".equals(text(balance, R.id.activity_walletmanagementbalance_balancetv)));
		assertEquals(View.VISIBLE, balance.findViewById(R.id.activity_walletmanagementbalance_havedatelayout).getVisibility());
		balance.findViewById(R.id.activity_walletmanagementbalance_exchangetv).performClick();
		assertEquals("暂无此功能", ShadowToast.getTextOfLatestToast());

		// Switching the key after the first activity has loaded affects only activities built
		// afterwards.
		BridgeApplication.setKey("kGone"); // a session the server no longer knows
		WalletManagementBalanceActivity stale = Robolectric.buildActivity(WalletManagementBalanceActivity.class).setup().get();
		Backend.until(() -> StringUtils.getErrorString().equals(text(stale, R.id.activity_walletmanagementbalance_nodatetv)));
		assertEquals(View.GONE, stale.findViewById(R.id.activity_walletmanagementbalance_havedatelayout).getVisibility());

		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		WalletManagementBalanceActivity offline = Robolectric.buildActivity(WalletManagementBalanceActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_walletmanagementbalance_nodatetv)));
	}

	/**
	 * Fails with the expected screen's simple name when no activity was started, and returns the
	 * intent so callers can check its extras.
	 */
	private static Intent next(Activity from, Class<? extends Activity> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Casts without checking, so an id whose view is not a TextView throws a ClassCastException
	 * instead of failing an assertion.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
