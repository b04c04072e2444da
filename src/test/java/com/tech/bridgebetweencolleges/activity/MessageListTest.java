/*
 * Covers MessageListActivity and MessageSystemActivity against the local backend: which
 * conversations and system messages each member sees and in what order, what clicks start, and
 * what each screen shows for a bad key or no network. The centre test keeps its ActivityController
 * so it can pause and resume the same screen after sending from the chat it opened, then check
 * that the list reloads. Network failure comes from pointing the static Bridge_URL.BASE_URL at a
 * closed local port; tearDown puts the saved value back.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

/** The message centre (MessageListActivity) and the system messages (MessageSystemActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	/**
	 * Saved so tearDown can undo the redirect to a closed port.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		Backend.start();
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	// my conversations, newest first, with members I don't follow too; reloaded on resume
	@Test
	public void messageCentreListsMyConversationsAndLeadsToSystemAndCompanyMessages() throws Exception {
		BridgeApplication.setKey("k13700000260");
		// The controller is kept, not just the activity, for the pause and resume later in this
		// test.
		ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class).setup();
		MessageListActivity centre = controller.get();
		ListView lv = centre.findViewById(R.id.activity_messagelist_listview);
		Backend.until(() -> lv.getVisibility() == View.VISIBLE);
		// Two conversations, the most recent one at index 0.
		assertEquals(2, lv.getAdapter().getCount());
		// 陈雨桐 follows me and wrote to me; I don't follow her
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("陈雨桐", text(first, R.id.messagelist_listviewitem_nametv));
		// Each row joins the last message's time and text with two spaces.
		assertEquals("2024-05-21 19:00  你好，看到你的动态，想请教一下春招的准备。",
				text(first, R.id.messagelist_listviewitem_contexttv));
		assertEquals("2024-05-20 10:11  二面过了，等终面通知。",
				text(lv.getAdapter().getView(1, null, lv), R.id.messagelist_listviewitem_contexttv));

		// Clicking row 0 must open MessageChatActivity with that member's id and name as extras.
		lv.performItemClick(null, 0, 0);
		Intent talk = shadowOf(centre).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("262", talk.getStringExtra("id"));
		assertEquals("陈雨桐", talk.getStringExtra("name"));
		MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, talk).setup().get();
		((EditText) chat.findViewById(R.id.activity_messagechat_seedet)).setText("我整理一份资料发你");
		chat.findViewById(R.id.activity_messagechat_seedbtn).performClick();
		// Lets the send finish first, so the reload below can include the new message.
		Backend.settle();
		// Resuming the same screen reloads the list, so the new message becomes the content of row
		// 0.
		controller.pause().resume();
		Backend.until(() -> text(lv.getAdapter().getView(0, null, lv), R.id.messagelist_listviewitem_contexttv)
				.endsWith("  我整理一份资料发你"));

		centre.findViewById(R.id.activity_messagelist_systemlayout).performClick();
		// getNextStartedActivity consumes each intent, so every click is checked against the start
		// it caused.
		assertEquals(MessageSystemActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		centre.findViewById(R.id.activity_messagelist_companylayout).performClick();
		assertEquals(MessageCompanyActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		// A member with no conversations gets the empty-list text.
		BridgeApplication.setKey("k13700000264");
		MessageListActivity empty = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		Backend.until(() -> "私信联系人暂无".equals(text(empty, R.id.activity_messagelist_nodatetv)));
	}

	@Test
	public void systemMessagesOldestFirstWithTheUsersOwn() throws Exception {
		BridgeApplication.setKey("k13700000260");
		ListAdapter rows = systemMessages();
		// Three system messages for this member, oldest at index 0.
		assertEquals(3, rows.getCount());
		View first = rows.getView(0, null, null);
		assertEquals("2024-05-01 08:00", text(first, R.id.activity_messagesystem_listviewitem_listviewitem_listviewitem_timetv));
		assertEquals("系统消息\n示例平台\n欢迎加入校企桥，完善个人资料可获得更多企业关注。",
				text(first, R.id.activity_messagesystem_listviewitem_listviewitem_listviewitem_contexttv));
		assertEquals("系统消息\n示例平台\n您的简历已被3家企业查看，快去看看吧。",
				text(rows.getView(1, null, null), R.id.activity_messagesystem_listviewitem_listviewitem_listviewitem_contexttv));

		BridgeApplication.setKey("k13700000264");
		// This member sees a different count, so the list depends on who is logged in.
		assertEquals(2, systemMessages().getCount());
	}

	@Test
	public void systemMessagesNeedAValidKeyAndTheNetwork() throws Exception {
		BridgeApplication.setKey("stale-key");
		MessageSystemActivity stale = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		// A key the backend doesn't accept gives the error text in the empty-text view.
		Backend.until(() -> StringUtils.getErrorString().equals(text(stale, R.id.activity_messagesystem_nodatetv)));

		BridgeApplication.setKey("k13700000260");
		// Port 0 picks a free port; closing the socket leaves an address that refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		MessageSystemActivity offline = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_messagesystem_nodatetv)));
		// The message centre shows the same failure text in its own empty-text view.
		MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(centre, R.id.activity_messagelist_nodatetv)));
	}

	private static ListAdapter systemMessages() throws Exception {
		MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		ListView lv = system.findViewById(R.id.activity_messagesystem_listview);
		Backend.until(() -> lv.getVisibility() == View.VISIBLE);
		// Returns only the message rows, without whatever the wrapper adds around them.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
