/*
 * Robolectric tests of the job search screen: keyword search, hot keywords, the four filter
 * popups, paging by footer and pull-down refresh. setUp builds the screen once and keeps its job
 * ListView, and tests that change seeded data rebuild the screen. A filter is set by opening its
 * popup, waiting for the popup's list to load and tapping a row, after which the job list reloads.
 * An area filter and a keyword combine. allJobs() selects the 全部 category to reach the first page
 * of ten jobs, which the paging tests then extend.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Positions.column;
import static com.tech.bridgebetweencolleges.activity.Positions.count;
import static com.tech.bridgebetweencolleges.activity.Positions.footer;
import static com.tech.bridgebetweencolleges.activity.Positions.next;
import static com.tech.bridgebetweencolleges.activity.Positions.popup;
import static com.tech.bridgebetweencolleges.activity.Positions.pullDown;
import static com.tech.bridgebetweencolleges.activity.Positions.tap;
import static com.tech.bridgebetweencolleges.activity.Positions.text;
import static com.tech.bridgebetweencolleges.activity.Positions.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Positions.toastOf;
import static com.tech.bridgebetweencolleges.activity.Positions.type;
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositionFindTest {

	private Positions state;
	private PositionFindActivity find;
	/**
	 * The job list has a pull-down header at row 0 and a footer that is clicked to load more
	 * pages.
	 */
	private ListView list;

	@Before
	public void setUp() {
		state = new Positions();
		find = Robolectric.buildActivity(PositionFindActivity.class).setup().get();
		list = (ListView) find.findViewById(R.id.activity_positionfind_listview);
	}

	@After
	public void tearDown() throws Exception {
		state.restore();
	}

	@Test
	public void keywordSearchListsMatchingJobsThatOpenTheirDetail() throws Exception {
		// The spaces around the keyword do not stop the two internship jobs from matching.
		search(" 实习 ");
		Backend.until(() -> count(list) == 2);
		assertEquals(View.VISIBLE, find.findViewById(R.id.activity_positionfind_positionlistlayout).getVisibility());
		assertEquals(Arrays.asList("UI设计实习生", "Python数据分析实习生"), names());
		assertEquals(Arrays.asList("上海青禾文化传播有限公司", "北京云帆科技有限公司"),
				column(list, R.id.recommendposition_listviewitem_companynametv));
		assertEquals("工作经验无要求", Positions.rowText(list, 0, R.id.recommendposition_listviewitem_experiencetv));
		tap(list, 2); // row 0 is the pull-down header
		assertEquals("8", next(find, PositiondetailedActivity.class).getStringExtra("jobid"));

		// a company name matches too
		search("云帆");
		// 云帆 matches by company name, listing company 1's three jobs.
		Backend.until(() -> count(list) == 3);
		assertEquals(Arrays.asList("Java开发工程师", "Android开发工程师", "Python数据分析实习生"), names());
	}

	@Test
	public void searchNeedsAKeywordAndSaysWhenNothingMatches() throws Exception {
		search("");
		assertEquals("输入条件不可为空", ShadowToast.getTextOfLatestToast());
		// Whitespace and a newline alone count as empty, and the result layout stays hidden.
		search(" \n ");
		assertEquals("输入条件不可为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, find.findViewById(R.id.activity_positionfind_positionlistlayout).getVisibility());

		search("区块链");
		// A keyword with no match shows the no-data text and hides the list.
		untilText(find.findViewById(R.id.activity_positionfind_listview_nodatetv), "抱歉，此分类下无职位");
		assertEquals(View.GONE, list.getVisibility());

		Positions.offline();
		search("Java");
		untilText(find.findViewById(R.id.activity_positionfind_listview_nodatetv), StringUtils.getFailureString());
	}

	@Test
	public void scopeMenuOnlyRelabelsTheTitle() {
		// Picking 公司 or 职位 in the scope menu changes only the title text.
		find.findViewById(R.id.activity_positionfind_toplayoutmid).performClick();
		popup().getContentView().findViewById(R.id.courseorpositionppw_companytv).performClick();
		assertEquals("公司", text(find, R.id.activity_positionfind_titletv));
		popup().getContentView().findViewById(R.id.courseorpositionppw_positiontv).performClick();
		assertEquals("职位", text(find, R.id.activity_positionfind_titletv));
	}

	@Test
	public void hotKeywordRunsItsSearch() throws Exception {
		AdapterView<?> hot = (AdapterView<?>) find.findViewById(R.id.activity_positionfind_gridview);
		// Hot keywords load from the backend after setup, so the test waits for all five.
		Backend.until(() -> count(hot) == 5);
		assertEquals(Arrays.asList("Java", "实习", "设计", "运营", "销售"), column(hot, R.id.positionppw_gridviewitem_titletv));
		tap(hot, 0);
		Backend.until(() -> count(list) == 2);
		assertEquals(Arrays.asList("Java开发工程师", "Java后端开发工程师"), names());
	}

	@Test
	public void hotKeywordsEmptyOrUnreachable() throws Exception {
		// The hot keyword table is emptied before a new screen is built, since the keywords are
		// fetched when the screen is created.
		state.empty("job_hotkey");
		find = Robolectric.buildActivity(PositionFindActivity.class).setup().get();
		untilText(find.findViewById(R.id.activity_positionfind_gridview_nodatetv), "热门搜索分类数据暂为空");
		Positions.offline();
		find = Robolectric.buildActivity(PositionFindActivity.class).setup().get();
		untilText(find.findViewById(R.id.activity_positionfind_gridview_nodatetv), StringUtils.getFailureString());
	}

	@Test
	public void categoryGroupThenChildFiltersTheJobs() throws Exception {
		find.findViewById(R.id.activity_positionfind_layout1).performClick();
		PopupWindow window = popup();
		ListView groups = (ListView) window.getContentView().findViewById(R.id.allpositionppw_listview);
		ExpandableListView children = (ExpandableListView) window.getContentView().findViewById(R.id.allpositionppw_typelistview);
		View noChildren = window.getContentView().findViewById(R.id.allpositionppw_typenodatetv);
		Backend.until(() -> count(groups) == 4 && noChildren.getVisibility() == View.VISIBLE); // 全部 has no children

		// Row 1, IT互联网, sets the condition label at once and then loads its two child groups.
		tap(groups, 1);
		assertEquals("IT互联网", text(find, R.id.activity_positionfind_conditiontv1));
		Backend.until(() -> children.getVisibility() == View.VISIBLE && children.getExpandableListAdapter() != null
				&& children.getExpandableListAdapter().getGroupCount() == 2);
		children.expandGroup(1); // 移动开发: Android, iOS
		// With group 1 the only one expanded, flat position 2 is its first child: group 0 at 0,
		// 移动开发 at 1, Android at 2.
		tap(children, 2);
		assertEquals("Android", text(find, R.id.activity_positionfind_conditiontv1));
		// Choosing a child closes the popup and filters the list down to the one Android job.
		assertFalse(window.isShowing());
		Backend.until(() -> count(list) == 1);
		assertEquals(Arrays.asList("Android开发工程师"), names());

		// the 全部 row shows every job
		find.findViewById(R.id.activity_positionfind_layout1).performClick();
		Backend.until(() -> count(groups) == 4);
		tap(groups, 0);
		assertEquals("全部", text(find, R.id.activity_positionfind_conditiontv1));
		Backend.until(() -> count(list) == 10);
	}

	@Test
	public void workAreaPickedByLetterFiltersTheJobs() throws Exception {
		find.findViewById(R.id.activity_positionfind_layout2).performClick();
		View window = popup().getContentView();
		AdapterView<?> letters = (AdapterView<?>) window.findViewById(R.id.areappw_listview);
		AdapterView<?> areas = (AdapterView<?>) window.findViewById(R.id.areappw_gridview);
		// The letter list is filled at once with 26 rows, and letter A's cities show before any
		// tap.
		assertEquals(26, count(letters));
		assertEquals(Arrays.asList("安庆", "鞍山"), column(areas, R.id.areappw_gridviewitem_titletv));
		tap(letters, 4); // E: no city
		assertEquals(View.VISIBLE, window.findViewById(R.id.allcourseppw_typenodatetv).getVisibility());
		assertEquals(View.GONE, areas.getVisibility());
		// Letter index 1 is B, whose cities are 北京 and 保定; choosing 北京 leaves three jobs.
		tap(letters, 1);
		assertEquals(Arrays.asList("北京", "保定"), column(areas, R.id.areappw_gridviewitem_titletv));
		tap(areas, 0);
		assertEquals("北京", text(find, R.id.activity_positionfind_conditiontv2));
		Backend.until(() -> count(list) == 3);
		assertEquals(Arrays.asList("Java开发工程师", "Android开发工程师", "Python数据分析实习生"), names());

		// filters add up: a keyword within Beijing
		search("实习");
		Backend.until(() -> count(list) == 1);
		assertEquals(Arrays.asList("Python数据分析实习生"), names());
	}

	@Test
	public void salaryRowFiltersTheJobs() throws Exception {
		find.findViewById(R.id.activity_positionfind_layout3).performClick();
		AdapterView<?> rows = (AdapterView<?>) popup().getContentView().findViewById(R.id.salaryppw_listview);
		// There are eleven salary rows, the first being 不限. Row 4 selects the 4500-6000 range,
		// which matches four jobs.
		Backend.until(() -> count(rows) == 11);
		assertEquals("不限", Positions.rowText(rows, 0, R.id.salaryppw_listviewitem_titletv));
		tap(rows, 4);
		assertEquals("4500-6000", text(find, R.id.activity_positionfind_conditiontv3));
		Backend.until(() -> count(list) == 4);
		assertEquals(Arrays.asList("平面设计师", "新媒体运营", "招聘专员", "会计"), names());

		find.findViewById(R.id.activity_positionfind_layout3).performClick();
		Backend.until(() -> count(rows) == 11);
		tap(rows, 0); // 不限
		// 不限 clears the salary filter, and the full first page of ten returns.
		Backend.until(() -> count(list) == 10);
	}

	@Test
	public void industryFiltersTheJobs() throws Exception {
		find.findViewById(R.id.activity_positionfind_layout4).performClick();
		AdapterView<?> cells = (AdapterView<?>) popup().getContentView().findViewById(R.id.positionppw_gridview);
		// Cell 2 of the five industry cells is 金融, which matches two jobs.
		Backend.until(() -> count(cells) == 5);
		assertEquals("金融", Positions.rowText(cells, 2, R.id.positionppw_gridviewitem_titletv));
		tap(cells, 2);
		assertEquals("金融", text(find, R.id.activity_positionfind_conditiontv4));
		Backend.until(() -> count(list) == 2);
		assertEquals(Arrays.asList("销售代表", "会计"), names());
	}

	@Test
	public void filterMenusThatCannotLoadSaySo() throws Exception {
		Positions.offline();
		// Offline, each of these three popups raises the failure toast when opened. The area popup
		// is left out, since its rows appear without waiting on the backend.
		assertEquals(StringUtils.getFailureString(), toastAfter(find.findViewById(R.id.activity_positionfind_layout1)));
		assertEquals(StringUtils.getFailureString(), toastAfter(find.findViewById(R.id.activity_positionfind_layout3)));
		assertEquals(StringUtils.getFailureString(), toastAfter(find.findViewById(R.id.activity_positionfind_layout4)));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndCanBeRetriedAfterAFailure() throws Exception {
		allJobs();
		// The first footer click appends the last two jobs for twelve in all, and a second click
		// finds nothing more.
		assertEquals("成功为您加载2条职位数据！", toastAfter(footer(list)));
		assertEquals(12, count(list));
		assertEquals(Arrays.asList("会计", "市场策划"), names().subList(10, 12));
		assertEquals("没有新职位数据加载出来哦！", toastAfter(footer(list)));

		// a failed page is asked for again, and the list does not stay "loading"
		allJobs();
		// Going offline after the first page makes the footer click fail. Once back online the
		// same click loads page two, so the failed page was not skipped.
		Positions.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(footer(list)));
		state.online();
		assertEquals("成功为您加载2条职位数据！", toastAfter(footer(list)));
		assertEquals(12, count(list));
	}

	@Test
	public void pullDownReloadsTheFirstPage() throws Exception {
		allJobs();
		List<String> firstPage = names();
		assertEquals("成功为您加载2条职位数据！", toastAfter(footer(list)));
		// The pull-down reloads the first ten in the same order. The next footer click then loads
		// page two again rather than page three.
		assertEquals("成功为您刷新10条职位数据！", toastOf(() -> pullDown(list)));
		assertEquals(firstPage, names());
		assertEquals("成功为您加载2条职位数据！", toastAfter(footer(list)));
		assertEquals(12, count(list));
	}

	/**
	 * Opens the category popup, waits for its groups, taps 全部 and waits for the first page of ten;
	 * callers then page with the footer.
	 */
	private void allJobs() throws Exception {
		find.findViewById(R.id.activity_positionfind_layout1).performClick();
		View window = popup().getContentView();
		ListView groups = (ListView) window.findViewById(R.id.allpositionppw_listview);
		View noChildren = window.findViewById(R.id.allpositionppw_typenodatetv);
		Backend.until(() -> count(groups) == 4 && noChildren.getVisibility() == View.VISIBLE); // nothing left in flight
		tap(groups, 0);
		Backend.until(() -> count(list) == 10);
	}

	/**
	 * Types the keyword and clicks search. Results arrive asynchronously, so callers wait on the
	 * list afterwards.
	 */
	private void search(String keyword) {
		type(find, R.id.activity_positionfindet, keyword);
		find.findViewById(R.id.activity_positionfind_searchtv).performClick();
	}

	private List<String> names() {
		return column(list, R.id.recommendposition_listviewitem_positionnametv);
	}
}
