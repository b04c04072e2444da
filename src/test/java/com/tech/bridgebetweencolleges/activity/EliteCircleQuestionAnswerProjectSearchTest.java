/*
 * Tests the keyword search activity, whose name extra selects questions or projects. Each test
 * opens the page and checks that the result list starts hidden. It then types into the search
 * field, clicks search and waits for the list to appear. rows() and row() leave out the list's
 * header and footer, so indexes count results only. A type popup switches the searched kind and
 * runs the search again, while empty, matchless or failed searches put their text in nodatetv.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.next;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Elite.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Searching questions or projects by keyword. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleQuestionAnswerProjectSearchTest {

	private Elite elite;
	private EliteCircleQuestionAnswerProjectSearchActivity search;
	private CustomListView list;

	@Before
	public void setUp() {
		elite = new Elite();
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void questionsAndProjectsAreFoundByTitleAndOpenTheirPage() throws Exception {
		open("精英问答");
		assertEquals("精英问答", text(search, R.id.activity_elitecirclequestionanswerprojectsearch_showtv));
		// The leading space and trailing newline are dropped, so the search and the shown label
		// use 怎么.
		type(search, R.id.activity_elitecirclequestionanswerprojectsearch_searchet, " 怎么\n");
		find();
		assertEquals("当前搜索：怎么", text(search, R.id.activity_elitecirclequestionanswerprojectsearch_showsstv));
		assertEquals(2, rows());
		assertEquals("考研还是直接工作，怎么选？", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		assertEquals("1 回答", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));
		// Item positions count the list's single header, so position 2 is the second result, which
		// opens question 6.
		list.performItemClick(null, 2, 2);
		assertEquals("6", next(search, EliteCircleQuestionAnswerDetailedActivity.class).getStringExtra("pid"));

		// the type popup switches to projects and searches again
		type(search, R.id.activity_elitecirclequestionanswerprojectsearch_searchet, "android");
		search.findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_showtv).performClick();
		// typetv2 is the popup's project choice, read by reflection. Clicking it switches to
		// projects and searches "android" at once.
		View projects = ReflectionHelpers.getField(search, "typetv2");
		projects.performClick();
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("众包项目", text(search, R.id.activity_elitecirclequestionanswerprojectsearch_showtv));
		assertEquals(1, rows());
		assertEquals("Android考勤App维护", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		// A project row shows 5000 in fnumtv and its application count in lnumtv.
		assertEquals("5000", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_fnumtv)));
		assertEquals("1 申请", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));
		// Position 1 is the first and only result, just below the header.
		list.performItemClick(null, 1, 1);
		assertEquals("13", next(search, EliteCircleCrowdsourcingProjectDetailedActivity.class).getStringExtra("pid"));
	}

	@Test
	public void blankNoMatchAndNoNetworkSaySo() throws Exception {
		open("众包项目");
		View go = search.findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_searchtv);
		// Input made only of spaces and newlines counts as empty and is refused before any search.
		type(search, R.id.activity_elitecirclequestionanswerprojectsearch_searchet, " \n ");
		assertEquals("请先填写搜索条件", toastAfter(go));
		// Only a question contains 面试, so the project search finds nothing and shows the no-data
		// text.
		type(search, R.id.activity_elitecirclequestionanswerprojectsearch_searchet, "面试"); // only a question has it
		go.performClick();
		Backend.until(() -> "该搜索条件下暂无数据".equals(text(search, R.id.activity_elitecirclequestionanswerprojectsearch_nodatetv)));
		Elite.offline();
		go.performClick();
		Backend.until(() -> StringUtils.getFailureString()
				.equals(text(search, R.id.activity_elitecirclequestionanswerprojectsearch_nodatetv)));
	}

	@Test
	public void moreResultsComeOnTheNextPageAlsoAfterAFailedTry() throws Exception {
		open("精英问答");
		type(search, R.id.activity_elitecirclequestionanswerprojectsearch_searchet, "？");
		find();
		assertEquals(5, rows());
		// The footer is the adapter's last item. Offline it fails, and online the same footer
		// loads 3 more results (5 to 8).
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(footer));
		elite.online();
		assertEquals("成功为您加载3条数据！", toastAfter(footer));
		assertEquals(8, rows());
	}

	private void open(String name) {
		search = Robolectric.buildActivity(EliteCircleQuestionAnswerProjectSearchActivity.class, new Intent().putExtra("name", name))
				.setup().get();
		list = (CustomListView) search.findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_listview);
		// The result list stays hidden until a search has returned.
		assertEquals(View.GONE, list.getVisibility());
	}

	private void find() throws Exception {
		search.findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_searchtv).performClick();
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
	}

	private int rows() {
		// Adapter count minus header and footer views: the number of real result rows.
		return ((AdapterView<?>) list).getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// Shifts the index past the header so row(0) is the first result.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
