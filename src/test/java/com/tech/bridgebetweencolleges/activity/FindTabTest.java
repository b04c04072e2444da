/*
 * Robolectric tests of the discover tab. The tab is hosted under a MainTabActivity parent, so
 * every screen it starts is read from the parent's shadow through next(). setUp logs out and sets
 * updatetype to the value that IndexTabTest shows suppresses the update dialog. Tests then flip
 * the login state as needed. The scan tests drive MipcaActivityCapture's manual result field and
 * follow its Intent on to the QR page.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

	private MainTabActivity main;
	private FindTabActivity find;

	@Before
	public void setUp() {
		// Each test starts logged out with no key. Tests that need a session switch it on
		// afterwards.
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		// The value "其他" skips the update check, as IndexTabTest's quick-entry test shows, so no
		// update dialog appears here.
		MainTabActivity.updatetype = "其他";
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ActivityController<FindTabActivity> c = Robolectric.buildActivity(FindTabActivity.class);
		// The parent must be set before setup, so the tab's startActivity calls land on main.
		shadowOf(c.get()).setParent(main);
		find = c.setup().get();
	}

	@Test
	public void discoverEntriesOpenTheirScreens() {
		// Set after the tab is built, so the login check happens when an entry is clicked, not at
		// creation.
		BridgeApplication.setLoginState(true);
		click(R.id.activity_findtab_todaylayout);
		assertEquals("1", next(TodayHeadlineActivity.class).getStringExtra("type"));
		click(R.id.activity_findtab_squarelayout);
		next(CommunicationSquareActivity.class);
		click(R.id.activity_findtab_elitelayout);
		next(EliteCircleActivity.class);
		click(R.id.activity_findtab_signlayout);
		next(SignInActivity.class);
		click(R.id.activity_findtab_addfriendlayout);
		assertEquals("邀请好友", next(IndividualStarsActivity.class).getStringExtra("type"));
	}

	@Test
	public void signInAndAddFriendAskToLogInFirst() {
		click(R.id.activity_findtab_signlayout);
		next(LoginActivity.class);
		click(R.id.activity_findtab_addfriendlayout);
		next(LoginActivity.class);
		click(R.id.activity_findtab_elitelayout); // open to everyone
		next(EliteCircleActivity.class);
	}

	@Test
	public void scannedCodeOpensItsPage() {
		click(R.id.activity_findtab_scanlayout);
		// The scan activity is built from the exact Intent the tab started.
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, next(MipcaActivityCapture.class))
				.setup().get();
		((EditText) scan.findViewById(R.id.activity_mipcacapture_resultet)).setText("http://127.0.0.1/qr/42");
		scan.findViewById(R.id.activity_mipcacapture_surebtn).performClick();
		// This activity has no parent, so its started Intent is read from its own shadow and not
		// from main.
		Intent show = shadowOf(scan).getNextStartedActivity();
		assertEquals(QRCodeShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("http://127.0.0.1/qr/42", show.getStringExtra("result"));

		QRCodeShowActivity page = Robolectric.buildActivity(QRCodeShowActivity.class, show).setup().get();
		WebView web = (WebView) page.findViewById(R.id.activity_qrcodeshow_webview);
		// The scanned text is loaded into the WebView as it is, with no rewriting.
		assertEquals("http://127.0.0.1/qr/42", shadowOf(web).getLastLoadedUrl());
		// The page's WebView is set up with file access turned off.
		assertFalse(web.getSettings().getAllowFileAccess());
	}

	@Test
	public void emptyScanResultIsRefused() {
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		((EditText) scan.findViewById(R.id.activity_mipcacapture_resultet)).setText("  ");
		scan.findViewById(R.id.activity_mipcacapture_surebtn).performClick();
		assertEquals("扫描结果不可为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
		// After the refusal the scanner stays open for another try.
		assertFalse(scan.isFinishing());
	}

	private void click(int id) {
		find.findViewById(id).performClick();
	}

	/**
	 * getNextStartedActivity removes the Intent it returns, so each call checks the next screen in
	 * the order the tab started them.
	 */
	private Intent next(Class<?> screen) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
