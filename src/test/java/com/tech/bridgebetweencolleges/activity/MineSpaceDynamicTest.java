/*
 * Checks the dynamic list screens and the two matching detail screens with their replies, under
 * Robolectric against the Backend data. One list is for the signed-in user and one for another
 * user picked by uid. Lists are read through loaded and their expandable adapter. Paging is driven
 * by toastAfterScroll, which lays the whole list out and fires the scroll listener's idle
 * callback. Details are opened with details, which waits for the content layout. setUp starts
 * logged out, so login must be called before any step that needs a session, and closePort rewrites
 * the shared base URL that tearDown restores.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Dynamic lists (own and someone else's) and a dynamic's details with its replies. */
@RunWith(RobolectricTestRunner.class)
public class MineSpaceDynamicTest {

	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		Backend.start();
		// Starting logged out lets the tests for another user's screens check the login prompt
		// before they call login.
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		// Static on the details class, so it is cleared before each test. The reply test then sees
		// only its own success set it.
		MineSpaceBasicDynamicDetailsActivity.issuccess = false;
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void myDynamicsListRepliesPicturesAndOpenTheDetails() throws Exception {
		login("k13700000260");
		MineSpaceBasicDynamicListActivity list = Robolectric.buildActivity(MineSpaceBasicDynamicListActivity.class).setup().get();
		ExpandableListView lv = loaded(list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// Three dynamics, newest first. Group 0 has two replies, so its counter reads 2 and child
		// 1 exists.
		assertEquals(3, a.getGroupCount());
		View newest = a.getGroupView(0, true, null, lv);
		assertEquals("林知夏", text(newest, R.id.dynamiclist_fatherlistview_rentv));
		assertEquals("准备春招的第三周，刷题进度过半，继续加油。", text(newest, R.id.dynamiclist_fatherlistview_titletv));
		assertEquals("2024-05-18 12:00", text(newest, R.id.dynamiclist_fatherlistview_timetv));
		assertEquals("2", text(newest, R.id.dynamiclist_fatherlistview_bottomtv));
		assertEquals(View.GONE, newest.findViewById(R.id.dynamiclist_fatherlistview_imageviewlayout).getVisibility());
		View reply = a.getChildView(0, 1, true, null, lv);
		// Child index 1 is shown as floor 2, its index plus one.
		assertEquals("2楼", text(reply, R.id.dynamiclist_fatherlistview_numtv));
		assertEquals("林知夏", text(reply, R.id.dynamiclist_fatherlistview_rentv));
		assertEquals("谢谢，互相监督！", text(reply, R.id.dynamiclist_fatherlistview_titletv));

		// Group 1 has two pictures, so its third slot is hidden. Tapping the second picture passes
		// the two-url list, position 1 and the dynamic's text.
		View pictures = a.getGroupView(1, true, null, lv);
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.dynamiclist_fatherlistview_imageviewlayout).getVisibility());
		assertEquals(View.GONE, pictures.findViewById(R.id.dynamiclist_fatherlistview_iv3).getVisibility());
		pictures.findViewById(R.id.dynamiclist_fatherlistview_iv2).performClick();
		Intent big = shadowOf(list).getNextStartedActivity();
		assertEquals(PositionCompanyBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(2, big.getStringArrayListExtra("list").size());
		assertEquals(1, big.getIntExtra("position", -1));
		assertEquals("图书馆窗外的晚霞，复习累了抬头就能看到。", big.getStringExtra("introduction"));

		// The title of the newest group opens the owner's details screen with that dynamic's id,
		// 3.
		newest.findViewById(R.id.dynamiclist_fatherlistview_titletv).performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(MineSpaceBasicDynamicDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("did"));

		// one page holds all three: scrolling to the end finds no more, for good
		assertEquals("暂时没有新动态了", toastAfterScroll(lv));
		assertEquals(3, lv.getExpandableListAdapter().getGroupCount());

		// When logged in, the release button starts the editor. The next test shows that a
		// logged-out tap goes to login instead.
		list.findViewById(R.id.activity_minespacebasicdynamiclist_release).performClick();
		assertEquals(MineSpaceBasicDynamicEditorActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dynamicsListEmptyLoggedOutOrOffline() throws Exception {
		login("k13700000264");
		MineSpaceBasicDynamicListActivity empty = Robolectric.buildActivity(MineSpaceBasicDynamicListActivity.class).setup().get();
		Backend.until(() -> "个人动态列表暂为空".equals(text(empty, R.id.activity_minespacebasicdynamiclist_nodatetv)));
		// Logging out after the list loaded changes only where the release tap leads.
		BridgeApplication.setLoginState(false);
		empty.findViewById(R.id.activity_minespacebasicdynamiclist_release).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		// The offline check uses another user's list, which needs no login.
		closePort();
		MineSpaceBasicDynamicListsActivity offline = Robolectric.buildActivity(MineSpaceBasicDynamicListsActivity.class,
				new Intent().putExtra("uid", "261")).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_minespacebasicdynamiclist_nodatetv)));
	}

	// paging, and rows of the second page still open their author's details
	@Test
	public void anotherUsersDynamicsPageAndOpenWithTheirAuthor() throws Exception {
		MineSpaceBasicDynamicListsActivity list = Robolectric.buildActivity(MineSpaceBasicDynamicListsActivity.class,
				new Intent().putExtra("uid", "261")).setup().get();
		// Another user's list hides the release button.
		assertEquals(View.GONE, list.findViewById(R.id.activity_minespacebasicdynamiclist_release).getVisibility());
		ExpandableListView lv = loaded(list);
		// The first page brings five dynamics and one scroll brings the sixth, so 5 plus 1 makes
		// the 6 counted below.
		assertEquals(5, lv.getExpandableListAdapter().getGroupCount());
		assertEquals("新的一周，新的开始，实习第一天报到。",
				text(lv.getExpandableListAdapter().getGroupView(0, true, null, lv), R.id.dynamiclist_fatherlistview_titletv));

		assertEquals("成功加载1条新动态", toastAfterScroll(lv));
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		assertEquals(6, a.getGroupCount());
		View oldest = a.getGroupView(5, true, null, lv);
		assertEquals("用Vue重写了实验室的官网，加载速度快了一倍。", text(oldest, R.id.dynamiclist_fatherlistview_titletv));
		// The bottom counter of a second-page row opens the details screen for others. It passes
		// both the dynamic id, 4, and the author uid, 261, from the list's intent.
		oldest.findViewById(R.id.dynamiclist_fatherlistview_bottomtv).performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(MineSpaceBasicDynamicDetailssActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("4", details.getStringExtra("did"));
		assertEquals("261", details.getStringExtra("uid"));

		// A further scroll finds nothing and leaves the count at 6.
		assertEquals("暂时没有新动态了", toastAfterScroll(lv));
		assertEquals(6, lv.getExpandableListAdapter().getGroupCount());
	}

	// a next page that failed to load is asked for again on the next scroll
	@Test
	public void aFailedPageLoadsOnTheNextScroll() throws Exception {
		MineSpaceBasicDynamicListsActivity list = Robolectric.buildActivity(MineSpaceBasicDynamicListsActivity.class,
				new Intent().putExtra("uid", "261")).setup().get();
		ExpandableListView lv = loaded(list);
		closePort();
		// With the port closed, the scroll shows the failure toast and adds no group.
		assertEquals(StringUtils.getFailureString(), toastAfterScroll(lv));
		// Restoring the URL mid-test lets the next scroll ask again for the page that failed,
		// which brings the sixth group.
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("成功加载1条新动态", toastAfterScroll(lv));
		assertEquals(6, lv.getExpandableListAdapter().getGroupCount());
	}

	// an own dynamic
	@Test
	public void replyToMyDynamicAndToAReply() throws Exception {
		login("k13700000260");
		MineSpaceBasicDynamicDetailsActivity details = details(MineSpaceBasicDynamicDetailsActivity.class, "1", null);
		assertEquals("林知夏", text(details, R.id.activity_minespacebasicdynamicdetails_host_rentv));
		assertEquals("今天第一次独立完成了一个Spring Boot项目，记录一下！", text(details, R.id.activity_minespacebasicdynamicdetails_host_titletv));
		assertEquals("暂无评论", text(details, R.id.activity_minespacebasicdynamicdetails_nodatetv));
		assertEquals("评论", text(details, R.id.activity_minespacebasicdynamicdetails_host_bottomtv));
		View send = details.findViewById(R.id.activity_minespacebasicdynamicdetails_seedbtn);
		// Input of spaces and a newline is rejected the same way as empty input.
		type(details, " \n ");
		assertEquals("输入评论不可为空", toastAfter(send));

		type(details, "终于跑通了");
		assertEquals("提交成功", toastAfter(send));
		// Once the reply is stored, the host counter changes from the 评论 label to the reply count,
		// here 1.
		Backend.until(() -> "1".equals(text(details, R.id.activity_minespacebasicdynamicdetails_host_bottomtv)));
		assertTrue(MineSpaceBasicDynamicDetailsActivity.issuccess);
		assertEquals("", ((EditText) details.findViewById(R.id.activity_minespacebasicdynamicdetails_seedet)).getText().toString());

		ListView replies = details.findViewById(R.id.activity_minespacebasicdynamicdetails_listview);
		// Tapping reply 0 makes it the target. The prompt view shows that reply's author, and the
		// next reply is stored as an answer to them.
		replies.performItemClick(null, 0, 0);
		assertEquals("林知夏", text(details, R.id.activity_minespacebasicdynamicdetails_showtv));
		type(details, "补充一下：用的是2.7版本");
		assertEquals("提交成功", toastAfter(send));
		Backend.until(() -> "2".equals(text(details, R.id.activity_minespacebasicdynamicdetails_host_bottomtv)));
		View second = replies.getAdapter().getView(1, null, replies);
		assertEquals("回复林知夏：", text(second, R.id.dynamicdetailsreply_listview_typetv));
		assertEquals("补充一下：用的是2.7版本", text(second, R.id.dynamicdetailsreply_listview_contenttv));
		// After the answer is sent, the prompt view is hidden again.
		assertEquals(View.GONE, details.findViewById(R.id.activity_minespacebasicdynamicdetails_showtv).getVisibility());

		closePort();
		type(details, "再来一条");
		// With the port closed, the reply fails and the input bar stays visible.
		assertEquals(StringUtils.getFailureString(), toastAfter(send));
		assertEquals(View.VISIBLE, details.findViewById(R.id.activity_minespacebasicdynamicdetails_bottomlayout).getVisibility());
	}

	// a dynamic with pictures
	@Test
	public void detailsShowThePicturesFullSize() throws Exception {
		login("k13700000260");
		MineSpaceBasicDynamicDetailsActivity details = details(MineSpaceBasicDynamicDetailsActivity.class, "2", null);
		assertEquals(View.VISIBLE, details.findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv2).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv3).getVisibility());
		details.findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv1).performClick();
		Intent big = shadowOf(details).getNextStartedActivity();
		assertEquals(PositionCompanyBigImageActivity.class.getName(), big.getComponent().getClassName());
		// The first picture url equals the current base URL followed by the stored path, so it is
		// read while the URL is still the real one.
		assertEquals(Bridge_URL.BASE_URL + "xiaoqiqiao/dyna/s2_1.jpg", big.getStringArrayListExtra("list").get(0));
		assertEquals(0, big.getIntExtra("position", -1));

		MineSpaceBasicDynamicDetailsActivity missing = details(MineSpaceBasicDynamicDetailsActivity.class, "999", null);
		// An unknown id, 999, still gets past the content wait in details, and the empty-state
		// view then shows the error string.
		assertEquals(StringUtils.getErrorString(), text(missing, R.id.activity_minespacebasicdynamicdetails_nodatetv));
	}

	// someone else's dynamic
	@Test
	public void replyToAnotherUsersDynamicNeedsALogin() throws Exception {
		MineSpaceBasicDynamicDetailssActivity details = details(MineSpaceBasicDynamicDetailssActivity.class, "8", "261");
		assertEquals("周明轩", text(details, R.id.activity_minespacebasicdynamicdetails_host_rentv));
		ListView replies = details.findViewById(R.id.activity_minespacebasicdynamicdetails_listview);
		assertEquals("林知夏", text(replies.getAdapter().getView(0, null, replies), R.id.dynamicdetailsreply_listview_rentv));
		View send = details.findViewById(R.id.activity_minespacebasicdynamicdetails_seedbtn);
		type(details, "恭喜！");
		// While logged out, sending starts the login screen instead of a request.
		send.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// After logging in as another account, the same send button submits the reply. It becomes
		// the second row, showing that account's name.
		login("k13700000262");
		assertEquals("提交成功", toastAfter(send));
		Backend.until(() -> "2".equals(text(details, R.id.activity_minespacebasicdynamicdetails_host_bottomtv)));
		assertEquals("陈雨桐", text(replies.getAdapter().getView(1, null, replies), R.id.dynamicdetailsreply_listview_rentv));
	}

	private static void login(String key) {
		// Both calls are needed, because the login flag and the session key are separate static
		// settings on BridgeApplication.
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(key);
	}

	private static <T extends Activity> T details(Class<T> screen, String did, String uid) throws Exception {
		// The owner's details screen is only given did, so uid goes in as a null extra there.
		T details = Robolectric.buildActivity(screen, new Intent().putExtra("did", did).putExtra("uid", uid)).setup().get();
		// Waits on the content layout, which the did 1 test shows is visible even before that
		// dynamic has any reply.
		Backend.until(() -> details.findViewById(R.id.activity_minespacebasicdynamicdetails_havelayout).getVisibility() == View.VISIBLE);
		return details;
	}

	private static ExpandableListView loaded(Activity list) throws Exception {
		ExpandableListView lv = list.findViewById(R.id.activity_minespacebasicdynamiclist_listview);
		Backend.until(() -> lv.getVisibility() == View.VISIBLE);
		return lv;
	}

	/** Lays the whole list out, so its last row is in sight, and lets the scrolling come to rest. */
	private static String toastAfterScroll(AbsListView lv) throws Exception {
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		// Reset after layout and before the callback, so only the toast from this scroll ends the
		// wait.
		ShadowToast.reset();
		// Calls the listener registered on the list directly with the idle state. The toasts the
		// tests read show whether a further page was loaded, none was left, or the request failed.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private void closePort() throws Exception {
		// Binds a free port and closes it on leaving the block, so BASE_URL names a port where no
		// server listens. Requests then fail until the test or tearDown restores the URL.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
	}

	private static void type(Activity details, String text) {
		((EditText) details.findViewById(R.id.activity_minespacebasicdynamicdetails_seedet)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
