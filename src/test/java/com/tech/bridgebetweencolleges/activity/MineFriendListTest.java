/*
 * Exercises the two lists of MineFriendListActivity, followers and followed users, against the
 * Backend data under Robolectric. Each test sets a session key and builds the activity; the first
 * test reaches it by tapping through MineSpaceActivity and starting the recorded intent. It then
 * waits for a list to be shown and reads rows from the adapter wrapped under the list header.
 * Follow, unfollow and tab switches are checked through the toast each one raises, read with
 * toastAfter, and then by reading rows again from the same adapter. The base URL is saved per
 * instance and restored in tearDown, because the offline case points it at a closed port.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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

/** Followers and followed users (MineFriendListActivity with FocusMeAdapter and MeFocusAdapter). */
@RunWith(RobolectricTestRunner.class)
public class MineFriendListTest {

	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		Backend.start();
		BridgeApplication.setLoginState(true);
		// Clearing the key here means each test must set its own session before it builds the
		// activity.
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void followersAndFollowedWithTheirMarksAndLinks() throws Exception {
		BridgeApplication.setKey("k13700000260");
		MineSpaceActivity space = Robolectric.buildActivity(MineSpaceActivity.class).setup().get();
		// The friend list is reached from the space screen, so it runs with the intent that
		// MineSpaceActivity actually starts.
		space.findViewById(R.id.activity_minespace_hostrightlayout).performClick();
		MineFriendListActivity friends = Robolectric.buildActivity(MineFriendListActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		ListAdapter me = loaded(friends, R.id.activity_minefriendlist_focusmelistview);
		assertEquals(2, me.getCount());
		View one = me.getView(0, null, null);
		assertEquals("陈雨桐", text(one, R.id.focusme_listviewitem_titletv));
		assertEquals("设计让生活更美好", text(one, R.id.focusme_listviewitem_contexttv));
		// The two followers carry different marks, focus_bg2 and focus_bg3, so a change in either
		// row's relation shows up as a different drawable id.
		assertEquals(R.drawable.focus_bg2, mark(one, R.id.focusme_listviewitem_markiv));
		assertEquals(R.drawable.focus_bg3, mark(me.getView(1, null, null), R.id.focusme_listviewitem_markiv));

		// The avatar and the message button of the same row both carry the follower's id, 262,
		// into the screens they start. The chat intent also gets the name.
		one.findViewById(R.id.focusme_listviewitem_iv).performClick();
		Intent other = shadowOf(friends).getNextStartedActivity();
		assertEquals(MineSpacesActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("262", other.getStringExtra("uid"));
		one.findViewById(R.id.focusme_listviewitem_sendmsglayout).performClick();
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(MessageChatFocusActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("262", chat.getStringExtra("id"));
		assertEquals("陈雨桐", chat.getStringExtra("name"));

		// Switching tabs hides the followers layout and raises its own toast, which toastAfter
		// returns.
		assertEquals("已切换到我关注的列表", toastAfter(friends.findViewById(R.id.activity_minefriendlist_mefocustv)));
		ListAdapter mine = loaded(friends, R.id.activity_minefriendlist_mefocuslistview);
		assertEquals(View.GONE, friends.findViewById(R.id.activity_minefriendlist_focusmelayout).getVisibility());
		assertEquals(2, mine.getCount());
		assertEquals("王一帆", text(mine.getView(0, null, null), R.id.mefocus_listviewitem_titletv));
		assertEquals(R.drawable.focus_bg1, mark(mine.getView(0, null, null), R.id.mefocus_listviewitem_markiv));
		assertEquals(R.drawable.focus_bg3, mark(mine.getView(1, null, null), R.id.mefocus_listviewitem_markiv));
		assertEquals("已切换到关注我的列表", toastAfter(friends.findViewById(R.id.activity_minefriendlist_focusmetv)));
	}

	@Test
	public void followingBackMarksTheFollowerMutual() throws Exception {
		BridgeApplication.setKey("k13700000265");
		MineFriendListActivity friends = Robolectric.buildActivity(MineFriendListActivity.class).setup().get();
		ListAdapter me = loaded(friends, R.id.activity_minefriendlist_focusmelistview);
		View row = me.getView(0, null, null);
		assertEquals("郑浩然", text(row, R.id.focusme_listviewitem_titletv));
		// After the toast the row is created again with getView, so the new mark comes from the
		// adapter's updated data and not from the view that was tapped.
		assertEquals("关注成功", toastAfter(row.findViewById(R.id.focusme_listviewitem_addiv)));
		assertEquals(R.drawable.focus_bg3, mark(me.getView(0, null, null), R.id.focusme_listviewitem_markiv));
		// the followed user's list shows it mutual too
		BridgeApplication.setKey("k13700000267");
		MineFriendListActivity theirs = Robolectric.buildActivity(MineFriendListActivity.class).setup().get();
		theirs.findViewById(R.id.activity_minefriendlist_mefocustv).performClick();
		ListAdapter followed = loaded(theirs, R.id.activity_minefriendlist_mefocuslistview);
		assertEquals("刘思远", text(followed.getView(0, null, null), R.id.mefocus_listviewitem_titletv));
		assertEquals(R.drawable.focus_bg3, mark(followed.getView(0, null, null), R.id.mefocus_listviewitem_markiv));
	}

	@Test
	public void unfollowingRemovesTheRow() throws Exception {
		BridgeApplication.setKey("k13700000266");
		MineFriendListActivity friends = Robolectric.buildActivity(MineFriendListActivity.class).setup().get();
		friends.findViewById(R.id.activity_minefriendlist_mefocustv).performClick();
		ListAdapter mine = loaded(friends, R.id.activity_minefriendlist_mefocuslistview);
		assertEquals(2, mine.getCount());
		View row = mine.getView(0, null, null);
		assertEquals("郑浩然", text(row, R.id.mefocus_listviewitem_titletv));
		// The same adapter instance is counted again, so the row must be dropped from its data in
		// place. Its 2 rows become 1, and the second one, 周明轩, moves to position 0.
		assertEquals("已取消关注", toastAfter(row.findViewById(R.id.mefocus_listviewitem_addiv)));
		assertEquals(1, mine.getCount());
		assertEquals("周明轩", text(mine.getView(0, null, null), R.id.mefocus_listviewitem_titletv));
	}

	@Test
	public void emptyListsAndNoNetwork() throws Exception {
		BridgeApplication.setKey("k13700000264");
		MineFriendListActivity friends = Robolectric.buildActivity(MineFriendListActivity.class).setup().get();
		// Each tab has its own empty-state text view. The followed one fills only after its tab is
		// tapped.
		Backend.until(() -> "关注我的列表暂无空".equals(text(friends, R.id.activity_minefriendlist_focusmenodatetv)));
		friends.findViewById(R.id.activity_minefriendlist_mefocustv).performClick();
		Backend.until(() -> "我关注的列表暂无空".equals(text(friends, R.id.activity_minefriendlist_mefocusnodatetv)));

		// Binding port 0 takes a free local port, and closing it at once leaves the URL aimed at a
		// port with no listener, so the next request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		// Tapping the followers tab sends a new request, which is why the failure text lands in
		// the followers empty-state view.
		friends.findViewById(R.id.activity_minefriendlist_focusmetv).performClick();
		Backend.until(() -> StringUtils.getFailureString().equals(text(friends, R.id.activity_minefriendlist_focusmenodatetv)));
	}

	/** The rows (without the list's pull header) once the list is shown. */
	private static ListAdapter loaded(Activity friends, int list) throws Exception {
		ListView lv = friends.findViewById(list);
		Backend.until(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null);
		// The cast throws ClassCastException if the list was given a plain adapter without the
		// header wrapper.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int mark(View row, int id) {
		// Gives the resource id the background drawable was created from, so marks compare with
		// R.drawable constants.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toastAfter(View button) throws Exception {
		// Reset first, so a toast left over from an earlier step cannot satisfy the wait and be
		// returned in place of the one this click raises.
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
