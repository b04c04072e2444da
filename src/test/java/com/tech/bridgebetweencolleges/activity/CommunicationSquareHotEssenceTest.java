/*
 * Drives the hot-essence screen with Robolectric: its board tabs, the essence posts per tab,
 * paging and pull-to-refresh, and network failures. setUp starts the backend and logs out. open
 * builds the activity and waits until both the tab and post adapters are set; tapTab clicks a tab
 * and waits for the start image to hide. Bridge_URL.BASE_URL is static and is pointed at a closed
 * port to force failures, then restored in tearDown. The shared helpers rows, footer, pullDown and
 * toastAfter come from CommunicationSquareListTest.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.footer;
import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.pullDown;
import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.rows;
import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunicationSquareHotEssenceTest {

	/**
	 * Captured before any test changes the static URL, so tearDown can put it back.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	private CommunicationSquareHotEssenceActivity essence;

	@Before
	public void setUp() {
		// Only the screen's views are read here, so the returned backend is not kept.
		Backend.start();
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void essencePostsAreListedByBoardTab() throws Exception {
		open();
		AdapterView<?> tabs = (AdapterView<?>) essence.findViewById(R.id.activity_communicationsquarehotessence_typelistview);
		assertEquals(4, tabs.getAdapter().getCount());
		assertEquals("求职交流", ((Forum) tabs.getAdapter().getItem(0)).getTitle());
		// The first tab is selected on open and lists three essence posts.
		assertEquals("帖子数量：3", text(R.id.activity_communicationsquarehotessence_hotessencenumtv));
		CustomListView posts = posts();
		assertEquals(3, rows(posts).getCount());
		assertEquals("银行春招笔试题型汇总", text(rows(posts).getView(2, null, posts), R.id.hotessencelistlistviewitem_titletv));
		// Item position 1 is the first post; the list's rows are read from adapter index 0.
		posts.performItemClick(null, 1, 0);
		Intent first = next();
		assertEquals("1", first.getStringExtra("tid")); // no tab tapped yet: the first tab
		assertEquals("1", first.getStringExtra("rid"));

		tapTab(2); // 学习分享
		// The selected tab index is kept in the static field position.
		assertEquals(2, CommunicationSquareHotEssenceActivity.position);
		assertEquals("帖子数量：1", text(R.id.activity_communicationsquarehotessence_hotessencenumtv));
		assertEquals("考研数学复习时间表分享", text(rows(posts()).getView(0, null, posts()), R.id.hotessencelistlistviewitem_titletv));
		posts().performItemClick(null, 1, 0);
		Intent study = next();
		assertEquals("3", study.getStringExtra("tid"));
		// The 学习分享 tab's posts belong to board tid 3.
		assertEquals("10", study.getStringExtra("rid"));

		tapTab(3); // 实习经验 has no essence yet
		assertEquals("抱歉，此分类下无数据", text(R.id.activity_communicationsquarehotessence_nodatetv));
		assertEquals("帖子数量：0", text(R.id.activity_communicationsquarehotessence_hotessencenumtv));
	}

	@Test
	public void pagingPastTheLastPageAddsNothingAndPullingDownReloadsTheFirst() throws Exception {
		open();
		// All three posts fit on one page, so paging further yields nothing, while pulling down
		// reloads those same 3.
		assertEquals("没有新帖子加载出来哦！", toastAfter(() -> footer(posts()).performClick()));
		assertEquals("成功为您刷新3条帖子！", toastAfter(() -> pullDown(posts())));
		assertEquals(3, rows(posts()).getCount());
	}

	// a failed load leaves the list able to load again
	@Test
	public void networkFailuresShowTheFailureTextAndLoadingCanBeRetried() throws Exception {
		open();
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> footer(posts()).performClick()));
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> pullDown(posts())));
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("没有新帖子加载出来哦！", toastAfter(() -> footer(posts()).performClick()));
		assertEquals("成功为您刷新3条帖子！", toastAfter(() -> pullDown(posts())));

		// A second activity is built with the URL still broken, to check that a failure on first
		// load is handled too.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		// Clears the old toasts, so the latest toast can only come from the new activity's failed
		// load.
		ShadowToast.reset();
		essence = Robolectric.buildActivity(CommunicationSquareHotEssenceActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(R.id.activity_communicationsquarehotessence_nodatetv)));
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
		// Even after a failure the start image is hidden, so tapTab's wait condition also holds on
		// failed loads.
		assertEquals(View.GONE, essence.findViewById(R.id.activity_communicationsquarehotessence_startiv).getVisibility());
	}

	private void open() throws Exception {
		essence = Robolectric.buildActivity(CommunicationSquareHotEssenceActivity.class).setup().get();
		AdapterView<?> tabs = (AdapterView<?>) essence.findViewById(R.id.activity_communicationsquarehotessence_typelistview);
		// tabs and posts come in two replies
		Backend.until(() -> tabs.getAdapter() != null && posts().getAdapter() != null);
	}

	private void tapTab(int index) throws Exception {
		AdapterView<?> tabs = (AdapterView<?>) essence.findViewById(R.id.activity_communicationsquarehotessence_typelistview);
		// The index is passed as both position and id.
		tabs.performItemClick(null, index, index);
		// The start image hides once the tab's load has finished.
		Backend.until(() -> essence.findViewById(R.id.activity_communicationsquarehotessence_startiv).getVisibility() == View.GONE);
	}

	private CustomListView posts() {
		return (CustomListView) essence.findViewById(R.id.activity_communicationsquarehotessence_contentlistview);
	}

	private Intent next() {
		// Asserts that a post click opened the detail screen, and returns its intent so the test
		// can check the tid and rid extras.
		Intent i = shadowOf(essence).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(CommunicationSquareDetailsActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private String text(int id) {
		return ((TextView) essence.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
