/*
 * Robolectric tests for CoursesTabActivity, the course tab hosted by MainTabActivity: its group
 * grid loads from the backend, and its cells, kind labels and search label start other screens.
 * open() builds the tab with main as its parent, so the tests read started intents from main
 * rather than from the tab. A failed load leaves a retry text that loads the grid again when
 * tapped. setUp sets MainTabActivity.updatetype before building main and tearDown clears it along
 * with the backend tables.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The course tab (CoursesTabActivity) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTabTest {

	private Courses courses;
	private MainTabActivity main;
	private CoursesTabActivity tab;
	/**
	 * The group grid; open() waits on it, since it only turns visible once the groups arrive.
	 */
	private GridView groups;

	@Before
	public void setUp() {
		courses = new Courses();
		// Set before main is built and cleared in tearDown so the static value does not reach
		// other tests.
		MainTabActivity.updatetype = "其他";
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		MainTabActivity.updatetype = "";
		courses.restore();
	}

	@Test
	public void theCategoriesKindsAndSearchOpenTheCourseScreens() throws Exception {
		open();
		assertEquals(4, groups.getAdapter().getCount());
		assertEquals("IT互联网", text(groups.getAdapter().getView(1, null, groups).findViewById(R.id.coursestab_classslistview_item_titletv)));

		// Cell 1 is a group: its id goes as "type" and its name as "values".
		groups.performItemClick(null, 1, 1);
		Intent i = next(main, CourseActivity.class);
		assertEquals("1", i.getStringExtra("type"));
		assertEquals("IT互联网", i.getStringExtra("values"));
		// Cell 0, the "all" cell, sends no type.
		groups.performItemClick(null, 0, 0);
		i = next(main, CourseActivity.class);
		assertNull(i.getStringExtra("type"));
		assertEquals("全部", i.getStringExtra("values"));

		tab.findViewById(R.id.activity_coursestab_livetv).performClick();
		assertEquals("live", next(main, CourseActivity.class).getStringExtra("tv"));
		tab.findViewById(R.id.activity_coursestab_searchtv).performClick();
		next(main, CourseFindActivity.class);

		// back stays on the main screen
		assertFalse(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(tab.isFinishing());
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		Courses.offline();
		open();
		TextView none = (TextView) tab.findViewById(R.id.activity_coursestab_classs_notv);
		// A failed load shows the second failure text, which also serves as the retry button.
		assertEquals(StringUtils.getFailure2String(), text(none));
		courses.online();
		none.performClick();
		Backend.until(() -> groups.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(4, groups.getAdapter().getCount());
	}

	private void open() throws Exception {
		ActivityController<CoursesTabActivity> c = Robolectric.buildActivity(CoursesTabActivity.class);
		// The parent is set before setup() so the tab is created inside main.
		shadowOf(c.get()).setParent(main);
		tab = c.setup().get();
		groups = (GridView) tab.findViewById(R.id.activity_coursestab_classs_gridview);
		TextView none = (TextView) tab.findViewById(R.id.activity_coursestab_classs_notv);
		// Stops on either outcome: grid shown, or the loading text replaced by a failure text.
		Backend.until(() -> groups.getVisibility() == View.VISIBLE || !"课程分类数据加载中...".equals(text(none)));
	}
}
