/*
 * Robolectric tests for the board post-list screen, CommunicationSquareListActivity, run against
 * the backend returned by Backend.start(), whose tables also give several expected values. Each
 * test opens the screen through open(), which puts the id, name, typesss and result extras on the
 * intent and waits until loading has finished. From there a test taps the sub-category strip,
 * switches boards through the title drop-down, triggers load-more and pull-down on the
 * CustomListView, or searches. Login state, key and Bridge_URL.BASE_URL are static, so setUp
 * resets the login fields and tearDown puts back the base URL and any tables emptied through the
 * undo list.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunicationSquareListTest {

	/**
	 * Each test instance asks Backend.start() for the server; empty() edits its tables and
	 * postsIn() and titles() read them.
	 */
	private final BackendServer backend = Backend.start();
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Run in list order by tearDown; empty() inserts at index 0, so the most recent change is
	 * undone first.
	 */
	private final List<Runnable> undo = new ArrayList<Runnable>();
	private CommunicationSquareListActivity list;

	@Before
	public void setUp() {
		// Login state is static, and the release-icon test sets it, so each test starts logged
		// out.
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
	public void boardShowsItsPostsCountAndSubCategoriesAndOpensAPost() throws Exception {
		open("1", "求职交流", "一般", "其他");
		assertEquals("求职交流", text(R.id.activity_communicationsquarelist_titletv));
		assertEquals("求职交流", text(R.id.activity_communicationsquarelist_hotessencetv));
		assertEquals("帖子数量：7", text(R.id.activity_communicationsquarelist_hotessencenumtv));
		// The strip shows the forum_sort titles in table order.
		assertEquals(titles(backend, "forum_sort"), strip());

		CustomListView posts = content();
		// Only the first page of five posts is shown, out of the seven counted; load-more later
		// brings in the other two.
		assertEquals(5, rows(posts).getCount());
		View top = rows(posts).getView(0, null, posts);
		assertEquals("2024届秋招经验分享：从简历到offer", text(top, R.id.hotessencelistlistviewitem_titletv));
		assertEquals("苏婉清", text(top, R.id.hotessencelistlistviewitem_hosttv));
		assertEquals("2024-05-06 09:30", text(top, R.id.hotessencelistlistviewitem_timetv));
		assertEquals("7", text(top, R.id.hotessencelistlistviewitem_replytv));
		// The first post is both pinned and essence, so both badges show; row 2 has neither, so
		// both badge layouts are GONE.
		assertEquals(View.VISIBLE, top.findViewById(R.id.hotessencelistlistviewitem_typelayouts).getVisibility());
		assertEquals("置顶", text(top, R.id.hotessencelistlistviewitem_typetvs));
		assertEquals("精华", text(top, R.id.hotessencelistlistviewitem_typetv));
		View plain = rows(posts).getView(2, null, posts);
		assertEquals(View.GONE, plain.findViewById(R.id.hotessencelistlistviewitem_typelayouts).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.hotessencelistlistviewitem_typelayout).getVisibility());

		posts.performItemClick(null, 1, 0); // the pull header is position 0
		// The first post's intent carries tid and rid both "1".
		Intent detail = next(CommunicationSquareDetailsActivity.class);
		assertEquals("1", detail.getStringExtra("tid"));
		assertEquals("1", detail.getStringExtra("rid"));
	}

	@Test
	public void subCategoryTapFiltersTheBoardAndTheGuide() throws Exception {
		open("1", "求职交流", "一般", "其他");
		tapStrip(3); // 精华帖
		// The static positionss records which strip entry is selected.
		assertEquals(3, CommunicationSquareListActivity.positionss);
		assertEquals("帖子数量：3", text(R.id.activity_communicationsquarelist_hotessencenumtv));
		assertEquals("群面中如何自然地表达观点", text(rows(content()).getView(1, null, content()), R.id.hotessencelistlistviewitem_titletv));

		// The guide uses id "0" with all three text extras set to 新手指南, and its strip comes from
		// the forum_st table instead of forum_sort.
		open("0", "新手指南", "新手指南", "新手指南");
		assertEquals(titles(backend, "forum_st"), strip());
		assertEquals("帖子数量：3", text(R.id.activity_communicationsquarelist_hotessencenumtv));
		tapStrip(2); // 积分星级
		assertEquals("帖子数量：1", text(R.id.activity_communicationsquarelist_hotessencenumtv));
		assertEquals("签到和积分规则说明", text(rows(content()).getView(0, null, content()), R.id.hotessencelistlistviewitem_titletv));
	}

	@Test
	public void titleDropDownSwitchesToAnotherBoardOrTheGuide() throws Exception {
		open("1", "求职交流", "一般", "其他");
		tapStrip(3);
		ListView boards = dropDown();
		assertEquals("新手指南", ((Forum) boards.getAdapter().getItem(4)).getTitle());
		boards.performItemClick(null, 1, 1); // 校园生活
		// Switching boards resets positionss to 0, even though strip entry 3 was selected before.
		assertEquals(0, CommunicationSquareListActivity.positionss);
		assertEquals("校园生活", text(R.id.activity_communicationsquarelist_titletv));
		assertEquals("校园生活", text(R.id.activity_communicationsquarelist_hotessencetv));
		// The new board's posts arrive asynchronously, so the count label is polled instead of
		// read once.
		Backend.until(() -> "帖子数量：2".equals(text(R.id.activity_communicationsquarelist_hotessencenumtv)));
		settle(); // its strip reply too: a late one would refill the next board's strip

		// Position 4 is the guide, as checked above.
		dropDown().performItemClick(null, 4, 4);
		Backend.until(() -> "帖子数量：3".equals(text(R.id.activity_communicationsquarelist_hotessencenumtv)));
		// After the switch the strip is refilled from forum_st, so tapping index 3 filters guide
		// posts.
		Backend.until(() -> titles(backend, "forum_st").equals(strip()));
		tapStrip(3); // the strip now filters the guide
		assertEquals("帖子数量：1", text(R.id.activity_communicationsquarelist_hotessencenumtv));
		assertEquals("忘记密码怎么办", text(rows(content()).getView(0, null, content()), R.id.hotessencelistlistviewitem_titletv));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
		open("1", "求职交流", "一般", "其他");
		CustomListView posts = content();
		// Clicking the footer fetches page two, which holds 2 posts, so the rows grow from 5 to 7.
		assertEquals("成功为您加载2条帖子！", toastAfter(() -> footer(posts).performClick()));
		assertEquals(7, rows(content()).getCount());
		assertEquals("银行春招笔试题型汇总", text(rows(content()).getView(6, null, content()), R.id.hotessencelistlistviewitem_titletv));
		// Pull-down reloads only the first page, so the list drops back to 5 rows.
		assertEquals("成功为您刷新5条帖子！", toastAfter(() -> pullDown(posts)));
		assertEquals(5, rows(content()).getCount());
	}

	@Test
	public void searchListsTheMatchingPostsOfTheBoard() throws Exception {
		open("1", "求职交流", "一般", "其他");
		type("简历");
		list.findViewById(R.id.activity_communicationsquarelist_searchtv).performClick();
		CustomListView found = (CustomListView) list.findViewById(R.id.activity_communicationsquarelist_searchcontentlistview);
		// Search results arrive asynchronously; the search list becomes visible once they are in.
		Backend.until(() -> found.getVisibility() == View.VISIBLE);
		assertEquals("当前搜索：简历", text(R.id.activity_communicationsquarelist_searchresulttv));
		// While a search is shown, the board's own result layout is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.activity_communicationsquarelist_contentresultlayout).getVisibility());
		assertEquals(3, rows(found).getCount());
		assertEquals("简历上的实习经历怎么写才不空", text(rows(found).getView(2, null, found), R.id.hotessencelistlistviewitem_titletv));
		// All three matches fit on one page, so load-more on the search list finds nothing new.
		assertEquals("没有新帖子加载出来哦！", toastAfter(() -> footer(found).performClick()));

		// Position 3 is the third result, because the pull header takes position 0; that post has
		// rid "5".
		found.performItemClick(null, 3, 0);
		assertEquals("5", next(CommunicationSquareDetailsActivity.class).getStringExtra("rid"));

		type("面包");
		list.findViewById(R.id.activity_communicationsquarelist_searchtv).performClick();
		TextView none = (TextView) list.findViewById(R.id.activity_communicationsquarelist_searchnodatetv);
		// A keyword with no match shows the no-data text in the search section.
		Backend.until(() -> "抱歉，此分类下无数据".equals(none.getText().toString()));
	}

	@Test
	public void blankSearchIsRefused() throws Exception {
		open("1", "求职交流", "一般", "其他");
		// The empty string, plain spaces and spaces with newlines are all refused, so
		// whitespace-only input counts as blank.
		for (String blank : new String[] { "", "   ", " \n \n" }) {
			type(blank);
			// Reset on each pass so the assertion reads the toast from this click only.
			ShadowToast.reset();
			list.findViewById(R.id.activity_communicationsquarelist_searchtv).performClick();
			assertEquals("搜索内容不可为空", ShadowToast.getTextOfLatestToast());
		}
		// After a refusal the search result layout is never shown.
		assertEquals(View.GONE, list.findViewById(R.id.activity_communicationsquarelist_searchresultlayout).getVisibility());
	}

	@Test
	public void releaseIconOpensTheEditorWhenLoggedInElseTheLogin() throws Exception {
		open("1", "求职交流", "一般", "其他");
		list.findViewById(R.id.activity_communicationsquarelist_releaseiv).performClick();
		// Logged out, the release icon opens the login screen.
		next(LoginActivity.class);
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000280");
		list.findViewById(R.id.activity_communicationsquarelist_releaseiv).performClick();
		// Logged in, it opens the editor with an intent that carries no extras.
		assertNull(next(MineSpaceBasicForumEditorActivity.class).getExtras());
	}

	@Test
	public void emptyBoardUnknownBoardAndNetworkFailureShowTheirTexts() throws Exception {
		// Board 4 has no posts, so the no-data text shows and the count is 0.
		open("4", "实习经验", "一般", "其他");
		assertEquals("抱歉，此分类下无数据", text(R.id.activity_communicationsquarelist_nodatetv));
		assertEquals("帖子数量：0", text(R.id.activity_communicationsquarelist_hotessencenumtv));

		// Unknown id 99 gets the error string, which differs from the network-failure string
		// below.
		open("99", "旧版块", "一般", "其他");
		assertEquals(StringUtils.getErrorString(), text(R.id.activity_communicationsquarelist_nodatetv));

		// Port 1 on localhost refuses connections, so both the post request and the strip request
		// fail.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		open("1", "求职交流", "一般", "其他");
		assertEquals(StringUtils.getFailureString(), text(R.id.activity_communicationsquarelist_nodatetv));
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast()); // the strip
	}

	// a board without sub-categories leaves no strip adapter; switching boards must still work
	@Test
	public void boardWithoutSubCategoriesCanStillSwitchBoards() throws Exception {
		// The forum_sort rows are removed for this test only; tearDown puts them back.
		empty("forum_sort");
		open("1", "求职交流", "一般", "其他");
		// With no strip adapter, open()'s wait is satisfied by this non-empty text instead.
		assertEquals("分类内容暂无", text(R.id.activity_communicationsquarelist_typenodatetv));
		dropDown().performItemClick(null, 2, 2); // 学习分享
		// The expected count is worked out from forum_post rows whose pt_id is "3", the board at
		// drop-down position 2.
		Backend.until(() -> ("帖子数量：" + postsIn("3")).equals(text(R.id.activity_communicationsquarelist_hotessencenumtv)));
		assertEquals("学习分享", text(R.id.activity_communicationsquarelist_titletv));
	}

	// after a failed load-more the list can load that page again
	@Test
	public void failedLoadMoreCanBeRetried() throws Exception {
		open("1", "求职交流", "一般", "其他");
		CustomListView posts = content();
		// Load-more fails with the unreachable URL; the retry below still gets the 2 posts of page
		// two, so the failure did not skip that page.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> footer(posts).performClick()));
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("成功为您加载2条帖子！", toastAfter(() -> footer(posts).performClick()));
		assertEquals(7, rows(content()).getCount());

		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		// A failed pull-down is likewise followed by a retry that reloads the 5 first-page posts.
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> pullDown(posts)));
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("成功为您刷新5条帖子！", toastAfter(() -> pullDown(posts)));
	}

	/**
	 * Builds the screen through the full lifecycle, then waits until the startiv view is GONE and
	 * the strip has settled in one of three ways: it has an adapter, the typenodate text is
	 * non-empty, or any toast has appeared, as in the network-failure case.
	 */
	private void open(String id, String name, String typesss, String result) throws Exception {
		ShadowToast.reset();
		Intent i = new Intent().putExtra("id", id).putExtra("name", name).putExtra("typesss", typesss).putExtra("result", result);
		list = Robolectric.buildActivity(CommunicationSquareListActivity.class, i).setup().get();
		Backend.until(() -> list.findViewById(R.id.activity_communicationsquarelist_startiv).getVisibility() == View.GONE
				&& (stripView().getAdapter() != null || !"".equals(text(R.id.activity_communicationsquarelist_typenodatetv))
						|| ShadowToast.shownToastCount() > 0));
	}

	/** Lets requests still in flight come back. */
	private static void settle() throws Exception {
		// Polls Backend.until until 300 ms of wall-clock time have passed, giving replies still in
		// flight time to arrive.
		long end = System.currentTimeMillis() + 300;
		Backend.until(() -> System.currentTimeMillis() > end);
	}

	private void tapStrip(int index) throws Exception {
		// The strip has no header, so the item index is also the position and the id.
		stripView().performItemClick(null, index, index);
		// Waits for the filtered reload to finish.
		Backend.until(() -> list.findViewById(R.id.activity_communicationsquarelist_startiv).getVisibility() == View.GONE);
	}

	private ListView dropDown() throws Exception {
		// Tapping the title layout opens a popup; its list of boards loads asynchronously, so the
		// wait needs at least one entry.
		list.findViewById(R.id.activity_communicationsquarelist_typelayout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView boards = (ListView) popup.getContentView().findViewById(R.id.salaryppw_listview);
		Backend.until(() -> boards.getAdapter() != null && boards.getAdapter().getCount() > 0);
		return boards;
	}

	private AdapterView<?> stripView() {
		return (AdapterView<?>) list.findViewById(R.id.activity_communicationsquarelist_typelistview);
	}

	private List<String> strip() {
		List<String> titles = new ArrayList<String>();
		// Every strip item is read as a Forum; open() must have seen an adapter before this is
		// called.
		ListAdapter a = (ListAdapter) stripView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			titles.add(((Forum) a.getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * Titles in table row order, for comparison with the strip.
	 */
	private static List<String> titles(BackendServer backend, String table) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, String> r : backend.table(table)) {
			titles.add(r.get("title"));
		}
		return titles;
	}

	private int postsIn(String board) {
		int n = 0;
		for (Map<String, String> post : backend.table("forum_post")) {
			// Counts the posts whose pt_id equals the given board id.
			n += board.equals(post.get("pt_id")) ? 1 : 0;
		}
		return n;
	}

	private CustomListView content() {
		return (CustomListView) list.findViewById(R.id.activity_communicationsquarelist_contentlistview);
	}

	/** The list's own rows, without its pull header and load footer. */
	static ListAdapter rows(ListView lv) {
		// The cast holds because the list has a pull header and a load footer, which makes
		// ListView wrap its adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static View footer(ListView lv) {
		// The last position of the wrapped adapter is the load footer; building its view and
		// clicking it starts load-more.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Back to the top of the list, then a pull-down gesture. */
	static void pullDown(ListView lv) {
		// Measures and lays the list out again at its current size, so the touch events below act
		// on laid-out children.
		lv.setSelection(0);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		// Then scrolls up to the pull header.
		lv.scrollListBy(-1000); // up to the pull header
		long t = SystemClock.uptimeMillis();
		// A drag from y 5 to y 600, 595 px down, followed by release, which the list treats as
		// pull-to-refresh.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	static String toastAfter(Runnable action) throws Exception {
		// Resetting first means only toasts caused by the action count; the latest one is
		// returned.
		ShadowToast.reset();
		action.run();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private void type(String s) {
		((EditText) list.findViewById(R.id.activity_communicationsquarelist_searchet)).setText(s);
	}

	private Intent next(Class<?> screen) {
		Intent i = shadowOf(list).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void empty(String table) {
		// The rows are copied before clearing; the undo action clears again and adds the copy
		// back.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(backend.table(table));
		backend.table(table).clear();
		undo.add(0, () -> {
			backend.table(table).clear();
			backend.table(table).addAll(rows);
		});
	}
}
