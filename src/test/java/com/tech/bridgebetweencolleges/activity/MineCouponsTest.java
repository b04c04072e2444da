/*
 * Drives MineCouponsActivity under Robolectric against the Backend data and checks what its coupon
 * list and status tabs show. Each test builds the activity and waits with Backend.until for the
 * list or the empty-state text to appear. It then reads row views straight from the adapter that
 * rows gives for the list. setUp logs in with a session key whose account shows four coupons. The
 * second test swaps keys and the base URL before each fresh build, and tearDown restores
 * Bridge_URL.BASE_URL because it is a shared static.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineCouponsTest {

	/**
	 * Captured when JUnit creates the test instance, before any test body changes the static URL,
	 * so tearDown can restore it after a test has rewritten it.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Holds the activity built last, so the final visibility check in the second test reads the
	 * screen that the last message call built.
	 */
	private MineCouponsActivity coupons;

	@Before
	public void setUp() {
		Backend.start();
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000284");
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void couponsAreListedByStatusWithTheirStamps() throws Exception {
		coupons = Robolectric.buildActivity(MineCouponsActivity.class).setup().get();
		ListView list = listed();
		// Four rows on the all tab. The tab checks below split them into 2 unused, 1 used and 1
		// expired, which add back up to 4.
		assertEquals(4, rows(list).getCount());
		// Row 0 is an open coupon: its stamp view is hidden and the row uses alipreferential_bg4.
		// Rows 1 and 2 switch to the minecoupons_bg1/bg2 and minecoupons_bg3 drawables.
		View open = rows(list).getView(0, null, list);
		assertEquals("满100优惠", text(open, R.id.alipreferential_listviewitemss_toapricetv));
		assertEquals("10元", text(open, R.id.alipreferential_listviewitemss_pricetv));
		assertEquals("全部课程可用", text(open, R.id.alipreferential_listviewitemss_typetv));
		assertEquals("2024-05-01", text(open, R.id.alipreferential_listviewitemss_starttimetv));
		assertEquals(" 至 2030-12-31", text(open, R.id.alipreferential_listviewitemss_endtimetv));
		assertEquals(View.GONE, open.findViewById(R.id.alipreferential_listviewitemss_typeiv).getVisibility());
		assertEquals(R.drawable.alipreferential_bg4, background(open, R.id.alipreferential_listviewitemss_layout));
		View used = rows(list).getView(1, null, list);
		assertEquals(R.drawable.minecoupons_bg1, background(used, R.id.alipreferential_listviewitemss_layout));
		assertEquals(R.drawable.minecoupons_bg2, background(used, R.id.alipreferential_listviewitemss_typeiv));
		View lapsed = rows(list).getView(2, null, list);
		assertEquals(View.VISIBLE, lapsed.findViewById(R.id.alipreferential_listviewitemss_typeiv).getVisibility());
		assertEquals(R.drawable.minecoupons_bg3, background(lapsed, R.id.alipreferential_listviewitemss_typeiv));

		// tab waits through listed after the click, so each count below is read only once the list
		// is shown again with an adapter.
		tab(R.id.activity_minecoupons_nousetv);
		assertEquals(2, rows(list).getCount());
		assertEquals("满150优惠", text(rows(list).getView(1, null, list), R.id.alipreferential_listviewitemss_toapricetv));
		tab(R.id.activity_minecoupons_haveusetv);
		assertEquals(1, rows(list).getCount());
		assertEquals("30元", text(rows(list).getView(0, null, list), R.id.alipreferential_listviewitemss_pricetv));
		tab(R.id.activity_minecoupons_overduetv);
		assertEquals(1, rows(list).getCount());
		assertEquals("5元", text(rows(list).getView(0, null, list), R.id.alipreferential_listviewitemss_pricetv));
		tab(R.id.activity_minecoupons_alltv);
		assertEquals(4, rows(list).getCount());
	}

	@Test
	public void noCouponsErrorReplyAndNetworkFailureShowTheirTexts() throws Exception {
		BridgeApplication.setKey("k13700000285");
		// Each message call builds a new activity, so the key set just before it decides which
		// account is loaded.
		assertEquals("此分类下优惠券暂无", message());
		BridgeApplication.setKey("kGone"); // a session the server no longer knows
		assertEquals(StringUtils.getErrorString(), message());
		BridgeApplication.setKey("k13700000284");
		// Points requests at port 1 on the loopback address, so the load fails and the activity
		// shows the failure text.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		assertEquals(StringUtils.getFailureString(), message());
		assertEquals(View.GONE, coupons.findViewById(R.id.activity_minecoupons_startiv).getVisibility());
	}

	private ListView listed() throws Exception {
		ListView list = (ListView) coupons.findViewById(R.id.activity_minecoupons_listview);
		// Both conditions are checked so that rows(list) is never called while the list still has
		// no adapter.
		Backend.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	private void tab(int id) throws Exception {
		coupons.findViewById(id).performClick();
		listed();
	}

	private String message() throws Exception {
		coupons = Robolectric.buildActivity(MineCouponsActivity.class).setup().get();
		TextView none = (TextView) coupons.findViewById(R.id.activity_minecoupons_nodatetv);
		// The same empty-state view carries the no-coupons text, the error reply and the failure
		// text, so this one wait serves all three cases.
		Backend.until(() -> none.getVisibility() == View.VISIBLE);
		return none.getText().toString();
	}

	private static int background(View row, int id) {
		// Returns the drawable resource id Robolectric recorded for the background, which lets
		// tests compare it with R.drawable constants.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
