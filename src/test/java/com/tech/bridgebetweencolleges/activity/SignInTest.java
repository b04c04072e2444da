/*
 * Tests SignInActivity against the shared test backend as member k13700000281: growth points, the
 * once-a-day sign-in, the links to IndividualStarsActivity and the failure paths. Because signing
 * in writes to the star_growth and star_points tables, setUp snapshots both through keep and
 * tearDown restores them along with the base URL, so one test's writes and URL change do not reach
 * the next. open builds the screen and waits until its main layout is visible before views are
 * read.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import backend.BackendServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Backend handle whose tables are counted by signs and restored by keep.
	 */
	private final BackendServer backend = Backend.start();
	/**
	 * Captured when the test instance is built; tearDown puts it back because a test points the
	 * URL at port 1.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Restore steps run in list order; keep inserts at the front, so the table kept last is
	 * restored first.
	 */
	private final List<Runnable> undo = new ArrayList<Runnable>();
	private SignInActivity signIn;

	@Before
	public void setUp() {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000281");
		keep("star_growth");
		keep("star_points");
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
		for (Runnable r : undo) {
			r.run();
		}
	}

	@Test
	public void signingInOnceADayAddsGrowthPointsAndARecord() throws Exception {
		open();
		assertEquals("2", text(R.id.activity_signin_resulttv)); // one point for each of the member's posts
		assertEquals(2, ((ProgressBar) signIn.findViewById(R.id.activity_signin_growth_progress)).getProgress());
		assertEquals("你还没签过到", text(R.id.activity_signin_timetv));
		assertEquals("马上签到", text(R.id.activity_signin_signtv));
		assertEquals(2, records().getAdapter().getCount());

		// toastAfter here is CommunicationSquareListTest's variant, which takes the click as a
		// step.
		assertEquals("签到成功，成长+1，积分+5", toastAfter(() -> signIn.findViewById(R.id.activity_signin_signtv).performClick()));
		// The growth count is refreshed asynchronously after the sign-in, so the test waits for it
		// to reach 3.
		Backend.until(() -> "3".equals(text(R.id.activity_signin_resulttv)));
		assertEquals("今日已签到", text(R.id.activity_signin_signtv));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The last-sign-in time starts with today's date in yyyy-MM-dd form.
		assertTrue(text(R.id.activity_signin_timetv).startsWith("上次签到 " + today));
		ListView records = records();
		assertEquals(3, records.getAdapter().getCount());
		String newest = ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.signin_listviewitem_titletv))
				.getText().toString();
		// The newest record comes first, starting with today's date and ending with the daily
		// sign-in entry.
		assertTrue(newest, newest.startsWith(today) && newest.endsWith("每日签到 成长+1"));

		assertEquals("今日已签到，明天再来吧", toastAfter(() -> signIn.findViewById(R.id.activity_signin_signtv).performClick()));
		// The second tap was refused, so exactly one sign row exists for the member.
		assertEquals(1, signs("281"));

		// A freshly built screen also shows today's sign-in, so the state comes from the backend
		// and not from the old screen.
		open(); // the day's sign-in is remembered
		assertEquals("今日已签到", text(R.id.activity_signin_signtv));
	}

	@Test
	public void linksOpenTheStarPointsAndInviteScreens() throws Exception {
		String[] types = { "个人星级", "我的积分", "邀请好友" };
		int[] ids = { R.id.activity_signin_individualstarstv, R.id.activity_signin_mypointstv, R.id.activity_signin_invitefriendstv };
		for (int i = 0; i < ids.length; i++) {
			// open runs on each pass because every link finishes the sign-in screen.
			open();
			signIn.findViewById(ids[i]).performClick();
			Intent next = shadowOf(signIn).getNextStartedActivity();
			assertNotNull(next);
			assertEquals(IndividualStarsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
			assertTrue(signIn.isFinishing());
		}
	}

	@Test
	public void memberWithoutGrowthErrorReplyAndNetworkFailure() throws Exception {
		// Member 285 has no growth records, so both placeholders are shown.
		BridgeApplication.setKey("k13700000285");
		open();
		assertEquals("暂无成长点", text(R.id.activity_signin_resulttv));
		assertEquals("成长记录暂无", text(R.id.activity_signin_nodatetv));

		BridgeApplication.setKey("kGone"); // a session the server no longer knows
		open();
		assertEquals(StringUtils.getErrorString(), text(R.id.activity_signin_nodatetv));
		assertEquals("请先登录", toastAfter(() -> signIn.findViewById(R.id.activity_signin_signtv).performClick()));

		BridgeApplication.setKey("k13700000285");
		// Port 1 serves as an unreachable address; the tap fails with the failure string and no
		// sign row is added for 285.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		assertEquals(StringUtils.getFailureString(), toastAfter(() -> signIn.findViewById(R.id.activity_signin_signtv).performClick()));
		assertEquals(0, signs("285"));
		// Built directly instead of through open, because on failure the main layout stays hidden
		// and open's condition would never hold.
		signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(R.id.activity_signin_nodatetvsss)));
		assertEquals(View.GONE, signIn.findViewById(R.id.activity_signin_layout).getVisibility());
	}

	private void open() throws Exception {
		signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Backend.until(() -> signIn.findViewById(R.id.activity_signin_layout).getVisibility() == View.VISIBLE);
	}

	private ListView records() {
		ListView lv = (ListView) signIn.findViewById(R.id.activity_signin_listview);
		assertEquals(View.VISIBLE, lv.getVisibility());
		return lv;
	}

	private int signs(String member) {
		int n = 0;
		// Counts the member's rows of kind "sign" in star_growth.
		for (Map<String, String> g : backend.table("star_growth")) {
			n += member.equals(g.get("member_id")) && "sign".equals(g.get("kind")) ? 1 : 0;
		}
		return n;
	}

	private String text(int id) {
		return ((TextView) signIn.findViewById(id)).getText().toString();
	}

	/** The table is put back as it was after the test. */
	private void keep(String table) {
		// A copy of the rows is taken now; the restore clears the live table and refills it from
		// the copy, so the backend keeps the same list object.
		List<Map<String, String>> before = new ArrayList<Map<String, String>>(backend.table(table));
		undo.add(0, () -> {
			backend.table(table).clear();
			backend.table(table).addAll(before);
		});
	}
}
