/*
 * Runs Robolectric tests of TodayHeadlineActivity and TodayHeadlineDetailsActivity against a
 * backend started through Backend.start. Each headline test builds the activity with open(type).
 * It then waits for the asynchronous load, either in list() or through Backend.until, before
 * checking the banner, the list rows, tab switching and the detail intents that next() takes. Any
 * test that changes the base URL or backend tables has that change reverted in tearDown. The
 * details test calls the WebViewClient callbacks by hand to check the loading image and the error
 * texts.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodayHeadlineTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets the BackendServer
	 * returned by its own Backend.start call.
	 */
	private final BackendServer backend = Backend.start();
	/**
	 * Holds the base URL from before any test runs, so tearDown can put it back after the failure
	 * test points it at an unreachable port.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Restore actions that tests register for backend changes; tearDown runs them in the order
	 * they were added.
	 */
	private final List<Runnable> undo = new ArrayList<Runnable>();
	/**
	 * Replaced by every open call; list(), next() and the findViewById checks always act on the
	 * most recent activity.
	 */
	private TodayHeadlineActivity headline;

	@Before
	public void setUp() {
		// Clears the application's login flag and key before each test, so no test depends on an
		// earlier test's login.
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		// Runs as an @After method, so the URL and table rows are restored even when an assertion
		// in the test failed.
		Bridge_URL.BASE_URL = baseUrl;
		for (Runnable r : undo) {
			r.run();
		}
	}

	@Test
	public void activitySquareShowsItsBannerAndListAndOpensTheTappedActivity() throws Exception {
		// Type "1" shows the activity square; the second test shows that "2" selects the Huawei
		// zone.
		open("1");
		ViewPager pager = (ViewPager) headline.findViewById(R.id.activity_todayheadline_viewpager);
		// The pager's adapter is set only after the banner data arrives, so the page counts are
		// read after this wait.
		Backend.until(() -> pager.getAdapter() != null);
		assertEquals(View.VISIBLE, headline.findViewById(R.id.activity_todayheadline_bannerlayout).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		// The linear layout holds as many children as the banner has pages here, two of each.
		assertEquals(2, ((ViewGroup) headline.findViewById(R.id.activity_todayheadline_linearlayout)).getChildCount());
		// Moves the main looper's clock 5.5 s ahead; the assertion expects exactly one automatic
		// page advance in that span, from page 0 to page 1.
		ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());

		ListView square = list(R.id.activity_todayheadline_todayheadline_squarelistview);
		assertEquals(3, rows(square).getCount());
		View row = rows(square).getView(0, null, square);
		assertEquals("春季校园双选会五月中旬举行，百余家企业到场", text(row.findViewById(R.id.todayheadhuawei_listviewitem_titletv)));
		assertEquals("招聘会", text(row.findViewById(R.id.todayheadhuawei_listviewitem_typetv)));

		// Item position 1 must start the details page for id 1, with the activity URL built on
		// BASE_URL.
		square.performItemClick(null, 1, 0);
		Intent first = next();
		assertEquals("1", first.getStringExtra("id"));
		assertEquals(Bridge_URL.BASE_URL + "activity/1", first.getStringExtra("url"));
		square.performItemClick(null, 2, 0); // no page of its own: the portal's broadcast page
		String portal = next().getStringExtra("url");
		// The regex accepts any host, so only the path of the portal link is fixed.
		assertTrue(portal, portal.matches("http://[^/]+/broadcast/2"));
		// A tap on the first banner page's image also opens id 1, through the same details
		// activity.
		pager.getChildAt(0).findViewById(R.id.imageview).performClick();
		assertEquals("1", next().getStringExtra("id"));
	}

	// Huawei zone
	@Test
	public void tabsSwitchBetweenTheSquareAndTheHuaweiZone() throws Exception {
		open("2");
		ListView huawei = list(R.id.activity_todayheadline_todayheadline_huaweilistview);
		// Opening with type "2" leaves the square layout hidden.
		assertEquals(View.GONE, headline.findViewById(R.id.activity_todayheadline_todayheadline_squarelayout).getVisibility());
		assertEquals(2, rows(huawei).getCount());
		// The row text is read from the adapter's view for index 0, not from the screen.
		assertEquals("华为ICT学院认证课程开班", text(rows(huawei).getView(0, null, huawei).findViewById(R.id.todayheadhuawei_listviewitem_titletv)));
		huawei.performItemClick(null, 1, 0);
		assertEquals(Bridge_URL.BASE_URL + "huawei/4", next().getStringExtra("url"));

		headline.findViewById(R.id.activity_todayheadline_todayheadline_squaretv).performClick();
		// Each tab click toasts the list it switched to; the toast text is checked before the
		// layouts.
		assertEquals("已切换到活动广场列表", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, headline.findViewById(R.id.activity_todayheadline_todayheadline_huaweilayout).getVisibility());
		ListView square = list(R.id.activity_todayheadline_todayheadline_squarelistview);
		assertEquals(3, rows(square).getCount());
		headline.findViewById(R.id.activity_todayheadline_todayheadline_huaweitv).performClick();
		assertEquals("已切换到华为专区列表", ShadowToast.getTextOfLatestToast());
		list(R.id.activity_todayheadline_todayheadline_huaweilistview);

		// A null type is still put into the intent as an extra, and list() then requires the
		// square's list to become visible.
		open(null); // no type: the square
		list(R.id.activity_todayheadline_todayheadline_squarelistview);
	}

	@Test
	public void emptyListsAndNetworkFailureShowTheirTextsWithoutBanner() throws Exception {
		// Copies the rows before clearing the live table, so the undo action can refill it with
		// the same maps.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(backend.table("headline_active"));
		backend.table("headline_active").clear();
		// The undo is registered before open, so the rows come back even if a later assertion
		// fails.
		undo.add(() -> backend.table("headline_active").addAll(rows));
		open("1");
		TextView square = (TextView) headline.findViewById(R.id.activity_todayheadline_todayheadline_squarenodatetv);
		Backend.until(() -> "活动广场暂无数据".equals(text(square)));
		headline.findViewById(R.id.activity_todayheadline_todayheadline_huaweitv).performClick();
		TextView huawei = (TextView) headline.findViewById(R.id.activity_todayheadline_todayheadline_huaweinodatetv);
		Backend.until(() -> "华为专区暂无数据".equals(text(huawei)));
		// With no rows the banner stays hidden, as it does after a network failure.
		assertEquals(View.GONE, headline.findViewById(R.id.activity_todayheadline_bannerlayout).getVisibility());

		// Port 1 on the loopback address accepts no connection, so the load fails and the square
		// shows StringUtils' failure text.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		open("1");
		TextView failed = (TextView) headline.findViewById(R.id.activity_todayheadline_todayheadline_squarenodatetv);
		Backend.until(() -> StringUtils.getFailureString().equals(text(failed)));
		assertEquals(View.GONE, headline.findViewById(R.id.activity_todayheadline_bannerlayout).getVisibility());
		assertEquals(View.GONE, headline.findViewById(R.id.activity_todayheadline_todayheadline_squarestartiv).getVisibility());
	}

	@Test
	public void headlinePageLoadsItsUrlOrSaysWhyNot() {
		TodayHeadlineDetailsActivity page = Robolectric.buildActivity(TodayHeadlineDetailsActivity.class,
				new Intent().putExtra("id", "1").putExtra("url", Bridge_URL.BASE_URL + "activity/1")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.activity_todayheadlinedetails_webview);
		// The shadow WebView records the requested URL without loading it, so the client callbacks
		// below are invoked directly.
		assertEquals(Bridge_URL.BASE_URL + "activity/1", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onPageStarted must show the loading image, and onPageFinished must hide it again and
		// show the web view.
		client.onPageStarted(web, Bridge_URL.BASE_URL + "activity/1", null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.activity_todayheadlinedetails_startiv).getVisibility());
		client.onPageFinished(web, Bridge_URL.BASE_URL + "activity/1");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.activity_todayheadlinedetails_startiv).getVisibility());
		// A host lookup error after loading replaces the page with the error text and hides the
		// web view.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", Bridge_URL.BASE_URL + "activity/1");
		assertEquals("访问路径出错", text(page.findViewById(R.id.activity_todayheadlinedetails_squarenodatetv)));
		assertEquals(View.GONE, web.getVisibility());

		// A null URL, an empty one and the literal "null" are all treated as missing: the
		// empty-URL text is shown and no URL is loaded.
		for (String url : new String[] { null, "", "null" }) {
			page = Robolectric.buildActivity(TodayHeadlineDetailsActivity.class, new Intent().putExtra("id", "").putExtra("url", url))
					.setup().get();
			assertEquals("URL为空访问无效", text(page.findViewById(R.id.activity_todayheadlinedetails_squarenodatetv)));
			assertEquals(null, shadowOf((WebView) page.findViewById(R.id.activity_todayheadlinedetails_webview)).getLastLoadedUrl());
		}
	}

	private void open(String type) throws Exception {
		// The type extra is put even when it is null.
		headline = Robolectric.buildActivity(TodayHeadlineActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private ListView list(int id) throws Exception {
		ListView lv = (ListView) headline.findViewById(id);
		// Waits for visibility as well as the adapter, so list() also proves which tab is showing.
		Backend.until(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null);
		return lv;
	}

	private Intent next() {
		// getNextStartedActivity consumes the recorded intent, so successive calls return
		// successive starts; a missing start fails the assertNotNull.
		Intent i = shadowOf(headline).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(TodayHeadlineDetailsActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View v) {
		// Any view that is not a TextView fails here with a ClassCastException.
		return ((TextView) v).getText().toString();
	}
}
