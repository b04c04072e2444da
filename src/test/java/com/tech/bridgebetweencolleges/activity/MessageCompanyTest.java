/*
 * Checks MessageCompanyActivity both when reached from the message centre and when opened on its
 * own, using the Positions helpers for login, going offline, waiting on text and reading list
 * rows. The first test follows the company entry in MessageListActivity and builds the company
 * screen from the intent it started. The second covers an empty list, a rejected key and no
 * network, each shown in the same empty-text view.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Positions.column;
import static com.tech.bridgebetweencolleges.activity.Positions.count;
import static com.tech.bridgebetweencolleges.activity.Positions.next;
import static com.tech.bridgebetweencolleges.activity.Positions.rowText;
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageCompanyTest {

	/**
	 * A fresh one is made before each test and restored after it, even when the test fails.
	 */
	private Positions state;
	private MessageCompanyActivity messages;

	@Before
	public void setUp() {
		state = new Positions();
	}

	@After
	public void tearDown() throws Exception {
		state.restore();
	}

	@Test
	public void companyMessagesFromTheMessageCentreOldestFirst() throws Exception {
		Positions.login(220);
		MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		centre.findViewById(R.id.activity_messagelist_companylayout).performClick();
		Intent i = next(centre, MessageCompanyActivity.class);
		messages = Robolectric.buildActivity(MessageCompanyActivity.class, i).setup().get();
		AdapterView<?> list = (AdapterView<?>) messages.findViewById(R.id.activity_messagecompany_listview);
		// Both row count and visibility are awaited, so rows are read only once the list is shown.
		Backend.until(() -> count(list) == 2 && list.getVisibility() == View.VISIBLE);
		assertEquals("简历已查看\n上海青禾文化传播有限公司\n您投递的平面设计师简历已被查看。",
				rowText(list, 0, R.id.activity_messagecompany_listviewitem_listviewitem_contexttv));
		// Times come in ascending order, so older messages are listed first.
		assertEquals(Arrays.asList("2016-05-20 18:30", "2016-05-21 09:00"),
				column(list, R.id.activity_messagecompany_listviewitem_listviewitem_timetv));
	}

	@Test
	public void noMessagesAnExpiredSessionOrNoNetwork() throws Exception {
		Positions.login(222);
		open();
		untilText(messages.findViewById(R.id.activity_messagecompany_nodatetv), "公司消息详情为空");

		// A key the backend doesn't accept gives the error text, not the failure text used for no
		// network.
		BridgeApplication.setKey("kExpired");
		open();
		untilText(messages.findViewById(R.id.activity_messagecompany_nodatetv), StringUtils.getErrorString());

		Positions.login(220);
		Positions.offline();
		// Reset so the toast checked below comes only from this open.
		ShadowToast.reset();
		open();
		untilText(messages.findViewById(R.id.activity_messagecompany_nodatetv), StringUtils.getFailureString());
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
	}

	private void open() {
		messages = Robolectric.buildActivity(MessageCompanyActivity.class).setup().get();
	}
}
