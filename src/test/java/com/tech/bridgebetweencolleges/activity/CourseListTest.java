/*
 * Robolectric tests drive CourseListActivity, the favourites and bought-courses screen, against
 * the backend server that Courses starts. Each test gets a fresh Courses in setUp, which logs out
 * and snapshots the course tables; tearDown puts those tables and the server address back, so a
 * test may log in, go offline or change data without affecting the next one. A test logs in a
 * seeded user, opens the screen and waits for the favourites spinner to go away. It then switches
 * tab or kind through reloadBy and reads rows through the wrapped adapter, so header and footer
 * rows never count.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.count;
import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.rowText;
import static com.tech.bridgebetweencolleges.activity.Courses.text;
import static com.tech.bridgebetweencolleges.activity.Courses.toastAfter;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My courses (CourseListActivity): favourites and bought courses by kind. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

	/**
	 * Built anew before each test, so its table snapshot holds the seeded data.
	 */
	private Courses courses;
	/**
	 * Replaced on each open(), so a test that opens twice works on the newest instance.
	 */
	private CourseListActivity screen;

	@Before
	public void setUp() {
		// Logs out and clears toasts before any step, so the logged-out test really has no uid.
		courses = new Courses();
	}

	@After
	public void tearDown() throws Exception {
		// Waits about 300 ms for requests still in flight before restoring tables and the base
		// URL, so a late answer cannot write into the next test.
		courses.restore();
	}

	@Test
	public void myFavouritesAreListedByKindNewestFirst() throws Exception {
		// Id 200 becomes phone 13700000200 with key "k13700000200".
		Courses.login(200);
		open();
		ListView love = (ListView) screen.findViewById(R.id.activity_courselist_lovelistview);
		// Five is the first page of favourites for this user.
		assertEquals(5, count(love));
		assertEquals("简历写作与面试技巧", rowText(love, 0, R.id.course_lovelistview_titletv));
		assertEquals("Excel高效办公", rowText(love, 4, R.id.course_lovelistview_titletv));
		// Position 2 is the third data row; no footer is counted, so positions match rows.
		love.performItemClick(null, 2, 2);
		Intent i = next(screen, VideosActivity.class);
		assertEquals("4", i.getStringExtra("albumId"));
		assertEquals("video", i.getStringExtra("type"));

		// Tapping a kind label reloads only the favourites list, so the wait is on that list's
		// spinner.
		reloadBy(R.id.activity_courselist_offlinetvsss, R.id.activity_courselist_lovestartiv);
		assertEquals(1, count(love));
		assertEquals("Android开发实训", rowText(love, 0, R.id.course_lovelistview_titletv));
		reloadBy(R.id.activity_courselist_livetvsss, R.id.activity_courselist_lovestartiv);
		assertEquals("收藏课表暂为空", text(screen, R.id.activity_courselist_lovenodatetv));
		// With no favourites the list is hidden and the empty text shown instead.
		assertEquals(View.GONE, love.getVisibility());
	}

	@Test
	public void myBoughtCoursesAreListedByKind() throws Exception {
		Courses.login(200);
		open();
		// The second condition label switches to bought courses; the favourites layout goes GONE.
		reloadBy(R.id.activity_courselist_conditiontv2, R.id.activity_courselist_orderstartiv);
		ListView orders = (ListView) screen.findViewById(R.id.activity_courselist_orderlistview);
		assertEquals(View.GONE, screen.findViewById(R.id.activity_courselist_lovelayout).getVisibility());
		assertEquals(1, count(orders)); // the unpaid order of iOS开发基础 is not a bought course
		assertEquals("Python数据分析", rowText(orders, 0, R.id.course_lovelistview_titletv));
		reloadBy(R.id.activity_courselist_offlinetvsss, R.id.activity_courselist_orderstartiv);
		assertEquals("平面设计周末班", rowText(orders, 0, R.id.course_lovelistview_titletv));
		orders.performItemClick(null, 1, 1);
		assertEquals("10", next(screen, VideosActivity.class).getStringExtra("albumId"));
		reloadBy(R.id.activity_courselist_livetvsss, R.id.activity_courselist_orderstartiv);
		assertEquals("订单课表暂为空", text(screen, R.id.activity_courselist_ordernodatetv));
	}

	@Test
	public void pagingAppendsTheNextPage() throws Exception {
		Courses.login(200);
		open();
		ListView love = (ListView) screen.findViewById(R.id.activity_courselist_lovelistview);
		// The footer is the adapter's last row; tapping it fetches the next page, so 5 rows become
		// 6, with the new one appended at index 5.
		assertEquals("成功为您刷新1条收藏课表数据！", toastAfter(footer(love)));
		assertEquals(6, count(love));
		assertEquals("Java入门", rowText(love, 5, R.id.course_lovelistview_titletv));
		assertEquals("没有新收藏课表刷新出来哦！", toastAfter(footer(love)));

		reloadBy(R.id.activity_courselist_conditiontv2, R.id.activity_courselist_orderstartiv);
		ListView orders = (ListView) screen.findViewById(R.id.activity_courselist_orderlistview);
		assertEquals("没有新订单课表刷新出来哦！", toastAfter(footer(orders)));
		// Offline points the base URL at a closed port, so the next footer tap fails.
		Courses.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(footer(orders)));
	}

	@Test
	public void anUnknownSessionShowsTheErrorTextAndNoNetworkTheFailureText() throws Exception {
		// Without a login the load shows the error text, which differs from the network failure
		// text checked below.
		open(); // logged out: no uid
		assertEquals(StringUtils.getErrorString(), text(screen, R.id.activity_courselist_lovenodatetv));
		Courses.login(200);
		Courses.offline();
		// A second activity instance replaces screen; this one starts logged in but offline.
		open();
		assertEquals(StringUtils.getFailureString(), text(screen, R.id.activity_courselist_lovenodatetv));
		courses.online();
		// The first condition label returns to favourites and reloads them once online.
		reloadBy(R.id.activity_courselist_conditiontv1, R.id.activity_courselist_lovestartiv);
		assertEquals(5, count((ListView) screen.findViewById(R.id.activity_courselist_lovelistview)));
	}

	private void open() throws Exception {
		// setup() runs create, start and resume; the list arrives asynchronously, hence the wait.
		screen = Robolectric.buildActivity(CourseListActivity.class).setup().get();
		Backend.until(() -> screen.findViewById(R.id.activity_courselist_lovestartiv).getVisibility() == View.GONE);
	}

	/** Taps a view that reloads a list and waits for that list's spinner to stop. */
	private void reloadBy(int id, int spinner) throws Exception {
		screen.findViewById(id).performClick();
		Backend.until(() -> screen.findViewById(spinner).getVisibility() == View.GONE);
	}

	private static View footer(ListView list) {
		// Fetches the footer view through the header adapter; the cast assumes the list has a
		// footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
	}
}
