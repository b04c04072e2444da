/*
 * Robolectric tests for the communication square home, CommunicationSquareActivity, run against
 * the backend returned by Backend.start(). They check the board list, the 24-hour dynamics
 * expandable list with its "more" paging, the intents that board rows and entry layouts start, and
 * the texts shown for empty tables and network failure. open() waits until the scroll view is
 * visible, which happens only after a successful load. Static login fields are reset before each
 * test, and tearDown restores BASE_URL and any table emptied through empty().
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunicationSquareTest {

	private final BackendServer backend = Backend.start();
	private final String baseUrl = Bridge_URL.BASE_URL;
	private final List<Runnable> undo = new ArrayList<Runnable>();
	private CommunicationSquareActivity square;

	@Before
	public void setUp() {
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
		for (Runnable r : undo) {
			r.run();
		}
	}

	@Test
	public void squareHomeListsTheBoardsAndTheLatestDynamics() throws Exception {
		open();
		ListView boards = (ListView) square.findViewById(R.id.activity_communicationsquare_listview);
		// Four boards; the first row shows its latest post title and time, and a today count of 0.
		assertEquals(4, boards.getAdapter().getCount());
		View row = boards.getAdapter().getView(0, null, boards);
		assertEquals("求职交流", text(row.findViewById(R.id.communicationsquare_listviewitem_titletv)));
		assertEquals("2024届秋招经验分享：从简历到offer", text(row.findViewById(R.id.communicationsquare_listviewitem_contenttv)));
		assertEquals("今日0", text(row.findViewById(R.id.communicationsquare_listviewitem_numtv)));
		assertEquals("2024-05-06 09:30", text(row.findViewById(R.id.communicationsquare_listviewitem_timetv)));

		ExpandableListView dynamics = (ExpandableListView) square.findViewById(R.id.activity_communicationsquare_dynamic_listview);
		// The first page holds five dynamics, newest first.
		assertEquals(5, dynamics.getExpandableListAdapter().getGroupCount());
		// newestDynamic() takes the row with the greatest c_time string from the space_dyna table.
		Map<String, String> newest = newestDynamic();
		View group = dynamics.getExpandableListAdapter().getGroupView(0, true, null, dynamics);
		assertEquals(newest.get("content"), text(group.findViewById(R.id.dynamiclist_fatherlistview_titletv)));
		assertEquals(newest.get("c_time"), text(group.findViewById(R.id.dynamiclist_fatherlistview_timetv)));
		// the stored replies and pictures of a dynamic (3: two replies; 2: two pictures)
		View replied = dynamics.getExpandableListAdapter().getGroupView(1, true, null, dynamics);
		assertEquals("准备春招的第三周，刷题进度过半，继续加油。", text(replied.findViewById(R.id.dynamiclist_fatherlistview_titletv)));
		// The bottom text of the dynamic with two stored replies shows "2".
		assertEquals("2", text(replied.findViewById(R.id.dynamiclist_fatherlistview_bottomtv)));
		View pictured = dynamics.getExpandableListAdapter().getGroupView(4, true, null, dynamics);
		assertEquals("图书馆窗外的晚霞，复习累了抬头就能看到。", text(pictured.findViewById(R.id.dynamiclist_fatherlistview_titletv)));
		// A dynamic with two pictures shows the second picture view and hides the third.
		assertEquals(View.VISIBLE, pictured.findViewById(R.id.dynamiclist_fatherlistview_iv2).getVisibility());
		assertEquals(View.GONE, pictured.findViewById(R.id.dynamiclist_fatherlistview_iv3).getVisibility());
		assertEquals(View.VISIBLE, square.findViewById(R.id.activity_communicationsquare_dynamic_moretv).getVisibility());
	}

	@Test
	public void moreLoadsTheNextDynamicsAndKeepsTheBoards() throws Exception {
		open();
		// The table size fixes how many dynamics each "more" click can add.
		int total = backend.table("space_dyna").size();
		TextView more = (TextView) square.findViewById(R.id.activity_communicationsquare_dynamic_moretv);
		ShadowToast.reset();
		more.performClick();
		// The label changes to the loading text at once, before the reply arrives.
		assertEquals("更多动态加载中...", text(more));
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		// A page adds at most five, so with 12 rows added is 5, with 8 rows it is 3, and with 5
		// rows it is 0, and the toast then says there is nothing new.
		int added = Math.min(5, total - 5);
		assertEquals(added > 0 ? "成功加载" + added + "条新动态" : "暂时没有新动态了", ShadowToast.getTextOfLatestToast());
		assertEquals("加载更多", text(more));
		ExpandableListView dynamics = (ExpandableListView) square.findViewById(R.id.activity_communicationsquare_dynamic_listview);
		assertEquals(5 + added, dynamics.getExpandableListAdapter().getGroupCount());
		// Loading dynamics leaves the board list at four rows.
		assertEquals(4, ((ListView) square.findViewById(R.id.activity_communicationsquare_listview)).getAdapter().getCount());

		// Pages through to the end; with 17 rows the first click reached 10, the loop clicks at 17
		// and at 12 to reach 15 and then 17, and the click after it finds nothing.
		while (total > 10) { // past the last page
			total -= 5;
			ShadowToast.reset();
			more.performClick();
			Backend.until(() -> ShadowToast.shownToastCount() > 0);
		}
		ShadowToast.reset();
		more.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("暂时没有新动态了", ShadowToast.getTextOfLatestToast());
	}

	// board list, hot essence entry, newbie guide entry
	@Test
	public void boardRowsAndEntriesOpenTheirLists() throws Exception {
		open();
		ListView boards = (ListView) square.findViewById(R.id.activity_communicationsquare_listview);
		// Row 1 opens board id "2", 校园生活, with the fixed typesss and result extras.
		boards.performItemClick(boards.getAdapter().getView(1, null, boards), 1, 1);
		Intent list = next(CommunicationSquareListActivity.class);
		assertEquals("2", list.getStringExtra("id"));
		assertEquals("校园生活", list.getStringExtra("name"));
		assertEquals("一般", list.getStringExtra("typesss"));
		assertEquals("其他", list.getStringExtra("result"));

		// The guide entry opens the list screen with id "0".
		square.findViewById(R.id.activity_communicationsquare_newbieguidelayout).performClick();
		Intent guide = next(CommunicationSquareListActivity.class);
		assertEquals("0", guide.getStringExtra("id"));
		assertEquals("新手指南", guide.getStringExtra("result"));
		assertEquals("新手指南", guide.getStringExtra("name"));

		// The hot essence entry opens its own screen; no extras are checked.
		square.findViewById(R.id.activity_communicationsquare_hotessencelayout).performClick();
		next(CommunicationSquareHotEssenceActivity.class);
	}

	@Test
	public void emptySectionsAndFailuresShowTheirTexts() throws Exception {
		// Both tables are emptied for this test and restored in tearDown.
		empty("forum_type");
		empty("space_dyna");
		open();
		assertEquals("交流版块暂无数据", text(square.findViewById(R.id.activity_communicationsquare_communicationnodatetv)));
		assertEquals("24小时动态暂无数据", text(square.findViewById(R.id.activity_communicationsquare_dynamicnodatetv)));
		assertEquals(View.GONE, square.findViewById(R.id.activity_communicationsquare_dynamic_moretv).getVisibility());

		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		// Built directly instead of through open(), because after a failure the scroll view stays
		// GONE and open() would keep waiting.
		square = Robolectric.buildActivity(CommunicationSquareActivity.class).setup().get();
		TextView loading = (TextView) square.findViewById(R.id.activity_communicationsquare_nodatetvssss);
		Backend.until(() -> StringUtils.getFailureString().equals(text(loading)));
		assertEquals(View.GONE, square.findViewById(R.id.activity_communicationsquare_scrollview).getVisibility());
	}

	@Test
	public void failedLoadMoreKeepsTheDynamicsAndTheRetryLoadsTheSamePage() throws Exception {
		open();
		int total = backend.table("space_dyna").size();
		TextView more = (TextView) square.findViewById(R.id.activity_communicationsquare_dynamic_moretv);
		// A failed "more" keeps the five loaded dynamics and puts the label back.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		ShadowToast.reset();
		more.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
		assertEquals("加载更多", text(more));
		ExpandableListView dynamics = (ExpandableListView) square.findViewById(R.id.activity_communicationsquare_dynamic_listview);
		assertEquals(5, dynamics.getExpandableListAdapter().getGroupCount());

		Bridge_URL.BASE_URL = baseUrl;
		ShadowToast.reset();
		more.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		// The retry loads the same second page, up to five dynamics.
		assertEquals("成功加载" + Math.min(5, total - 5) + "条新动态", ShadowToast.getTextOfLatestToast());
	}

	private void open() throws Exception {
		square = Robolectric.buildActivity(CommunicationSquareActivity.class).setup().get();
		// Only a successful load makes the scroll view visible.
		Backend.until(() -> square.findViewById(R.id.activity_communicationsquare_scrollview).getVisibility() == View.VISIBLE);
	}

	private Map<String, String> newestDynamic() {
		Map<String, String> newest = null;
		for (Map<String, String> d : backend.table("space_dyna")) {
			// Strictly greater, so when c_time values tie the earlier row is kept.
			if (newest == null || d.get("c_time").compareTo(newest.get("c_time")) > 0) {
				newest = d;
			}
		}
		return newest;
	}

	private Intent next(Class<?> screen) {
		Intent i = shadowOf(square).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Same as in the list test: copy, clear, and queue an undo at the front that restores the
	 * copy.
	 */
	private void empty(String table) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(backend.table(table));
		backend.table(table).clear();
		undo.add(0, () -> {
			backend.table(table).clear();
			backend.table(table).addAll(rows);
		});
	}
}
