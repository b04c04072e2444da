/*
 * Drives the star, points and invite panels of IndividualStarsActivity under Robolectric against a
 * local backend, checking what each view loads, starts or copies. Each test opens the screen
 * through open, whose optional "type" extra picks the first panel shown. It then passes
 * Backend.until the view that a response fills in before asserting on it. Tests that change shared
 * state register a way back: grow adds growth rows and queues their removal in undo, and the
 * static Bridge_URL.BASE_URL is restored in tearDown from the value saved at construction.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
public class IndividualStarsTest {

	/**
	 * The five star image views in display order; litStars counts how many of them show the lit
	 * drawable.
	 */
	private static final int[] STARS = { R.id.activity_individualstars_startiv1, R.id.activity_individualstars_startiv2,
			R.id.activity_individualstars_startiv3, R.id.activity_individualstars_startiv4, R.id.activity_individualstars_startiv5 };

	/**
	 * Handle on the backend for this test instance; grow edits its star_growth table and the
	 * new-member test reads star_invite through find.
	 */
	private final BackendServer backend = Backend.start();
	/**
	 * Captured before any test changes it, because BASE_URL is static and a redirect to an
	 * unreachable host would otherwise leak into later tests.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Run by tearDown in list order; grow inserts at the front, so the rows it added are removed
	 * newest first.
	 */
	private final List<Runnable> undo = new ArrayList<Runnable>();
	private IndividualStarsActivity stars;

	@Before
	public void setUp() {
		// Every screen here expects a logged-in member; the key decides whose data the backend
		// returns, and some tests replace it before opening the screen.
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000280");
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
		// JUnit runs this even when the test failed, so growth rows added by grow never reach the
		// next test.
		for (Runnable r : undo) {
			r.run();
		}
	}

	@Test
	public void starLevelShowsTheGrowthAndItsStars() throws Exception {
		open("个人星级");
		// The growth label is written only once the response arrives, so the progress bar and
		// stars are checked after it reads 9; 9 is below the 99 that still gives one star in the
		// band test.
		Backend.until(() -> "成长：9".equals(text(R.id.activity_individualstars_growthtv)));
		assertEquals(9, ((ProgressBar) stars.findViewById(R.id.activity_individualstars_progress)).getProgress());
		assertEquals(1, litStars());

		// Each link must start exactly one activity; next consumes the next started intent, so
		// clicks and next calls must alternate in this order.
		stars.findViewById(R.id.activity_individualstars_understandtv).performClick();
		next(IndividualStarsUnderstandActivity.class);
		stars.findViewById(R.id.activity_individualstars_ascensiontv).performClick();
		next(IndividualStarsAscensionActivity.class);
		stars.findViewById(R.id.activity_individualstars_signintv).performClick();
		next(SignInActivity.class);
	}

	// the star bands, read again with the refresh icon
	@Test
	public void refreshRecountsTheStarsByGrowthBand() throws Exception {
		// A member who starts at growth 0, so the bands below can be reached by adding rows.
		BridgeApplication.setKey("k13700000285");
		open(null);
		Backend.until(() -> "成长：0".equals(text(R.id.activity_individualstars_growthtv)));
		assertEquals(0, litStars());
		// Each pair is {total growth, expected lit stars}, probing both sides of the band edges:
		// 99 gives 1 but 100 gives 2, and 300 and 499 both give 4.
		int[][] bands = { { 99, 1 }, { 100, 2 }, { 150, 3 }, { 300, 4 }, { 499, 4 }, { 500, 5 } };
		int had = 0;
		for (int[] band : bands) {
			// Only the difference is added, so the stored rows always sum to band[0]: first 99,
			// then 1 to reach 100, then 50 to reach 150, then 150 to reach 300.
			grow("285", band[0] - had);
			had = band[0];
			// Reset so the toast read next comes from this refresh, not from an earlier pass.
			ShadowToast.reset();
			stars.findViewById(R.id.activity_individualstars_update).performClick();
			assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
			// Waiting on the label before counting makes sure the stars were redrawn from the
			// refreshed total.
			Backend.until(() -> ("成长：" + band[0]).equals(text(R.id.activity_individualstars_growthtv)));
			assertEquals("growth " + band[0], band[1], litStars());
		}
	}

	@Test
	public void pointsShowTheBalanceAndTheGetAndUseRecords() throws Exception {
		// This type shows the points panel at once, so its visibility is checked before any click.
		open("我的积分");
		assertEquals(View.VISIBLE, stars.findViewById(R.id.activity_individualstars_mypointslayout).getVisibility());
		Backend.until(() -> "15".equals(text(R.id.activity_individualstars_mypointstvss)));

		// showtv3 and showtv4 open the get and use record lists; records waits until each list is
		// visible and has an adapter.
		stars.findViewById(R.id.activity_individualstars_showtv3).performClick();
		ListView got = records(R.id.activity_individualstars_showcontentlayout3_listview);
		// This member has two get records; row 0 is checked for the single line that joins time,
		// reason and signed points.
		assertEquals(2, got.getAdapter().getCount());
		assertEquals("2024-05-06 08:00 每日签到 +5积分",
				text(got.getAdapter().getView(0, null, got).findViewById(R.id.exchangescore_listviewitem_titletv)));
		stars.findViewById(R.id.activity_individualstars_showtv4).performClick();
		ListView used = records(R.id.activity_individualstars_showcontentlayout4_listview);
		assertEquals("2024-04-15 19:30 兑换课程优惠券 -10积分",
				text(used.getAdapter().getView(0, null, used).findViewById(R.id.score_listviewitem_titletv)));

		// showtv1 fills the invite-code view; clicking its layout copies the code with a toast,
		// then the three links below start their screens in this order.
		stars.findViewById(R.id.activity_individualstars_showtv1).performClick();
		Backend.until(() -> "QX2024SWQ".equals(text(R.id.activity_individualstars_showcontentlayout1sssstvss)));
		stars.findViewById(R.id.activity_individualstars_showcontentlayout1sssslayout).performClick();
		assertEquals("邀请码已复制到剪切板", ShadowToast.getTextOfLatestToast());
		assertEquals("QX2024SWQ", clipboard());
		stars.findViewById(R.id.activity_individualstars_showcontentlayout1stv).performClick();
		next(IndividualStarsAscensionActivity.class);
		stars.findViewById(R.id.activity_individualstars_showcontentlayout1sstv).performClick();
		next(WalletManagementBalanceActivity.class);
		stars.findViewById(R.id.activity_individualstars_showcontentlayout1ssstv).performClick();
		// The question-answer screen gets an empty "type" extra, not a missing one, so
		// getStringExtra returns "".
		assertEquals("", next(EliteCircleQuestionAnswerActivity.class).getStringExtra("type"));
	}

	@Test
	public void newMemberHasNoPointsNoRecordsAndAFreshInviteCode() throws Exception {
		BridgeApplication.setKey("k13700000281");
		open("我的积分");
		// A member with no point history: balance 0, both record panels show their empty text, and
		// an invite code is made when asked for.
		Backend.until(() -> "0".equals(text(R.id.activity_individualstars_mypointstvss)));
		stars.findViewById(R.id.activity_individualstars_showtv3).performClick();
		Backend.until(() -> "获得记录暂无".equals(text(R.id.activity_individualstars_showcontentlayout3_nodatetv)));
		stars.findViewById(R.id.activity_individualstars_showtv4).performClick();
		Backend.until(() -> "使用记录暂无".equals(text(R.id.activity_individualstars_showcontentlayout4_nodatetv)));

		stars.findViewById(R.id.activity_individualstars_invitefriendstv).performClick();
		// Switching to the invite panel hides the points panel.
		assertEquals(View.VISIBLE, stars.findViewById(R.id.activity_individualstars_invitefriendslayout).getVisibility());
		assertEquals(View.GONE, stars.findViewById(R.id.activity_individualstars_mypointslayout).getVisibility());
		Backend.until(() -> "QX000281".equals(text(R.id.activity_individualstars_invitefriendsshowtv2)));
		// The code shown must also be stored for member 281 in star_invite, not only formatted on
		// screen.
		assertEquals("QX000281", backend.find("star_invite", "member_id", "281").get("code"));
	}

	@Test
	public void inviteFriendsShowsTheCodeToCopyOrShare() throws Exception {
		open("邀请好友");
		Backend.until(() -> "QX2024SWQ".equals(text(R.id.activity_individualstars_invitefriendsshowtv2)));
		stars.findViewById(R.id.activity_individualstars_invitefriendsshowlayout).performClick();
		assertEquals("邀请码已复制到剪切板", ShadowToast.getTextOfLatestToast());
		assertEquals("QX2024SWQ", clipboard());
		// WXAPIFactory.sent and WeiboShareSDK.sent hold the last request handed to each share API,
		// so every click is checked on the request it produced.
		stars.findViewById(R.id.activity_individualstars_weixiniv).performClick();
		SendMessageToWX.Req chat = WXAPIFactory.sent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("校企桥", chat.message.title);
		assertEquals("扫描下载校企桥APP", chat.message.description);
		assertTrue(chat.message.mediaObject.webpageUrl.matches("http://[^/]+/")); // the code's own download page
		assertNotNull(chat.message.thumb);
		stars.findViewById(R.id.activity_individualstars_pengyouquaniv).performClick();
		// Only the scene differs between chat and timeline sharing here; the message content was
		// checked once above.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.scene);
		stars.findViewById(R.id.activity_individualstars_weiboiv).performClick(); // signs in first
		assertEquals("保存Token成功", ShadowToast.getTextOfLatestToast());
		// The first Weibo click ends with the saved-token toast and the second with the share
		// toast, so the share request is read after the second click.
		stars.findViewById(R.id.activity_individualstars_weiboiv).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertEquals("扫描下载校企桥APP", weibo.textObject.text);
		assertNotNull(weibo.imageObject.image);
	}

	@Test
	public void ruleScreensCloseWithTheirBackIcon() {
		// Both rule screens are built with no extras; their back icons must finish them.
		IndividualStarsAscensionActivity ascension = Robolectric.buildActivity(IndividualStarsAscensionActivity.class).setup().get();
		assertTrue(((TextView) ascension.findViewById(R.id.activity_individualstarsascensionversiontv)).getText().toString()
				.contains("每日登陆校企桥并签到即可+1成长点。"));
		ascension.findViewById(R.id.activity_individualstarsascension_backiv).performClick();
		assertTrue(ascension.isFinishing());
		IndividualStarsUnderstandActivity understand = Robolectric.buildActivity(IndividualStarsUnderstandActivity.class).setup().get();
		understand.findViewById(R.id.activity_individualstarsunderstand_backiv).performClick();
		assertTrue(understand.isFinishing());
	}

	// one failed request no longer makes every later one of its kind fail
	@Test
	public void requestsWorkAgainOnceTheNetworkIsBack() throws Exception {
		open("个人星级");
		Backend.until(() -> "成长：9".equals(text(R.id.activity_individualstars_growthtv)));
		// Port 1 on localhost is expected to refuse connections, so each request fails quickly;
		// tearDown restores the URL if an assertion stops the test here.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		// Growth goes to 10 while offline, so reading 10 after the network is back proves the
		// refresh fetched anew instead of reusing old data.
		grow("280", 1);
		// Each request kind fails once in turn: growth refresh, points, get records, use records
		// and invite code.
		clickAndWaitForFailure(R.id.activity_individualstars_update);
		clickAndWaitForFailure(R.id.activity_individualstars_mypointstv);
		clickAndWaitForFailure(R.id.activity_individualstars_showtv3);
		clickAndWaitForFailure(R.id.activity_individualstars_showtv4);
		clickAndWaitForFailure(R.id.activity_individualstars_showtv1);
		Bridge_URL.BASE_URL = baseUrl;

		// The same five kinds are asked for again and each must succeed after its earlier failure.
		stars.findViewById(R.id.activity_individualstars_update).performClick();
		Backend.until(() -> "成长：10".equals(text(R.id.activity_individualstars_growthtv)));
		stars.findViewById(R.id.activity_individualstars_mypointstv).performClick();
		Backend.until(() -> "15".equals(text(R.id.activity_individualstars_mypointstvss)));
		stars.findViewById(R.id.activity_individualstars_showtv3).performClick();
		records(R.id.activity_individualstars_showcontentlayout3_listview);
		stars.findViewById(R.id.activity_individualstars_showtv4).performClick();
		records(R.id.activity_individualstars_showcontentlayout4_listview);
		stars.findViewById(R.id.activity_individualstars_showtv1).performClick();
		Backend.until(() -> "QX2024SWQ".equals(text(R.id.activity_individualstars_showcontentlayout1sssstvss)));
	}

	/**
	 * Builds and fully sets up a fresh activity; a null type still shows the growth label, which
	 * the band test relies on.
	 */
	private void open(String type) {
		stars = Robolectric.buildActivity(IndividualStarsActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private void clickAndWaitForFailure(int id) throws Exception {
		// Reset first, or an older failure toast would end the wait before this click's request is
		// done.
		ShadowToast.reset();
		stars.findViewById(id).performClick();
		Backend.until(() -> StringUtils.getFailureString().equals(ShadowToast.getTextOfLatestToast()));
	}

	private ListView records(int id) throws Exception {
		ListView lv = (ListView) stars.findViewById(id);
		// Both conditions are awaited because callers read rows through getAdapter right away.
		Backend.until(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null);
		return lv;
	}

	private int litStars() {
		int lit = 0;
		for (int id : STARS) {
			// Reads, from the drawable's Robolectric shadow, the resource it was created from; a
			// star counts as lit when that is individualstars_start_p.
			int res = shadowOf(stars.findViewById(id).getBackground()).getCreatedFromResId();
			lit += res == R.drawable.individualstars_start_p ? 1 : 0;
		}
		return lit;
	}

	/**
	 * Adds one growth row of num points; the member id must be the one behind the current key,
	 * such as "285" in the band test.
	 */
	private void grow(String member, int num) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("member_id", member);
		row.put("kind", "profile");
		row.put("num", String.valueOf(num));
		row.put("text", "完善个人资料");
		row.put("c_time", "2024-04-01 09:00");
		backend.table("star_growth").add(row);
		// Queues removal of this same row object for tearDown.
		undo.add(0, () -> backend.table("star_growth").remove(row));
	}

	private static String clipboard() {
		// Uses the older android.text.ClipboardManager; getText is null if nothing was copied, and
		// toString then throws, so call this only after a copy.
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getText().toString();
	}

	private Intent next(Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next
		// activity started after the previous check.
		Intent i = shadowOf(stars).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		// Compares class names from the component, so a wrong screen fails with both names in the
		// message.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Text of a TextView found on the star screen by id.
	 */
	private String text(int id) {
		return ((TextView) stars.findViewById(id)).getText().toString();
	}

	/**
	 * Text of a view already found, such as one inside a list row.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
