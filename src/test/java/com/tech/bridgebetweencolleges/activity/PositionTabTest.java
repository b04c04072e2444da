/*
 * Exercises the recruitment tab PositionTabActivity hosted inside MainTabActivity: its banner
 * pager, category grid, hot grid and recommended list, each filled by its own request. open makes
 * main the tab's parent before setup, and the tests read the activities the tab starts from main
 * with next. The tests check the loaded rows and what each tap starts, then the empty,
 * expired-session, offline and no-network texts, and a retry that reloads every block. The last
 * test checks that a pause and resume after opening a detail keeps the lists, while a later one
 * reloads them.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Positions.count;
import static com.tech.bridgebetweencolleges.activity.Positions.next;
import static com.tech.bridgebetweencolleges.activity.Positions.rowText;
import static com.tech.bridgebetweencolleges.activity.Positions.tap;
import static com.tech.bridgebetweencolleges.activity.Positions.text;
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PositionTabTest {

	private Positions state;
	/**
	 * The hosting activity; activities the tab starts are read from it.
	 */
	private MainTabActivity main;
	/**
	 * Kept so tests can pause and resume the tab.
	 */
	private ActivityController<PositionTabActivity> controller;
	private PositionTabActivity tab;

	@Before
	public void setUp() {
		state = new Positions();
		MainTabActivity.updatetype = "其他";
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		state.restore();
	}

	@Test
	public void recruitmentHomeShowsBannerCategoriesHotAndRecommendedJobs() throws Exception {
		open();
		AdapterView<?> classes = grid(R.id.activity_positiontab_courseclass_gridview);
		AdapterView<?> hot = grid(R.id.activity_positiontab_hot_gridview);
		AdapterView<?> rec = grid(R.id.activity_positiontab_recommendlistview);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.activity_positiontab_viewpager);
		// The four blocks load separately, so the wait covers each before any is read.
		Backend.until(() -> count(classes) == 4 && count(hot) == 4 && count(rec) == 4 && pager.getAdapter() != null);

		// Three banners give three pages and three indicator children.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) tab.findViewById(R.id.activity_positiontab_linearlayout)).getChildCount());
		// Advancing the main looper by 5.5 seconds moves the banner from page 0 to page 1.
		ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());

		// The category grid starts with 全部 followed by the three groups.
		assertEquals(Arrays.asList("全部", "IT互联网", "设计创意", "职场技能"),
				Positions.column(classes, R.id.coursestab_classslistview_item_titletv));
		assertEquals(Arrays.asList("Java开发工程师", "UI设计实习生", "Android开发工程师", "Python数据分析实习生"),
				Positions.column(hot, R.id.courseposition_gridviewitem_positiontv));
		// Hot position 2 is the Android job, job 3.
		assertEquals("10000-15000", rowText(hot, 2, R.id.courseposition_gridviewitem_salarytv));
		assertEquals("北京", rowText(hot, 2, R.id.courseposition_gridviewitem_areatv));
		assertEquals("全职", rowText(hot, 2, R.id.courseposition_gridviewitem_typetv));

		assertEquals("Java后端开发工程师", rowText(rec, 2, R.id.recommendposition_listviewitem_positionnametv));
		assertEquals("杭州启明网络技术有限公司", rowText(rec, 2, R.id.recommendposition_listviewitem_companynametv));
		assertEquals("6000-8000", rowText(rec, 2, R.id.recommendposition_listviewitem_salarytv));
		assertEquals("杭州", rowText(rec, 2, R.id.recommendposition_listviewitem_areatv));
		assertEquals("2016-05-17 14:30", rowText(rec, 2, R.id.recommendposition_listviewitem_timetv));
		// Recommended row 1 has no experience requirement and shows 工作经验无要求.
		assertEquals("工作经验无要求", rowText(rec, 1, R.id.recommendposition_listviewitem_experiencetv));

		// a hot or recommended job opens its detail
		tap(hot, 2);
		// Hot position 2 starts job 3 and recommended position 3 starts job 5.
		assertEquals("3", next(main, PositiondetailedActivity.class).getStringExtra("jobid"));
		tap(rec, 3);
		assertEquals("5", next(main, PositiondetailedActivity.class).getStringExtra("jobid"));
	}

	@Test
	public void bannerOpensAJobByItsIdOrAWebPageAndNothingWithoutALink() throws Exception {
		open();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.activity_positiontab_viewpager);
		Backend.until(() -> pager.getAdapter() != null);
		// The first banner links a job id, so it opens the detail of job 3.
		pager.getChildAt(0).findViewById(R.id.imageview).performClick();
		assertEquals("3", next(main, PositiondetailedActivity.class).getStringExtra("jobid"));
		pager.getChildAt(1).findViewById(R.id.imageview).performClick();
		// The second banner links a web page, opened in TodayHeadlineDetailsActivity with its URL
		// under BASE_URL.
		Intent web = next(main, TodayHeadlineDetailsActivity.class);
		assertEquals("", web.getStringExtra("id"));
		assertEquals(Bridge_URL.BASE_URL + "recruit/campus2016", web.getStringExtra("url"));

		pager.setCurrentItem(2, false); // the pager now holds pages 1 and 2
		pager.getChildAt(1).findViewById(R.id.imageview).performClick();
		// The third banner has no link, so no activity starts.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void categoryTileOpensItsJobListAndTheAllTileOpensTheSearch() throws Exception {
		open();
		AdapterView<?> classes = grid(R.id.activity_positiontab_courseclass_gridview);
		Backend.until(() -> count(classes) == 4);
		// Tile 0, 全部, starts the search screen instead of a list.
		tap(classes, 0);
		next(main, PositionFindActivity.class);
		tap(classes, 1);
		// Tile 1 passes its group id and name as type and values.
		Intent list = next(main, PositionListActivity.class);
		assertEquals("1", list.getStringExtra("type"));
		assertEquals("IT互联网", list.getStringExtra("values"));

		// Starting the list from that same intent shows IT互联网's five jobs.
		PositionListActivity jobs = Robolectric.buildActivity(PositionListActivity.class, list).setup().get();
		AdapterView<?> rows = (AdapterView<?>) jobs.findViewById(R.id.activity_positionlist_listview);
		Backend.until(() -> count(rows) == 5);
		assertEquals("IT互联网", text(jobs, R.id.activity_positionlist_conditiontv1));
		assertEquals(Arrays.asList("Java开发工程师", "Android开发工程师", "Java后端开发工程师", "Python数据分析实习生", "iOS开发工程师"),
				Positions.column(rows, R.id.recommendposition_listviewitem_positionnametv));

		// the search icon opens the search too
		tab.findViewById(R.id.activity_positiontab_searchiv).performClick();
		next(main, PositionFindActivity.class);
	}

	@Test
	public void emptyListsAndAnExpiredSessionShowTheirTexts() throws Exception {
		state.empty("course_group");
		// Clearing hot and rec on these six jobs and emptying course_group leaves all three blocks
		// with no data.
		for (String id : new String[] { "1", "2", "3", "4", "5", "8" }) {
			state.set("job", id, "hot", "0");
			state.set("job", id, "rec", "0");
		}
		open();
		untilText(tab.findViewById(R.id.activity_positiontab_hot_notv), "热招职位数据暂为空");
		assertEquals("推荐职位数据暂为空", text(tab, R.id.activity_positiontab_recommend_notv));
		untilText(tab.findViewById(R.id.activity_positiontab_courseclass_notv), "职位分类数据暂为空");
		// The hot grid is hidden while its empty text shows.
		assertEquals(View.GONE, tab.findViewById(R.id.activity_positiontab_hot_gridview).getVisibility());

		BridgeApplication.setKey("kExpired"); // a session the server no longer knows
		open();
		// The unknown key gives the error text, not the failure text.
		untilText(tab.findViewById(R.id.activity_positiontab_hot_notv), StringUtils.getErrorString());
		assertEquals(StringUtils.getErrorString(), text(tab, R.id.activity_positiontab_recommend_notv));
	}

	@Test
	public void networkFailureOffersARetryThatReloadsAllBlocks() throws Exception {
		// Offline, each block shows the failure2 text and the banner layout is hidden.
		Positions.offline();
		open();
		View classesText = tab.findViewById(R.id.activity_positiontab_courseclass_notv);
		untilText(classesText, StringUtils.getFailure2String());
		untilText(tab.findViewById(R.id.activity_positiontab_hot_notv), StringUtils.getFailure2String());
		assertEquals(StringUtils.getFailure2String(), text(tab, R.id.activity_positiontab_recommend_notv));
		assertEquals(View.GONE, tab.findViewById(R.id.activity_positiontab_bannerlayout).getVisibility());

		state.online();
		// The category text works as a retry: one click reloads every block, banner included.
		classesText.performClick();
		AdapterView<?> hot = grid(R.id.activity_positiontab_hot_gridview);
		Backend.until(() -> count(hot) == 4 && hot.getVisibility() == View.VISIBLE
				&& tab.findViewById(R.id.activity_positiontab_bannerlayout).getVisibility() == View.VISIBLE);
		Backend.until(() -> classesText.getVisibility() == View.GONE);
	}

	@Test
	public void noNetworkBarOpensTheSystemSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the tab show its no-network bar.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		View bar = tab.findViewById(R.id.activity_positiontab_nonettoastlayout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		// The bar starts the system settings action.
		assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	// after a detail was opened the tab still refreshes
	@Test
	public void returningFromADetailKeepsTheListsButTheNextVisitReloads() throws Exception {
		open();
		AdapterView<?> hot = grid(R.id.activity_positiontab_hot_gridview);
		Backend.until(() -> count(hot) == 4);
		tap(hot, 0);
		next(main, PositiondetailedActivity.class);
		// Job 9 becomes hot while the detail is open, so a reload shows 5 hot jobs instead of 4.
		state.set("job", "9", "hot", "1");

		controller.pause().resume(); // back from the detail
		assertEquals(View.VISIBLE, hot.getVisibility());
		// After settling the hot grid still holds 4, so this resume did not reload.
		Positions.settle();
		assertEquals(4, count(hot));

		controller.pause().resume(); // the tab shown again later
		// The loading text shows a reload began, which then brings job 9 in.
		assertEquals("职位分类数据加载中...", text(tab, R.id.activity_positiontab_courseclass_notv));
		Backend.until(() -> count(hot) == 5);
	}

	private void open() {
		controller = Robolectric.buildActivity(PositionTabActivity.class);
		// Makes main the parent before setup, so the tab runs as main's child.
		shadowOf(controller.get()).setParent(main);
		tab = controller.setup().get();
	}

	private AdapterView<?> grid(int id) {
		// Looks up any adapter view of the tab by id, lists included.
		return (AdapterView<?>) tab.findViewById(id);
	}
}
