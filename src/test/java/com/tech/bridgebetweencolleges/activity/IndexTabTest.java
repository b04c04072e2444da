/*
 * Robolectric tests of the home tab against a BackendServer started for each test instance. The
 * tests edit the server's in-memory tables through change(), empty() and add(). Each of these
 * pushes its inverse to the front of undo, and tearDown runs the undo list in reverse order of the
 * edits. tearDown also restores BASE_URL, which one test points at a closed port. open() builds a
 * new IndexTabActivity under the shared MainTabActivity, so started screens are read from main
 * through next(). The tests cover the update dialog, banner paging, the feed and its placeholders,
 * error and failure texts with retry, navigation, and the no-network bar.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.UpdateAppDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexTabTest {

	/**
	 * table(name) returns the server's live row list. The edits below mutate it in place, so
	 * requests made after an edit see the change.
	 */
	private final BackendServer backend = Backend.start();
	/**
	 * Captured when the test instance is created, so tearDown can put back whatever a test
	 * assigned.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Entries are inserted at index 0, so the loop in tearDown undoes the newest edit first.
	 */
	private final List<Runnable> undo = new ArrayList<Runnable>();
	private MainTabActivity main;
	private IndexTabActivity index;

	@Before
	public void setUp() {
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		// An empty value lets the home tab run its update check. setUp in FindTabTest and one test
		// here use "其他" to skip it.
		MainTabActivity.updatetype = "";
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
		for (Runnable r : undo) {
			// Undo runs in reverse of the edits. For example, a change() made after an empty() on
			// the same table is undone before that table's rows are put back.
			r.run();
		}
	}

	@Test
	public void newerVersionOnTheServerIsOfferedOnHome() throws Exception {
		Map<String, String> apk = backend.table("apk").get(0);
		// A code of 2 is taken as newer than the installed version, which the dialog reports as
		// 1.0.
		change(apk, "code", "2");
		change(apk, "url", "http://127.0.0.1/xiaoqiqiao.apk");
		change(apk, "size", "8.5M");
		change(apk, "info", "修复已知问题");

		open();
		// The dialog appears only after the version reply arrives, so the test waits for the
		// latest dialog to be an UpdateAppDialog.
		Backend.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("当前版本：1.0", text(d.findViewById(R.id.dialog_updateapp_versiontv)));
		assertEquals("新版大小：8.5M", text(d.findViewById(R.id.dialog_updateapp_sizetv)));
		assertEquals("修复已知问题", text(d.findViewById(R.id.dialog_updateapp_infotv)));
	}

	@Test
	public void noUpdateOfferForTheSameVersionABlankUrlOrAfterAQuickEntry() throws Exception {
		Map<String, String> apk = backend.table("apk").get(0);
		change(apk, "url", "http://127.0.0.1/xiaoqiqiao.apk");
		// Each of the three opens is followed by settle, so a late reply would have shown its
		// dialog before the single assertion at the end.
		open(); // same code as installed
		settle();
		change(apk, "code", "2");
		change(apk, "url", "");
		open();
		settle();
		change(apk, "url", "http://127.0.0.1/xiaoqiqiao.apk");
		MainTabActivity.updatetype = "其他";
		open();
		settle();
		// getShownDialogs covers all three opens, so none of the three cases offered an update.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void bannerShowsOnePagePerImageAdvancesAndOpensTheTappedLink() throws Exception {
		// The added row has an empty img. The pager still grows to 2 pages, one per banner row.
		add("banner", "img", "", "uri", "http://127.0.0.1/news/2");
		open();
		ViewPager pager = (ViewPager) index.findViewById(R.id.activity_indextab_viewpager);
		Backend.until(() -> pager.getAdapter() != null);
		assertEquals(View.VISIBLE, index.findViewById(R.id.activity_indextab_bannerlayout).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) index.findViewById(R.id.activity_indextab_linearlayout)).getChildCount());

		// Each 5500 ms step of the main looper advances the pager by exactly one page. The second
		// step wraps from the last page back to 0.
		ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
		assertEquals(0, pager.getCurrentItem()); // wraps around

		pager.getChildAt(0).findViewById(R.id.imageview).performClick();
		Intent i = next(TodayHeadlineDetailsActivity.class);
		assertEquals("", i.getStringExtra("id"));
		// The fixture page passes an empty id and a url built from BASE_URL, the same form the
		// elite circle banner uses.
		assertEquals(Bridge_URL.BASE_URL + "news/1", i.getStringExtra("url"));
	}

	@Test
	public void homeFeedShowsHeadlineRecommendedJobsAndFeaturedCourses() throws Exception {
		open();
		AdapterView<?> grid = (AdapterView<?>) index.findViewById(R.id.activity_indextab_gridview);
		AdapterView<?> list = (AdapterView<?>) index.findViewById(R.id.activity_indextab_listview);
		Backend.until(() -> grid.getAdapter() != null && list.getAdapter() != null);

		assertEquals("高校就业季开启", text(index.findViewById(R.id.activity_indextab_todayheadlinetv)));
		assertEquals(2, grid.getAdapter().getCount());
		View job = grid.getAdapter().getView(0, null, grid);
		assertEquals("Java开发工程师", text(job.findViewById(R.id.courseposition_gridviewitem_positiontv)));
		assertEquals("8000-12000", text(job.findViewById(R.id.courseposition_gridviewitem_salarytv)));
		assertEquals("北京", text(job.findViewById(R.id.courseposition_gridviewitem_areatv)));
		assertEquals(2, list.getAdapter().getCount());
		View course = list.getAdapter().getView(0, null, list);
		assertEquals("Java入门", text(course.findViewById(R.id.course_lovelistview_titletv)));
		assertEquals("免费", text(course.findViewById(R.id.course_lovelistview_moneytv)));
		// With jobs present, the placeholder text is hidden.
		assertEquals(View.GONE, index.findViewById(R.id.activity_indextab_recommendedpositiontv).getVisibility());
	}

	@Test
	public void emptyHomeDataShowsThePlaceholders() throws Exception {
		empty("banner");
		empty("headline");
		// Rather than deleting jobs and courses, every row is unflagged, so the feed queries match
		// nothing.
		for (Map<String, String> j : backend.table("job")) {
			change(j, "recommend", "0");
		}
		for (Map<String, String> c : backend.table("course")) {
			change(c, "featured", "0");
		}
		open();
		Backend.until(() -> "推荐职位数据暂为空".equals(text(index.findViewById(R.id.activity_indextab_recommendedpositiontv))));
		assertEquals("精彩课程数据暂为空", text(index.findViewById(R.id.activity_indextab_recommendedcoursetv)));
		assertEquals(View.GONE, index.findViewById(R.id.activity_indextab_gridview).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.activity_indextab_bannerlayout).getVisibility());
		TextView headline = (TextView) index.findViewById(R.id.activity_indextab_todayheadlinetv);
		assertEquals("校企桥今日暂无头条", text(headline));
		headline.performClick(); // without a headline
		assertEquals("校企桥今日暂无头条", ShadowToast.getTextOfLatestToast());
		// The tap only shows a toast and starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The added headline row has an empty id and url. After reopening, the tab shows the
		// generic headline label instead of the placeholder, not the row's title.
		add("headline", "id", "", "title", "校园招聘会", "url", "");
		open();
		Backend.until(() -> "推荐职位数据暂为空".equals(text(index.findViewById(R.id.activity_indextab_recommendedpositiontv))));
		assertEquals("校企桥今日头条", text(index.findViewById(R.id.activity_indextab_todayheadlinetv)));
	}

	@Test
	public void errorReplyShowsTheErrorTextInBothSections() throws Exception {
		BridgeApplication.setKey("kExpired"); // a session the server no longer knows
		open();
		// The error reply puts the same error text in both sections, and the course list is
		// hidden.
		Backend.until(() -> StringUtils.getErrorString().equals(text(index.findViewById(R.id.activity_indextab_recommendedpositiontv))));
		assertEquals(StringUtils.getErrorString(), text(index.findViewById(R.id.activity_indextab_recommendedcoursetv)));
		assertEquals(View.GONE, index.findViewById(R.id.activity_indextab_listview).getVisibility());
	}

	@Test
	public void networkFailureOffersARetryThatReloadsTheHome() throws Exception {
		// Nothing listens on port 1, so every request fails to connect.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		open();
		TextView jobs = (TextView) index.findViewById(R.id.activity_indextab_recommendedpositiontv);
		Backend.until(() -> StringUtils.getFailure2String().equals(text(jobs)));
		assertEquals(StringUtils.getFailure2String(), text(index.findViewById(R.id.activity_indextab_recommendedcoursetv)));
		assertEquals(View.GONE, index.findViewById(R.id.activity_indextab_bannerlayout).getVisibility());

		// BASE_URL is restored before the retry tap, so the reload reaches the real server.
		Bridge_URL.BASE_URL = baseUrl;
		// Tapping the failure text reloads the whole home, including the banner.
		jobs.performClick();
		AdapterView<?> grid = (AdapterView<?>) index.findViewById(R.id.activity_indextab_gridview);
		Backend.until(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
		// Once jobs load, the placeholder is hidden again.
		assertEquals(View.GONE, jobs.getVisibility());
		Backend.until(() -> index.findViewById(R.id.activity_indextab_bannerlayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void todaysHeadlineOpensItsDetailPage() throws Exception {
		open();
		TextView headline = (TextView) index.findViewById(R.id.activity_indextab_todayheadlinetv);
		Backend.until(() -> "高校就业季开启".equals(text(headline)));
		headline.performClick();
		Intent i = next(TodayHeadlineDetailsActivity.class);
		assertEquals("1", i.getStringExtra("id"));
		assertEquals(Bridge_URL.BASE_URL + "news/1", i.getStringExtra("url"));
	}

	@Test
	public void recommendedJobOpensItsDetail() throws Exception {
		open();
		AdapterView<?> grid = (AdapterView<?>) index.findViewById(R.id.activity_indextab_gridview);
		Backend.until(() -> grid.getAdapter() != null);
		// Position 1 opens jobid "2", which comes from the job row's data.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("2", next(PositiondetailedActivity.class).getStringExtra("jobid"));
	}

	@Test
	public void featuredCourseOpensItsPage() throws Exception {
		open();
		AdapterView<?> list = (AdapterView<?>) index.findViewById(R.id.activity_indextab_listview);
		Backend.until(() -> list.getAdapter() != null);
		// A featured course opens VideosActivity with its album id and a fixed type of "train".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent i = next(VideosActivity.class);
		assertEquals("2", i.getStringExtra("albumId"));
		assertEquals("train", i.getStringExtra("type"));
	}

	@Test
	public void quickEntriesOpenTheirScreens() throws Exception {
		open();
		click(R.id.activity_indextab_guidelayout);
		Intent guide = next(CommunicationSquareListActivity.class);
		assertEquals("0", guide.getStringExtra("id"));
		assertEquals("新手指南", guide.getStringExtra("typesss"));
		click(R.id.activity_indextab_huaweilayout);
		assertEquals("2", next(TodayHeadlineActivity.class).getStringExtra("type"));
		click(R.id.activity_indextab_teacherlivelayout);
		assertEquals("live", next(CourseActivity.class).getStringExtra("tv"));
		click(R.id.activity_indextab_elitelayout);
		next(EliteCircleQuestionAnswerActivity.class);

		// the course entry reopens the main screen on its course tab, without a second update check
		click(R.id.activity_indextab_courselayout);
		assertEquals("课程", next(MainTabActivity.class).getStringExtra("type"));
		// updatetype is left as "其他", which is what keeps the reopened main screen from checking
		// for updates again.
		assertEquals("其他", MainTabActivity.updatetype);
		// The home tab closes itself after starting the main screen.
		assertTrue(index.isFinishing());
	}

	@Test
	public void noNetworkBarOpensTheSystemSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes each tab show its no-network bar.
		shadowOf(cm).setActiveNetworkInfo(null);
		int[] bars = { R.id.activity_indextab_nonettoastlayout, R.id.activity_findtab_nonettoastlayout,
				R.id.activity_minetab_nonettoastlayout };
		Class<?>[] tabs = { IndexTabActivity.class, FindTabActivity.class, MineTabActivity.class };
		// tabs and bars are paired by index, so both arrays must stay in the same order.
		for (int t = 0; t < tabs.length; t++) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) tabs[t]);
			// As in open(), the parent is set before setup, so the settings Intent is recorded on
			// main.
			shadowOf(c.get()).setParent(main);
			View bar = c.setup().get().findViewById(bars[t]);
			assertEquals(View.VISIBLE, bar.getVisibility());
			bar.performClick();
			assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
			if (t == 0) {
				// back with a network, the bar goes away
				shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
				// The bar is only re-evaluated on resume, so a pause and resume is needed to see
				// it go away.
				c.pause().resume();
				assertEquals(View.GONE, bar.getVisibility());
				// The network is cleared again so the remaining tabs still start without one.
				shadowOf(cm).setActiveNetworkInfo(null);
			}
		}
	}

	/**
	 * Each call builds a new tab under the same main. Earlier instances are not torn down.
	 */
	private void open() {
		ActivityController<IndexTabActivity> c = Robolectric.buildActivity(IndexTabActivity.class);
		shadowOf(c.get()).setParent(main);
		index = c.setup().get();
	}

	private void click(int id) {
		index.findViewById(id).performClick();
	}

	private Intent next(Class<?> screen) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Lets requests still in flight come back. */
	private static void settle() throws Exception {
		// The deadline is fixed once, and Backend.until is used only to keep checking the clock
		// until 300 ms have passed.
		long end = System.currentTimeMillis() + 300;
		Backend.until(() -> System.currentTimeMillis() > end);
	}

	// Changes to the stand-in's state, undone after the test.

	private void change(Map<String, String> row, String field, String value) {
		// The old value is read before the put, so the undo closure restores what the row held
		// before this change.
		String old = row.get(field);
		row.put(field, value);
		undo.add(0, () -> row.put(field, old));
	}

	private void empty(String table) {
		// The rows are copied first, because the following clear() empties the same list that
		// table() returns.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(backend.table(table));
		backend.table(table).clear();
		undo.add(0, () -> {
			// The table is cleared again before the saved rows go back, which drops any rows still
			// in it at undo time.
			backend.table(table).clear();
			backend.table(table).addAll(rows);
		});
	}

	private void add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		// kv is read as key/value pairs. An odd length throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		backend.table(table).add(row);
		// The undo removes the row by Map equality, which compares the row's contents.
		undo.add(0, () -> backend.table(table).remove(row));
	}
}
