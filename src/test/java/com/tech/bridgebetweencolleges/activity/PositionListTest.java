/*
 * Drives PositionListActivity under Robolectric and checks that the tile's category, the area,
 * salary and industry popups, paging and pull-down refresh each change which jobs the list shows.
 * setUp builds a new Positions before each test and tearDown calls its restore, so edits made
 * through empty, set, addJob or offline apply within a single test. open starts the screen from a
 * type and a values extra and keeps its ListView, which names and the count and tap helpers then
 * read. Loading is asynchronous, so each check on data first waits through Backend.until or
 * untilText.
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
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.AllCourse;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionListTest {

	/**
	 * Backend data and network switches for one test, created before it and restored after it.
	 */
	private Positions state;
	/**
	 * The screen under test, replaced on each call to open.
	 */
	private PositionListActivity screen;
	/**
	 * The job list of the current screen; tap positions on it count the pull-down header as row 0.
	 */
	private ListView list;

	@Before
	public void setUp() {
		state = new Positions();
	}

	@After
	public void tearDown() throws Exception {
		state.restore();
	}

	// the child categories are asked for with the group's id
	@Test
	public void categoryPopupOpensOnTheTilesGroupAndItsChildFiltersTheJobs() throws Exception {
		// Category "2" is 设计创意, which holds two jobs before any child filter is chosen.
		open("2", "设计创意");
		Backend.until(() -> count(list) == 2);
		assertEquals(Arrays.asList("UI设计实习生", "平面设计师"), names());

		// The first filter opens the category popup, whose child tree is filled asynchronously,
		// hence the wait for an adapter.
		screen.findViewById(R.id.activity_positionlist_layout1).performClick();
		View window = popup().getContentView();
		ExpandableListView children = (ExpandableListView) window.findViewById(R.id.allpositionppw_typelistview);
		Backend.until(() -> children.getExpandableListAdapter() != null);
		ExpandableListAdapter tree = children.getExpandableListAdapter();
		assertEquals(2, tree.getGroupCount());
		assertEquals("视觉设计", ((AllCourse) tree.getGroup(0)).getCareer_name());
		assertEquals("UI设计", ((AllCourse) tree.getChild(0, 1)).getGroup_name());
		children.expandGroup(0);
		// With group 0 expanded, the flattened positions are group 0 at 0, child 0 at 1 and child
		// 1 at 2, so position 2 picks the "UI设计" child checked above.
		tap(children, 2);
		assertEquals("UI设计", text(screen, R.id.activity_positionlist_conditiontv1));
		Backend.until(() -> count(list) == 1);
		assertEquals(Arrays.asList("UI设计实习生"), names());

		// another group: its own children
		screen.findViewById(R.id.activity_positionlist_layout1).performClick();
		ListView groups = (ListView) window.findViewById(R.id.allpositionppw_listview);
		// The popup window is reused, so waiting for an adapter other than tree shows the children
		// were fetched again on this open.
		Backend.until(() -> count(groups) == 4 && children.getExpandableListAdapter() != tree); // 设计创意's again
		// Group row 1, after 全部 at row 0, is IT互联网, whose first child group must become 编程语言.
		tap(groups, 1);
		assertEquals("IT互联网", text(screen, R.id.activity_positionlist_conditiontv1));
		Backend.until(() -> "编程语言".equals(((AllCourse) children.getExpandableListAdapter().getGroup(0)).getCareer_name()));
	}

	// the 全部 row drops the group the screen had, so every group's jobs are listed
	@Test
	public void allCategoriesRowListsTheJobsOfEveryGroup() throws Exception {
		open("2", "设计创意");
		Backend.until(() -> count(list) == 2);

		screen.findViewById(R.id.activity_positionlist_layout1).performClick();
		ListView groups = (ListView) popup().getContentView().findViewById(R.id.allpositionppw_listview);
		Backend.until(() -> count(groups) == 4);
		tap(groups, 0); // 全部
		assertEquals("全部", text(screen, R.id.activity_positionlist_conditiontv1));
		// Ten jobs once the group filter is dropped, against two for 设计创意 alone.
		Backend.until(() -> count(list) == 10);
	}

	@Test
	public void aCategoryOfNoGroupHighlightsNoGroupRow() throws Exception {
		// Category "7" matches none of the four group rows, so no row may carry a highlight
		// colour.
		open("7", "已下架分类");
		screen.findViewById(R.id.activity_positionlist_layout1).performClick();
		ListView groups = (ListView) popup().getContentView().findViewById(R.id.allpositionppw_listview);
		Backend.until(() -> count(groups) == 4);
		for (int i = 0; i < 4; i++) {
			// Each row is built straight from the adapter, so its background is read without
			// scrolling the popup.
			View row = groups.getAdapter().getView(i, null, groups).findViewById(R.id.allcourse_listviewitem_layout);
			assertEquals("row " + i, Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
		}
	}

	// on the list screen, the filters narrow the tile's category
	@Test
	public void areaSalaryAndIndustryNarrowTheCategory() throws Exception {
		open("1", "IT互联网");
		// IT互联网 holds five jobs before any filter.
		Backend.until(() -> count(list) == 5);

		screen.findViewById(R.id.activity_positionlist_layout2).performClick();
		View area = popup().getContentView();
		tap((AdapterView<?>) area.findViewById(R.id.areappw_listview), 1); // B
		tap((AdapterView<?>) area.findViewById(R.id.areappw_gridview), 0); // 北京
		// The area pick keeps 3 of the 5 IT jobs.
		Backend.until(() -> count(list) == 3);

		screen.findViewById(R.id.activity_positionlist_layout3).performClick();
		AdapterView<?> salaries = (AdapterView<?>) popup().getContentView().findViewById(R.id.salaryppw_listview);
		// Eleven salary ranges; position 7 is 10000-15000, which keeps only Android开发工程师 of those
		// three.
		Backend.until(() -> count(salaries) == 11);
		tap(salaries, 7);
		assertEquals("10000-15000", text(screen, R.id.activity_positionlist_conditiontv3));
		Backend.until(() -> count(list) == 1);
		assertEquals(Arrays.asList("Android开发工程师"), names());

		screen.findViewById(R.id.activity_positionlist_layout4).performClick();
		AdapterView<?> industries = (AdapterView<?>) popup().getContentView().findViewById(R.id.positionppw_gridview);
		Backend.until(() -> count(industries) == 5);
		tap(industries, 2); // 金融
		assertEquals("金融", text(screen, R.id.activity_positionlist_conditiontv4));
		// 金融 on top of the area and salary filters leaves no job, so the empty text shows.
		untilText(screen.findViewById(R.id.activity_positionlist_nodatetv), "抱歉，此分类下无职位");
	}

	@Test
	public void pullDownReloadsTheFirstPageAndCanBeRetriedAfterAFailure() throws Exception {
		// Six added IT jobs raise the category from 5 to 11, one more than the 10 the first page
		// shows, so the footer load must bring exactly 1.
		for (int i = 0; i < 6; i++) {
			addJob("Java开发工程师（" + (i + 1) + "）");
		}
		open("1", "IT互联网");
		Backend.until(() -> count(list) == 10);

		// a failed page is asked for again, and the list does not stay "refreshing"
		Positions.offline();
		assertEquals(StringUtils.getFailureString(), toastOf(() -> pullDown(list)));
		state.online();
		// Back online, the pull-down succeeds and the list again holds exactly the first page of
		// 10.
		assertEquals("成功为您刷新10条职位数据！", toastOf(() -> pullDown(list)));
		assertEquals(10, count(list));
		assertEquals("成功为您加载1条职位数据！", toastAfter(footer(list)));
		assertEquals(11, count(list));

		tap(list, 5); // row 0 is the pull-down header
		// Position 5 is the fifth job row, whose detail starts with jobid 9.
		assertEquals("9", next(screen, PositiondetailedActivity.class).getStringExtra("jobid"));
	}

	@Test
	public void emptyOrUnreachableListAndTheSearchIcon() throws Exception {
		// With the job table empty, the category shows the no-data text instead of rows.
		state.empty("job");
		open("3", "职场技能");
		untilText(screen.findViewById(R.id.activity_positionlist_nodatetv), "抱歉，此分类下无职位");

		Positions.offline();
		// Without type and values the condition falls back to 全部, and offline the list shows the
		// failure text.
		open(null, null);
		assertEquals("全部", text(screen, R.id.activity_positionlist_conditiontv1));
		untilText(screen.findViewById(R.id.activity_positionlist_nodatetv), StringUtils.getFailureString());

		// The search icon starts PositionFindActivity and finishes the list screen.
		screen.findViewById(R.id.activity_positionlist_searchiv).performClick();
		next(screen, PositionFindActivity.class);
		assertTrue(screen.isFinishing());
	}

	private void open(String type, String values) {
		// setup takes the activity through create, start and resume before the list view is looked
		// up.
		screen = Robolectric.buildActivity(PositionListActivity.class,
				new Intent().putExtra("type", type).putExtra("values", values)).setup().get();
		list = (ListView) screen.findViewById(R.id.activity_positionlist_listview);
	}

	/** An older IT job of 北京云帆科技 (Beijing, 2016-05-01). */
	private void addJob(String name) {
		// Copies job 1's row so the new job keeps its other columns, then gives it a fresh id, the
		// given name and an older c_time before appending it under the backend's monitor.
		Map<String, String> j = new LinkedHashMap<String, String>(state.row("job", "id", "1"));
		j.put("id", state.backend.nextId("job"));
		j.put("position_name", name);
		j.put("c_time", "2016-05-01 09:00");
		synchronized (state.backend) {
			state.backend.table("job").add(j);
		}
	}

	private List<String> names() {
		// Position names of the list's rows, in list order.
		return column(list, R.id.recommendposition_listviewitem_positionnametv);
	}
}
