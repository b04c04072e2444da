/*
 * Robolectric tests for the course search screen, CourseFindActivity, and its stored history of
 * past keywords. A submitted keyword is trimmed, started as the kw extra of CourseActivity, and
 * saved; the next screen lists saved keywords newest first, with their times, and can clear them.
 * The Courses helper supplies the static view and toast helpers, and restore() on the instance
 * made in setUp is called after each test. The last test also puts a job search through
 * HistorySearchWorkDBManager and checks that the course history still shows its own entry.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.count;
import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.rowText;
import static com.tech.bridgebetweencolleges.activity.Courses.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Courses.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.db.CourseOrPositionDBManager;
import com.tech.bridgebetweencolleges.db.HistorySearchWorkDBManager;
import com.tech.bridgebetweencolleges.domain.JobSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching courses (CourseFindActivity) and its history. */
@RunWith(RobolectricTestRunner.class)
public class CourseFindTest {

	private Courses courses;

	@Before
	public void setUp() {
		courses = new Courses();
	}

	@After
	public void tearDown() throws Exception {
		courses.restore();
	}

	@Test
	public void aKeywordListsTheMatchingCourses() throws Exception {
		CourseFindActivity find = open();
		// Surrounding spaces and the newline are trimmed, so kw is "java", and the course list
		// then finds "Java入门".
		type(find, R.id.activity_courseorpositionfindet, "  java \n");
		find.findViewById(R.id.activity_courseorpositionfind_searchtv).performClick();
		Intent i = next(find, CourseActivity.class);
		assertEquals("java", i.getStringExtra("kw"));
		// The search screen finishes after starting the list.
		assertTrue(find.isFinishing());

		CourseActivity list = Robolectric.buildActivity(CourseActivity.class, i).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.clv_online_video);
		Backend.until(() -> count(rows) > 0);
		assertEquals(1, count(rows));
		assertEquals("Java入门", rowText(rows, 0, R.id.course_lovelistview_titletv));
	}

	@Test
	public void aBlankKeywordIsRefused() throws Exception {
		CourseFindActivity find = open();
		View search = find.findViewById(R.id.activity_courseorpositionfind_searchtv);
		assertEquals("输入条件不可为空", toastAfter(search));
		// Spaces, an ideographic space and a newline together still count as blank.
		type(find, R.id.activity_courseorpositionfindet, " \u3000\n ");
		assertEquals("输入条件不可为空", toastAfter(search));
		assertNull(shadowOf(find).getNextStartedActivity());
		assertFalse(find.isFinishing());
	}

	@Test
	public void pastSearchesAreListedNewestFirstReopenedAndCleared() throws Exception {
		// Each search() opens a fresh screen and submits, which saves the keyword.
		search("Java");
		search("设计");
		CourseFindActivity find = open();
		ListView history = (ListView) find.findViewById(R.id.activity_courseorpositionfind_listview);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(2, count(history));
		// Newest first: 设计 was searched last, so it is row 0.
		assertEquals("设计", rowText(history, 0, R.id.tv_history_condition));
		// History times use the yyyy-MM-dd HH:mm:ss shape.
		assertTrue(rowText(history, 1, R.id.tv_history_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Tapping the older row starts the course list with that keyword.
		history.performItemClick(null, 1, 1);
		assertEquals("Java", next(find, CourseActivity.class).getStringExtra("kw"));

		find = open();
		View clear = find.findViewById(R.id.activity_courseorpositionfind_btn);
		// Clearing toasts success, shows the no-data text and hides both the list and the clear
		// button.
		assertEquals("历史搜索清空成功", toastAfter(clear));
		assertEquals(View.VISIBLE, find.findViewById(R.id.activity_courseorpositionfind_nodatetv).getVisibility());
		assertEquals(View.GONE, find.findViewById(R.id.activity_courseorpositionfind_listview).getVisibility());
		assertEquals(View.GONE, clear.getVisibility());
		// A second clear finds nothing and toasts that the history is empty.
		assertEquals("历史搜索暂无", toastAfter(clear));
		// A new screen is also empty, so the clear reached storage.
		assertEquals(View.VISIBLE, open().findViewById(R.id.activity_courseorpositionfind_nodatetv).getVisibility());
	}

	@Test
	public void theHistorysHelperFindsASavedJobSearchAndKeepsItsOwnTable() throws Exception {
		JobSearch job = new JobSearch();
		job.setKeyword("Java");
		job.setAddress("请选择工作地址");
		CourseOrPositionDBManager db = new CourseOrPositionDBManager(RuntimeEnvironment.getApplication());
		// the first look opens Bridge.db through the job-search history's helper
		assertFalse(db.isHaveOneDate(job));
		search("Java");
		// Saves the job search through the job history's manager; the address is set again before
		// the second lookup.
		new HistorySearchWorkDBManager(RuntimeEnvironment.getApplication()).insert(job);
		job.setAddress("请选择工作地址");
		// The lookup now finds the saved job search.
		assertTrue(db.isHaveOneDate(job));
		// The course history still shows Java as its first row.
		assertEquals("Java", rowText((ListView) open().findViewById(R.id.activity_courseorpositionfind_listview), 0,
				R.id.tv_history_condition));
	}

	/**
	 * A new activity each call, taken through its full lifecycle.
	 */
	private static CourseFindActivity open() {
		return Robolectric.buildActivity(CourseFindActivity.class).setup().get();
	}

	/**
	 * Types the keyword and taps search on a new screen, leaving the started intent unread.
	 */
	private static void search(String kw) {
		CourseFindActivity find = open();
		type(find, R.id.activity_courseorpositionfindet, kw);
		find.findViewById(R.id.activity_courseorpositionfind_searchtv).performClick();
	}
}
