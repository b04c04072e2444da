/*
 * Runs the course purchase flow under Robolectric against the test backend. ALiOrderActivity shows
 * the course from its intent extras, checks name and phone, posts the order and starts
 * ALiPayActivity. ALiPreferentialActivity lists the user's coupons and hands the chosen one back
 * as an activity result. ALiPayActivity.paidForTests decides the payment outcome, and tearDown
 * calls courses.restore() after each test.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.count;
import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.rowText;
import static com.tech.bridgebetweencolleges.activity.Courses.text;
import static com.tech.bridgebetweencolleges.activity.Courses.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Courses.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ordering a course (ALiOrderActivity), its coupons (ALiPreferentialActivity) and payment (ALiPayActivity). */
@RunWith(RobolectricTestRunner.class)
public class ALiOrderTest {

	private Courses courses;
	private ALiOrderActivity order;

	@Before
	public void setUp() {
		courses = new Courses();
		// paidForTests is static, so it is cleared here and again in tearDown; a test that sets it
		// true must not leave later payments succeeding.
		ALiPayActivity.paidForTests = false;
	}

	@After
	public void tearDown() throws Exception {
		ALiPayActivity.paidForTests = false;
		courses.restore();
	}

	@Test
	public void theOrderIsSubmittedAndGoesToPayment() throws Exception {
		// Logs in as user 204, the uid the saved order row must carry.
		Courses.login(204);
		openOrder();
		assertEquals("iOS开发基础", text(order, R.id.activity_aliorder_coursenametv));
		assertEquals("华信培训中心", text(order, R.id.activity_aliorder_institutionstv));
		assertEquals(View.GONE, order.findViewById(R.id.activity_aliorderlayout4).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.activity_aliorderlayout5).getVisibility());
		assertEquals("129元", text(order, R.id.activity_aliorder_pricetv));
		assertEquals("¥129", text(order, R.id.activity_aliorder_realpricetv));

		Intent pay = submit("周小舟", "13700000204");
		// The payment intent carries the course id, price, name and a type label. Its "order"
		// extra is the number of the course_order row just written, looked up by that number below
		// with paid "0".
		assertEquals("7", pay.getStringExtra("id"));
		assertEquals("129", pay.getStringExtra("price"));
		assertEquals("iOS开发基础", pay.getStringExtra("name"));
		assertEquals("视频课程", pay.getStringExtra("type"));
		Map<String, String> saved = courses.backend.find("course_order", "order", pay.getStringExtra("order"));
		assertEquals("204", saved.get("uid"));
		assertEquals("7", saved.get("cid"));
		assertEquals("129", saved.get("price"));
		assertEquals("13700000204", saved.get("phone"));
		assertEquals("0", saved.get("paid"));
	}

	@Test
	public void theFormIsChecked() throws Exception {
		Courses.login(204);
		openOrder();
		View submit = order.findViewById(R.id.activity_aliorder_submittv);
		// The checks run in order, each stopping at its own toast: blank name, whitespace-only
		// name, empty phone, 10 digits, then an 11-digit number starting "12".
		assertEquals("姓名不可为空~", toastAfter(submit));
		type(order, R.id.activity_aliorder_stunameet, " \n ");
		assertEquals("姓名不可为空~", toastAfter(submit));
		type(order, R.id.activity_aliorder_stunameet, "周小舟");
		assertEquals("手机号不可为空~", toastAfter(submit));
		type(order, R.id.activity_aliorder_phoneet, "1370000020");
		assertEquals("手机号长度必须为11位数字~", toastAfter(submit));
		type(order, R.id.activity_aliorder_phoneet, "12700000204");
		assertEquals("手机号格式有误~", toastAfter(submit));

		type(order, R.id.activity_aliorder_phoneet, "13700000204");
		// A second form opened without name or price extras shows a default course name and "暂无".
		// Its submit is refused on the price even with a valid name and phone.
		ALiOrderActivity noPrice = Robolectric.buildActivity(ALiOrderActivity.class,
				new Intent().putExtra("id", "7").putExtra("ctype", "video")).setup().get();
		assertEquals("校企桥课程", text(noPrice, R.id.activity_aliorder_coursenametv));
		assertEquals("暂无", text(noPrice, R.id.activity_aliorder_pricetv));
		type(noPrice, R.id.activity_aliorder_stunameet, "周小舟");
		type(noPrice, R.id.activity_aliorder_phoneet, "13700000204");
		assertEquals("价格出现异常~", toastAfter(noPrice.findViewById(R.id.activity_aliorder_submittv)));
		// No course_order row exists for user 204, so neither refused form reached the server.
		assertTrue(courses.rows("course_order", "uid", "204").isEmpty());
	}

	@Test
	public void aRefusedOrAFailedSubmitStaysOnTheForm() throws Exception {
		Courses.login(200); // already bought Python数据分析
		order = Robolectric.buildActivity(ALiOrderActivity.class, new Intent().putExtra("id", "3").putExtra("ctype", "video")
				.putExtra("name", "Python数据分析").putExtra("price", "99")).setup().get();
		type(order, R.id.activity_aliorder_stunameet, "林晓雨");
		type(order, R.id.activity_aliorder_phoneet, "13700000200");
		View submit = order.findViewById(R.id.activity_aliorder_submittv);
		// The server refuses a second order for a course already bought, and the button label goes
		// back to "提交订单" after the failure.
		assertEquals("提交订单失败", toastAfter(submit));
		assertEquals("提交订单", text(submit));
		// With the backend unreachable the general failure text shows, and the form neither
		// finishes nor starts the payment screen.
		Courses.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(submit));
		assertEquals("提交订单", text(submit));
		assertFalse(order.isFinishing());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void aCouponLowersThePriceSubmitted() throws Exception {
		Courses.login(204);
		openOrder();
		ALiPreferentialActivity coupons = openCoupons();
		ListView list = (ListView) coupons.findViewById(R.id.activity_alipreferential_listview);
		assertEquals(5, count(list)); // the used and the lapsed ones are not offered
		assertEquals("满50优惠", rowText(list, 0, R.id.alipreferential_listviewitem_toapricetv));
		assertEquals("10元", rowText(list, 0, R.id.alipreferential_listviewitem_pricetv));
		assertEquals("限《iOS开发基础》使用", rowText(list, 2, R.id.alipreferential_listviewitem_typetv));
		assertEquals(" 至 2099-12-31", rowText(list, 2, R.id.alipreferential_listviewitem_endtimetv));
		assertEquals("请先选择优惠券~", toastAfter(coupons.findViewById(R.id.activity_alipreferential_suretv)));

		take(coupons, 2); // 5 off for this course
		assertEquals("¥129", text(order, R.id.activity_aliorder_originalpricetv));
		assertEquals("¥5", text(order, R.id.activity_aliorder_preferentialpricetv));
		// The real price is 129 − 5 = 124, shown with two decimals as "¥124.00", while the
		// original price and the discount show none.
		assertEquals("¥124.00", text(order, R.id.activity_aliorder_realpricetv));

		Intent pay = submit("周小舟", "13700000204");
		// The discounted "124.00" is what both the payment intent and the saved row carry; the
		// intent also gets "cid" "203".
		assertEquals("124.00", pay.getStringExtra("price"));
		assertEquals("203", pay.getStringExtra("cid"));
		assertEquals("124.00", courses.backend.find("course_order", "order", pay.getStringExtra("order")).get("price"));
	}

	@Test
	public void aCouponThatDoesNotApplyIsRefusedAndTheFullPriceShows() throws Exception {
		Courses.login(204);
		openOrder();
		take(openCoupons(), 0); // 10 off over 50: taken
		// Row 0 takes 10 off 129, giving ¥119.00.
		assertEquals("¥119.00", text(order, R.id.activity_aliorder_realpricetv));

		// Indexed by row; only rows 1, 3 and 4 are tried, so entries 0 and 2 are null.
		String[] refusals = { null, "此课程类型不适用于该优惠券", null, "此课程价格还未达到优惠要求", "此优惠券无法在APP客户端适用，请到校企桥平台查看适用" };
		for (int row : new int[] { 1, 3, 4 }) {
			take(openCoupons(), row);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("温馨提示", shadowOf(d).getTitle().toString());
			assertEquals(refusals[row], shadowOf(d).getMessage().toString());
			// Each refusal comes as a dialog, and its positive button returns to the order form.
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// the earlier discount does not stay on screen
			assertEquals("¥129", text(order, R.id.activity_aliorder_realpricetv));
			assertEquals("¥0", text(order, R.id.activity_aliorder_preferentialpricetv));
		}
		// After the refusals the order goes out at the full 129, not at the earlier 119.00.
		assertEquals("129", submit("周小舟", "13700000204").getStringExtra("price"));
	}

	@Test
	public void noCouponsSaySo() throws Exception {
		Courses.login(205);
		ALiPreferentialActivity coupons = Robolectric.buildActivity(ALiPreferentialActivity.class).setup().get();
		// The list loads by request, so the test waits until startiv is gone before reading the
		// result.
		Backend.until(() -> coupons.findViewById(R.id.activity_alipreferential_startiv).getVisibility() == View.GONE);
		assertEquals("可用优惠券暂无", text(coupons, R.id.activity_alipreferential_nodatetv));
		assertEquals(View.GONE, coupons.findViewById(R.id.activity_alipreferential_suretv).getVisibility());
	}

	// buying a course from its page
	@Test
	public void aPaidOrderMakesTheCourseStudiableAndListsItAsBought() throws Exception {
		Courses.login(204);
		ActivityController<VideosActivity> page = Robolectric.buildActivity(VideosActivity.class,
				new Intent().putExtra("albumId", "7").putExtra("type", "video")).setup();
		View start = page.get().findViewById(R.id.activity_videos_startstudenttv);
		// The button reads "购买课程" once the page has loaded for a user who has not bought the
		// course. Clicking it starts ALiOrderActivity, which is built here from that started
		// intent.
		Backend.until(() -> "购买课程".equals(text(start)));
		start.performClick();
		order = Robolectric.buildActivity(ALiOrderActivity.class, next(page.get(), ALiOrderActivity.class)).setup().get();
		Intent payIntent = submit("周小舟", "13700000204");

		ALiPayActivity pay = Robolectric.buildActivity(ALiPayActivity.class, payIntent).setup().get();
		assertEquals("订单号：" + payIntent.getStringExtra("order"), text(pay, R.id.activity_alipay_ordertv));
		assertEquals("129元", text(pay, R.id.activity_alipay_pricetv));
		assertEquals("视频课程", text(pay, R.id.activity_alipay_typetv));
		View payNow = pay.findViewById(R.id.activity_alipay_paytv);
		// With paidForTests false, a tap on pay shows the failure toast and the screen stays open;
		// set true, it shows success and finishes.
		assertEquals("支付未成功，订单未支付", toastAfter(payNow));
		assertFalse(pay.isFinishing());

		ALiPayActivity.paidForTests = true;
		assertEquals("支付成功", toastAfter(payNow));
		assertTrue(pay.isFinishing());
		// the payment service tells the server (not rebuilt here)
		courses.backend.find("course_order", "order", payIntent.getStringExtra("order")).put("paid", "1");

		page.pause().resume(); // back on the course page
		// After the row is marked paid, the resumed page turns the button to "开始学习".
		Backend.until(() -> "开始学习".equals(text(start)));
		CourseListActivity mine = Robolectric.buildActivity(CourseListActivity.class).setup().get();
		// The second condition tab of the course list shows bought courses, and only the one just
		// paid for appears.
		mine.findViewById(R.id.activity_courselist_conditiontv2).performClick();
		ListView bought = (ListView) mine.findViewById(R.id.activity_courselist_orderlistview);
		Backend.until(() -> count(bought) == 1);
		assertEquals("iOS开发基础", rowText(bought, 0, R.id.course_lovelistview_titletv));
	}

	/**
	 * Opens the order form for course 7 at 129, with name, institution, empty "systme" and "addr",
	 * and price extras that the tests read back from the form.
	 */
	private void openOrder() {
		order = Robolectric.buildActivity(ALiOrderActivity.class, new Intent().putExtra("id", "7").putExtra("ctype", "video")
				.putExtra("name", "iOS开发基础").putExtra("institutionsname", "华信培训中心").putExtra("systme", "")
				.putExtra("addr", "").putExtra("price", "129")).setup().get();
	}

	/** The coupon row of the order form opens the coupon list. */
	private ALiPreferentialActivity openCoupons() throws Exception {
		order.findViewById(R.id.activity_aliorderlayout10).performClick();
		// The coupon list is started for a result, so the shadow records it that way, and the list
		// is rebuilt here from that intent.
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(ALiPreferentialActivity.class.getName(), asked.intent.getComponent().getClassName());
		ALiPreferentialActivity coupons = Robolectric.buildActivity(ALiPreferentialActivity.class, asked.intent).setup().get();
		Backend.until(() -> coupons.findViewById(R.id.activity_alipreferential_startiv).getVisibility() == View.GONE);
		return coupons;
	}

	/** Picks a coupon, confirms, and hands the choice back to the order form. */
	private void take(ALiPreferentialActivity coupons, int row) {
		ListView list = (ListView) coupons.findViewById(R.id.activity_alipreferential_listview);
		list.performItemClick(null, row, row);
		coupons.findViewById(R.id.activity_alipreferential_suretv).performClick();
		assertTrue(coupons.isFinishing());
		// Robolectric does not route the result back by itself, so the coupon screen's result code
		// and intent are handed to the order form by hand.
		shadowOf(order).receiveResult(new Intent(order, ALiPreferentialActivity.class), shadowOf(coupons).getResultCode(),
				shadowOf(coupons).getResultIntent());
	}

	/** Fills in the form, submits it and returns the payment screen started. */
	private Intent submit(String name, String phone) throws Exception {
		type(order, R.id.activity_aliorder_stunameet, name);
		type(order, R.id.activity_aliorder_phoneet, phone);
		View submit = order.findViewById(R.id.activity_aliorder_submittv);
		submit.performClick();
		// The label switches to "订单提交中..." while the request is out. The form finishing marks
		// success, after which the started payment intent is returned.
		assertEquals("订单提交中...", text(submit));
		Backend.until(order::isFinishing);
		return next(order, ALiPayActivity.class);
	}
}
