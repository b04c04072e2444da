/*
 * Tests the question list activity together with the ask form on the same page. open() builds the
 * activity with an empty type extra and waits for the list. Tabs re-query the list and are waited
 * on through tab(), the footer row loads further pages, and a pull gesture reloads page one. The
 * ask tab needs a login, loads the asker's points and counts, and submits a title, optional
 * content, camera pictures and a reward picked from a five-row popup. The reward is taken from the
 * asker's points and the new question heads the list. The detail page's static reply field feeds
 * answer counts back into the row that was opened.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.next;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Elite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The question list and the question form. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleQuestionAnswerTest {

	private Elite elite;
	private EliteCircleQuestionAnswerActivity qa;
	private CustomListView list;

	@Before
	public void setUp() {
		elite = new Elite();
		// The detail page's static reply field may hold a value left by another test, so it is
		// emptied first.
		EliteCircleQuestionAnswerDetailedActivity.reply = "";
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void questionsAreListedNewestFirstPagedAndSortedByTab() throws Exception {
		open();
		// Page one holds 5 questions, newest first. fnumtv shows the reward (10 here) and lnumtv
		// the answer count.
		assertEquals(5, rows());
		View first = row(0);
		assertEquals("第一次签劳动合同要注意什么？", text(first.findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		assertEquals("2024-03-10 16:25", text(first.findViewById(R.id.elitecircleindex_listviewitem_timetv)));
		assertEquals("10", text(first.findViewById(R.id.elitecircleindex_listviewitem_fnumtv)));
		assertEquals("0 回答", text(first.findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));

		// The failed page is not counted as loaded. Online, the same footer loads 3 more (5 to 8),
		// and a further click finds none.
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(footer()));
		elite.online();
		// the failed page is asked for again
		assertEquals("成功为您加载3条问答！", toastAfter(footer()));
		assertEquals(8, rows());
		assertEquals("没有新问答加载出来哦！", toastAfter(footer()));

		tab(R.id.activity_elitecirclequestionanswer_hightslayout);
		// The essence tab shows 3 questions, and the hots tab puts the question with 6 answers
		// first.
		assertEquals(3, rows()); // the essence ones
		assertEquals("考研还是直接工作，怎么选？", title(0));
		tab(R.id.activity_elitecirclequestionanswer_hotslayout);
		assertEquals("应届生如何准备Java后端开发的面试？", title(0));
		assertEquals("6 回答", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));
	}

	@Test
	public void pullingDownReloadsTheFirstPageAlsoAfterAFailedPull() throws Exception {
		open();
		Elite.offline();
		// Toasts are reset before each pull, so the wait ends on the toast that pull caused and
		// not on an older one.
		ShadowToast.reset();
		pull();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
		elite.online();
		ShadowToast.reset();
		pull();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("成功为您刷新5条问答！", ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows());
		assertEquals("第一次签劳动合同要注意什么？", title(0));
	}

	@Test
	public void openedQuestionTakesTheAnswerCountItHadOnItsPage() throws Exception {
		open();
		// Position 2 counts the header, so this opens the second row, row(1), with pid 7.
		list.performItemClick(null, 2, 2);
		assertEquals("7", next(qa, EliteCircleQuestionAnswerDetailedActivity.class).getStringExtra("pid"));
		// The focus change copies the detail page's count into row(1) as 2 回答 and then empties the
		// static field.
		EliteCircleQuestionAnswerDetailedActivity.reply = "2"; // left by the detail page
		qa.onWindowFocusChanged(true);
		assertEquals("2 回答", text(row(1).findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));
		assertEquals("", EliteCircleQuestionAnswerDetailedActivity.reply);
		// The search icon opens the search page preset to 精英问答.
		qa.findViewById(R.id.activity_elitecirclequestionanswer_searchiv).performClick();
		assertEquals("精英问答", next(qa, EliteCircleQuestionAnswerProjectSearchActivity.class).getStringExtra("name"));
	}

	@Test
	public void emptyAndFailedListsSayWhy() throws Exception {
		// Starting offline puts the failure string into nodatetv.
		Elite.offline();
		qa = Robolectric.buildActivity(EliteCircleQuestionAnswerActivity.class, new Intent().putExtra("type", "")).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(qa, R.id.activity_elitecirclequestionanswer_nodatetv)));
		elite.online();
		// With elite_post emptied, the next tab load shows the no-data text and hides the list.
		elite.backend.table("elite_post").clear();
		tab(R.id.activity_elitecirclequestionanswer_newslayout);
		Backend.until(() -> "该分类下暂无数据".equals(text(qa, R.id.activity_elitecirclequestionanswer_nodatetv)));
		assertEquals(View.GONE, qa.findViewById(R.id.activity_elitecirclequestionanswer_listview).getVisibility());
	}

	@Test
	public void askedQuestionWithARewardAndAPictureIsPostedAndListedFirst() throws Exception {
		Elite.login(309);
		open();
		ask();
		// User 309 starts with 200 points, and the ask tab shows the three counts for that user.
		assertEquals("您目前拥有 200 积分", text(qa, R.id.activity_elitecirclequestionanswer_integraltv));
		assertEquals("9", text(qa, R.id.activity_elitecirclequestionanswer_numtv1)); // elites
		assertEquals("4", text(qa, R.id.activity_elitecirclequestionanswer_numtv2)); // asked
		assertEquals("0", text(qa, R.id.activity_elitecirclequestionanswer_numtv3)); // answered

		type(qa, R.id.activity_elitecirclequestionanswer_titleet, "毕业设计选题怎么定？");
		// The content field is typed only after editortextlayout has been clicked.
		qa.findViewById(R.id.activity_elitecirclequestionanswer_editortextlayout).performClick();
		type(qa, R.id.activity_elitecirclequestionanswer_contentet, "导师给了三个方向");
		assertEquals("上传成功", takePhoto());
		// Choice 2 of the reward popup is 20 points, shown as 20积分 next to the form.
		reward(2);
		assertEquals("20积分", text(qa, R.id.activity_elitecirclequestionanswer_tv));
		qa.findViewById(R.id.activity_elitecirclequestionanswer_anonymouslayout).performClick();

		assertEquals("提问成功", toastAfter(qa.findViewById(R.id.activity_elitecirclequestionanswer_submittv)));
		// After a successful ask the list is reloaded with the new question first, showing reward
		// 20, and the title field is emptied.
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("毕业设计选题怎么定？", title(0));
		assertEquals("20", text(row(0).findViewById(R.id.elitecircleindex_listviewitem_fnumtv)));
		assertEquals("", text(qa, R.id.activity_elitecirclequestionanswer_titleet));
		Map<String, String> q = elite.backend.find("elite_post", "title", "毕业设计选题怎么定？");
		// The anonymous layout was clicked before submitting, and the stored row's ep is 1.
		assertEquals("1", q.get("ep"));
		// The stored intro is the content followed by an img tag for the uploaded picture. The
		// points go from 200 to 180, which is 200 − 20.
		assertTrue(q.get("intro"), q.get("intro").matches("导师给了三个方向<img src=\"/xiaoqiqiao/elite/\\d+\\.jpg\"/>"));
		assertEquals("180", elite.backend.find("user", "id", "309").get("integral"));
	}

	@Test
	public void askingNeedsALoginATitleARewardAndEnoughPoints() throws Exception {
		open();
		// Without a login, the ask tab leads to LoginActivity and the form stays hidden.
		qa.findViewById(R.id.activity_elitecirclequestionanswer_answerslayout).performClick();
		next(qa, LoginActivity.class);
		assertEquals(View.GONE, qa.findViewById(R.id.activity_elitecirclequestionanswer_questionslayout).getVisibility());

		// User 317 has no points. A blank title is refused first, then a missing reward.
		Elite.login(317); // no points
		ask();
		View submit = qa.findViewById(R.id.activity_elitecirclequestionanswer_submittv);
		type(qa, R.id.activity_elitecirclequestionanswer_titleet, " \n ");
		assertEquals("问题概述不可为空", toastAfter(submit));
		type(qa, R.id.activity_elitecirclequestionanswer_titleet, "哪些证书对求职有用？");
		assertEquals("请选择悬赏积分", toastAfter(submit));
		ShadowToast.reset();
		// Picking the cheapest reward already toasts the shortage, and submitting is refused
		// again, so nothing is stored.
		reward(0);
		assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals("您的积分不足", toastAfter(submit));
		assertNull(elite.backend.find("elite_post", "title", "哪些证书对求职有用？"));

		// The title is capped: of 85 characters typed only 80 remain, with a toast about the
		// limit.
		type(qa, R.id.activity_elitecirclequestionanswer_titleet, repeat("问", 85));
		assertEquals(80, text(qa, R.id.activity_elitecirclequestionanswer_titleet).length());
		assertEquals("答案长度不可超过80个字符", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionIsKeptWhenTheNetworkFailsAndSentOnceItIsBack() throws Exception {
		Elite.login(310);
		open();
		ask();
		type(qa, R.id.activity_elitecirclequestionanswer_titleet, "面试时被问到期望薪资怎么答？");
		reward(1);
		View submit = qa.findViewById(R.id.activity_elitecirclequestionanswer_submittv);
		// Offline, both the picture upload and the submit fail, but the title stays in the form.
		Elite.offline();
		// a picture whose upload failed is left out of the question
		assertEquals(StringUtils.getFailureString(), takePhoto());
		assertEquals(StringUtils.getFailureString(), toastAfter(submit));
		assertEquals("面试时被问到期望薪资怎么答？", text(qa, R.id.activity_elitecirclequestionanswer_titleet));
		elite.online();
		// Once online, the same submit succeeds without the failed picture, and user 310 ends with
		// 50 points.
		assertEquals("提问成功", toastAfter(submit));
		assertEquals("50", elite.backend.find("user", "id", "310").get("integral"));
		assertFalse(elite.backend.find("elite_post", "title", "面试时被问到期望薪资怎么答？").get("intro").contains("<img"));
	}

	@Test
	public void atMostSixPicturesAndACancelledCameraSaysSo() throws Exception {
		Elite.login(309);
		open();
		ask();
		// Six uploads make six elite_image rows. A seventh attempt is refused as soon as the
		// picture button is clicked.
		for (int i = 0; i < 6; i++) {
			assertEquals("上传成功", takePhoto());
		}
		assertEquals(6, elite.backend.table("elite_image").size());
		assertEquals("图片最多只允许上传6张",
				toastAfter(qa.findViewById(R.id.activity_elitecirclequestionanswer_editorimglayout)));

		// After switching tab and user, a camera result of RESULT_CANCELED toasts that no picture
		// was taken.
		qa.findViewById(R.id.activity_elitecirclequestionanswer_hotslayout).performClick();
		Elite.login(310);
		ask();
		Intent camera = openCamera();
		ShadowToast.reset();
		shadowOf(qa).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("未拍取任何图片作为头像", ShadowToast.getTextOfLatestToast());
	}

	private void open() throws Exception {
		qa = Robolectric.buildActivity(EliteCircleQuestionAnswerActivity.class, new Intent().putExtra("type", "")).setup().get();
		list = (CustomListView) qa.findViewById(R.id.activity_elitecirclequestionanswer_listview);
		// The list becomes visible once the first page has loaded.
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
	}

	/** Opens the 提问 tab and waits for the asker's points. */
	private void ask() throws Exception {
		// Clicking answerslayout shows the ask form, and the wait ends when the points text has
		// loaded.
		qa.findViewById(R.id.activity_elitecirclequestionanswer_answerslayout).performClick();
		assertEquals(View.VISIBLE, qa.findViewById(R.id.activity_elitecirclequestionanswer_questionslayout).getVisibility());
		Backend.until(() -> text(qa, R.id.activity_elitecirclequestionanswer_integraltv).startsWith("您目前拥有"));
	}

	/** Opens the reward popup and picks a row once the choices have come. */
	private void reward(int position) throws Exception {
		qa.findViewById(R.id.activity_elitecirclequestionanswer_tv).performClick();
		// integrallistview is the popup's private list. Items are clicked only after its 5 choices
		// have arrived.
		ListView choices = ReflectionHelpers.getField(qa, "integrallistview");
		Backend.until(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 5);
		choices.performItemClick(null, position, position);
	}

	private Intent openCamera() {
		// The picture button opens a chooser whose camerabtn must start an IMAGE_CAPTURE intent,
		// which is returned so a result can be delivered to it.
		qa.findViewById(R.id.activity_elitecirclequestionanswer_editorimglayout).performClick();
		View camera = ReflectionHelpers.getField(qa, "camerabtn");
		camera.performClick();
		Intent started = shadowOf(qa).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", started.getAction());
		return started;
	}

	/** Takes a picture with the camera; returns the upload's toast. */
	private String takePhoto() throws Exception {
		Intent camera = openCamera();
		ShadowToast.reset();
		// A 40×30 bitmap is passed back in the data extra as the camera's picture, and the first
		// toast after the reset is the upload's outcome.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(qa).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private void tab(int id) throws Exception {
		qa.findViewById(id).performClick();
		// The tab's load is taken as done once the startiv view is hidden.
		Backend.until(() -> qa.findViewById(R.id.activity_elitecirclequestionanswer_startiv).getVisibility() == View.GONE);
	}

	private View footer() {
		// The footer is the adapter's last item, and clicking it loads the next page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private int rows() {
		// Adapter count minus header and footer views, which gives the question rows only.
		return ((AdapterView<?>) list).getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// Shifts the index past the header so row(0) is the first question.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private String title(int i) {
		return text(row(i).findViewById(R.id.elitecircleindex_listviewitem_titletv));
	}

	/** A finger pulling the list down from its top, well past the header's height. */
	private void pull() {
		// Down at y 10, then moves every 30 px from 30 to 690 (23 moves), then up at 700. Each
		// event's time grows with y.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y <= 700; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 700, 0));
	}

	private static String repeat(String s, int n) {
		// Builds s repeated n times; it is used to type a title longer than the 80-character cap.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
