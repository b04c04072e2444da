/*
 * Drives both chat screens against the local backend: loading the newest page, pulling down for
 * older rows, the load-more footer, sending, and how each screen reacts when a request fails.
 * Failures come from closePort, which points the static Bridge_URL.BASE_URL at a closed local
 * port; tearDown restores it, and tests that continue after a failure restore it themselves. Each
 * test sets the key of the member it chats as, and toastAfter ties every action to the toast it
 * produces.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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

/** Chatting with a friend (MessageChatFocusActivity) and private conversations (MessageChatActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageChatTest {

	/**
	 * Saved per instance so tearDown can undo closePort.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		Backend.start();
		BridgeApplication.setLoginState(true);
		// Cleared so each test must choose its member with setKey before opening a chat.
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void friendChatShowsTheLatestPageAndPagesBack() throws Exception {
		BridgeApplication.setKey("k13700000260");
		MessageChatFocusActivity chat = Robolectric.buildActivity(MessageChatFocusActivity.class, with("261", "周明轩")).setup().get();
		assertEquals("周明轩", text(chat, R.id.activity_messagefocuschat_nametv));
		ListView lv = chat.findViewById(R.id.activity_messagefocuschat_listview);
		// Counts come from the wrapped adapter, so the pull header and load footer are not
		// included.
		ListAdapter rows = loaded(lv);
		// The first page holds 10 rows, with the oldest at index 0 and the newest at index 9.
		assertEquals(10, rows.getCount());
		assertEquals("早上九点，老地方见。", row(rows, 0));
		assertEquals("二面过了，等终面通知。", row(rows, 9));
		assertEquals("2024-05-20 10:11", text(rows.getView(9, null, null), R.id.activity_friendchat_listview_item_timetv));

		// Pulling loads 2 older rows above the others, so the count goes from 10 to 12 and index 0
		// changes; the footer then finds nothing more and the count stays 12.
		assertEquals("成功为您刷新2条聊天数据！", toastAfter(() -> pull(lv)));
		assertEquals(12, rows.getCount());
		assertEquals("在吗？周末一起去图书馆？", row(rows, 0));
		assertEquals("没有新数据被加载出来哦！", toastAfter(() -> footer(lv).performClick()));
		assertEquals(12, rows.getCount());
	}

	@Test
	public void aFailedRefreshIsRetriedOnTheSamePage() throws Exception {
		BridgeApplication.setKey("k13700000260");
		MessageChatFocusActivity chat = Robolectric.buildActivity(MessageChatFocusActivity.class, with("261", "周明轩")).setup().get();
		ListView lv = chat.findViewById(R.id.activity_messagefocuschat_listview);
		ListAdapter rows = loaded(lv);
		assertEquals(10, rows.getCount());
		closePort();
		// The retry after the failed pull still brings the same 2 rows, so a failure must not move
		// on to the following page.
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> pull(lv)));
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("成功为您刷新2条聊天数据！", toastAfter(() -> pull(lv)));
		assertEquals(12, rows.getCount());
	}

	@Test
	public void aFailedLoadMoreIsRetriedOnTheSamePage() throws Exception {
		BridgeApplication.setKey("k13700000260");
		MessageChatActivity talk = Robolectric.buildActivity(MessageChatActivity.class, with("261", "周明轩")).setup().get();
		ListView lv = talk.findViewById(R.id.activity_messagechat_listview);
		ListAdapter rows = loaded(lv);
		assertEquals(10, rows.getCount());
		closePort();
		// Same rule for load more on MessageChatActivity: after one failure the retry still yields
		// the 2 rows.
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> footer(lv).performClick()));
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("成功为您加载2条聊天数据！", toastAfter(() -> footer(lv).performClick()));
		assertEquals(12, rows.getCount());
	}

	// sending, and the input bar comes back after a failed send
	@Test
	public void messageToAFriendIsSentAndShown() throws Exception {
		BridgeApplication.setKey("k13700000265");
		MessageChatFocusActivity chat = Robolectric.buildActivity(MessageChatFocusActivity.class, with("266", "孙佳怡")).setup().get();
		// This pair has no messages yet, so the empty text shows before any send.
		Backend.until(() -> "聊天数据为空".equals(text(chat, R.id.activity_messagefocuschat_nodatetv)));
		View send = chat.findViewById(R.id.activity_messagefocuschat_seedbtn);
		// A space and a newline alone count as empty input.
		type(chat, R.id.activity_messagefocuschat_seedet, " \n");
		assertEquals("输入内容不可为空", toastAfter(send::performClick));

		type(chat, R.id.activity_messagefocuschat_seedet, "你好，周末有空吗？");
		assertEquals("提交成功", toastAfter(send::performClick));
		ListAdapter rows = loaded(chat.findViewById(R.id.activity_messagefocuschat_listview));
		assertEquals(1, rows.getCount());
		assertEquals("你好，周末有空吗？", row(rows, 0));
		// A successful send clears the input field and the list shows the sent row.
		assertEquals("", text(chat, R.id.activity_messagefocuschat_seedet));

		closePort();
		type(chat, R.id.activity_messagefocuschat_seedet, "在吗");
		assertEquals(StringUtils.getFailureString(), toastAfter(send::performClick));
		// The input bar stays visible after a failed send, so the message can be sent again.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.activity_messagefocuschatbottomlayout).getVisibility());
	}

	@Test
	public void chatWithAnUnknownUserShowsTheServerMessageWithoutInput() throws Exception {
		BridgeApplication.setKey("k13700000265");
		MessageChatFocusActivity chat = Robolectric.buildActivity(MessageChatFocusActivity.class, with("999", "")).setup().get();
		// For an unknown id the server's message goes into the empty-text view and the input bar
		// is hidden; offline, the failure text takes that place instead.
		Backend.until(() -> "该用户不存在".equals(text(chat, R.id.activity_messagefocuschat_nodatetv)));
		assertEquals(View.GONE, chat.findViewById(R.id.activity_messagefocuschatbottomlayout).getVisibility());

		closePort();
		MessageChatActivity offline = Robolectric.buildActivity(MessageChatActivity.class, with("260", "林知夏")).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_messagechat_nodatetv)));
	}

	// both sides see the conversation
	@Test
	public void privateConversationIsReadAndAnswered() throws Exception {
		BridgeApplication.setKey("k13700000262");
		MessageChatActivity talk = Robolectric.buildActivity(MessageChatActivity.class, with("260", "林知夏")).setup().get();
		assertEquals("林知夏", text(talk, R.id.activity_messagechat_nametv));
		ListView lv = talk.findViewById(R.id.activity_messagechat_listview);
		ListAdapter rows = loaded(lv);
		assertEquals(1, rows.getCount());
		assertEquals("你好，看到你的动态，想请教一下春招的准备。", row(rows, 0));
		assertEquals("没有新数据被加载出来哦！", toastAfter(() -> footer(lv).performClick()));

		View send = talk.findViewById(R.id.activity_messagechat_seedbtn);
		assertEquals("输入内容不可为空", toastAfter(send::performClick));
		type(talk, R.id.activity_messagechat_seedet, "有空的时候回我一下哈");
		assertEquals("提交成功", toastAfter(send::performClick));
		// The new row shows up only after the reload, so the count is awaited before reading it.
		Backend.until(() -> rows.getCount() == 2);
		assertEquals("有空的时候回我一下哈", row(rows, 1));

		closePort();
		type(talk, R.id.activity_messagechat_seedet, "在吗");
		assertEquals(StringUtils.getFailureString(), toastAfter(send::performClick));
		assertEquals(View.VISIBLE, talk.findViewById(R.id.activity_messagechatbottomlayout).getVisibility());

		Bridge_URL.BASE_URL = baseUrl;
		// Now as the other member with the network back: the sent row appears second and there are
		// only two rows, so the failed send added nothing.
		BridgeApplication.setKey("k13700000260");
		MessageChatActivity other = Robolectric.buildActivity(MessageChatActivity.class, with("262", "陈雨桐")).setup().get();
		ListAdapter theirs = loaded(other.findViewById(R.id.activity_messagechat_listview));
		assertEquals(2, theirs.getCount());
		assertEquals("有空的时候回我一下哈", row(theirs, 1));
	}

	/**
	 * Builds the extras both chat screens read: the other member's id and display name.
	 */
	private static Intent with(String id, String name) {
		return new Intent().putExtra("id", id).putExtra("name", name);
	}

	/** The chat rows (without the pull header and the load footer) once shown. */
	private static ListAdapter loaded(ListView lv) throws Exception {
		Backend.until(() -> lv.getVisibility() == View.VISIBLE);
		// The chat lists sit inside a HeaderViewListAdapter because of the pull header and load
		// footer; this cast fails if that changes.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String row(ListAdapter rows, int i) {
		return text(rows.getView(i, null, null), R.id.activity_friendchat_listview_item_contexttv);
	}

	private static View footer(ListView lv) {
		// The footer is the last position of the outer adapter, after all rows.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Drags the list down in small steps (it scrolls back to its top first), far enough to refresh, then lets go. */
	private static void pull(ListView lv) {
		// All events share one base time: moves from 10 to 200 ms after it, release at 300 ms.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// Twenty moves of 200 px each, from 200 to 4000.
		for (int y = 200; y <= 4000; y += 200) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + y / 20, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 4000, 0));
	}

	private void closePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes at the end of the try,
		// leaving a port with no listener, so connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String toastAfter(Runnable action) throws Exception {
		// Reset before the action so an older toast can't end the wait; the newest toast is
		// returned.
		ShadowToast.reset();
		action.run();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
