/*
 * Checks MainTabActivity's double back press: the first press shows a hint, a second press within
 * two seconds finishes the activity and clears MainTabActivity.updatetype, and a press after the
 * window only repeats the hint.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

	private MainTabActivity main;

	@Before
	public void setUp() {
		// A non-empty start value, so clearing it to "" on exit can be seen.
		MainTabActivity.updatetype = "其他";
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@Test
	public void secondBackPressWithinTwoSecondsLeavesTheApp() {
		back();
		assertEquals("再按一次退出校企桥", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		back();
		assertTrue(main.isFinishing());
		assertEquals("", MainTabActivity.updatetype);
	}

	@Test
	public void backPressAfterTwoSecondsOnlyRepeatsTheHint() throws Exception {
		back();
		// 2100 ms passes the two-second window with a margin, so the next press counts as a first
		// press again.
		Thread.sleep(2100);
		back();
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		back();
		assertTrue(main.isFinishing());
	}

	private void back() {
		// Only a key-down event is sent, and that alone triggers both the hint and the exit.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
