/*
 * Covers launch order. On a first launch the splash starts FristShowActivity, whose start button
 * opens MainTabActivity and stores "Frist" false. Once that flag is stored, the splash shows the
 * version and moves on to the main screen after a delay. The main screen holds five tabs, switched
 * by its radio buttons and chosen at start by the "type" extra.
 */
package com.tech.bridgebetweencolleges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.activity.MainTabActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheFirstRunScreenOnce() {
		// No "Frist" value is stored in this test, so the splash treats the launch as the first
		// one.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FristShowActivity.class.getName(), next.getComponent().getClassName());

		FristShowActivity frist = Robolectric.buildActivity(FristShowActivity.class, next).setup().get();
		frist.findViewById(R.id.activity_fristshow_startbtn).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(frist).getNextStartedActivity().getComponent().getClassName());
		assertFalse(frist.getSharedPreferences("IsFristOne", Context.MODE_PRIVATE).getBoolean("Frist", true));
	}

	@Test
	public void laterLaunchShowsTheVersionAndOpensTheMainScreen() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences("IsFristOne", Context.MODE_PRIVATE).edit().putBoolean("Frist", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("版本V：1.0", ((TextView) splash.findViewById(R.id.tv_splash_version)).getText().toString());
		// The splash moves on only after a delay, so the looper is advanced by four seconds of
		// clock time before the next activity is checked.
		ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainScreenSwitchesBetweenItsFiveTabs() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		for (String tag : new String[] { "IndexTab", "CourseTab", "PositionTab", "FindTab", "MineTab" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals("IndexTab", tabs.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.tabhost_minetab)).setChecked(true);
		assertEquals("MineTab", tabs.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.tabhost_positiontab)).setChecked(true);
		assertEquals("PositionTab", tabs.getCurrentTabTag());

		// A "type" extra of "课程" opens a fresh main screen on the course tab instead of the index
		// tab.
		Intent course = new Intent().putExtra("type", "课程");
		assertEquals("CourseTab", Robolectric.buildActivity(MainTabActivity.class, course).setup().get().getTabHost().getCurrentTabTag());
	}
}
