/*
 * Drives the question detail activity under Robolectric, one scenario per test, against the tables
 * in elite.backend. The scenarios cover showing a question and its answers, paging and re-sorting
 * answers, error texts, avatars, posting answers, comments and reports, likes, adoption,
 * collecting and sharing. Each test opens the page through open(), which builds the activity for a
 * pid and waits until its content layout is visible. group() and child() then build answer and
 * comment rows straight from the list's adapter, so each check sees views made from the adapter's
 * current data. Login and offline/online switches go through Elite, and tearDown calls
 * elite.restore() after every test.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.next;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Elite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.adapter.QuestionAnswerAdapter;
import com.tech.bridgebetweencolleges.mywidget.QuestionAnswerReplyDialog;
import com.tech.bridgebetweencolleges.mywidget.QuestionAnswerReportDialog;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A question's page: reading, answering, comments, likes, adoption, collecting, sharing. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleQuestionAnswerDetailedTest {

	/**
	 * Created fresh in setUp; tests read elite.backend's tables through it to check what the page
	 * stored.
	 */
	private Elite elite;
	private EliteCircleQuestionAnswerDetailedActivity page;

	@Before
	public void setUp() {
		elite = new Elite();
		// These static flags outlive a single test in the same JVM, so they are cleared before
		// each one; the comment test relies on ReplyDialog starting false and then turning true.
		QuestionAnswerAdapter.ReplyDialog = false;
		EliteCircleQuestionAnswerQuestionDetailedActivity.issuccess = false;
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void questionShowsItsTextPicturesAndAnswersWithTheirComments() throws Exception {
		open("3");
		assertEquals("Android开发现在还有前景吗？", text(page, R.id.activity_elitecirclequestionanswerdetailed_titletv));
		assertEquals("技术方向", text(page, R.id.activity_elitecirclequestionanswerdetailed_title_typetv));
		assertEquals("50", text(page, R.id.activity_elitecirclequestionanswerdetailed_title_readtv));
		assertEquals("郑浩", text(page, R.id.activity_elitecirclequestionanswerdetailed_hostnametv));
		assertEquals("2024-03-05 09:20", text(page, R.id.activity_elitecirclequestionanswerdetailed_hosttimetv));
		assertEquals("共2条回答", text(page, R.id.activity_elitecirclequestionanswerdetailed_replynumtv));
		// The activity also publishes the answer count as a string in the static reply field; the
		// list page reads it later, so it must match the 共2条回答 label.
		assertEquals("2", EliteCircleQuestionAnswerDetailedActivity.reply);
		ViewGroup intro = (ViewGroup) page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_contentlinearlayout);
		// For question 3 the intro is split into three children: text, picture, text. That is why
		// child 1 is the one clicked as the picture.
		assertEquals(3, intro.getChildCount());
		assertEquals("身边很多人说移动端饱和了，附上我整理的招聘数据截图：", text(intro.getChildAt(0)));
		assertEquals("大家怎么看？", text(intro.getChildAt(2)));
		intro.getChildAt(1).performClick();
		Intent big = next(page, PositionCompanyBigImagesActivity.class);
		// Only the host part of the picture URL is left open by the [^/]+ pattern; the path and
		// file name must match exactly.
		assertTrue(big.getStringExtra("path"), big.getStringExtra("path").matches("http://[^/]+/xiaoqiqiao/elite/20243591012\\.jpg"));
		assertEquals("Android开发现在还有前景吗？", big.getStringExtra("introduction"));

		View answer = group(0);
		assertEquals("张伟", text(answer.findViewById(R.id.questionanswer_fatherlistview_rentv)));
		assertEquals("赞8", text(answer.findViewById(R.id.questionanswer_fatherlistview_praisetv)));
		assertEquals("1", text(answer.findViewById(R.id.questionanswer_fatherlistview_bottomtv)));
		assertEquals("原生开发岗位确实少了，但懂Kotlin和跨端技术的人依然紧缺。",
				text(((ViewGroup) answer.findViewById(R.id.questionanswer_fatherlistview_linearlayout)).getChildAt(0)));
		// With no one logged in, the adoption control on the answer row is hidden.
		assertEquals(View.GONE, answer.findViewById(R.id.questionanswer_fatherlistview_adoptlayout).getVisibility());
		View comment = child(0, 0);
		assertEquals("1楼", text(comment.findViewById(R.id.questionanswer_sonlistview_numtv)));
		assertEquals("小敏同学", text(comment.findViewById(R.id.questionanswer_sonlistview_rentv)));
		assertEquals("说得很实在。", text(comment.findViewById(R.id.questionanswer_sonlistview_titletv)));
	}

	@Test
	public void answersComeAdoptedFirstOrNewestFirstAndPageByPage() throws Exception {
		open("1");
		// Question 1's first page holds 5 answers, and the adopted one is pinned at group 0.
		assertEquals(5, answers().getGroupCount());
		View adopted = group(0);
		assertEquals("王志远", text(adopted.findViewById(R.id.questionanswer_fatherlistview_rentv)));
		assertEquals("已采纳", text(adopted.findViewById(R.id.questionanswer_fatherlistview_adopttv)));
		assertEquals(View.VISIBLE, adopted.findViewById(R.id.questionanswer_fatherlistview_adoptlayout).getVisibility());
		// A comment that replies to another comment shows the 回复 name： prefix in front of its
		// text.
		assertEquals("回复 郑浩：推荐《Java并发编程实战》。", text(child(0, 1).findViewById(R.id.questionanswer_sonlistview_titletv)));

		View more = page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_moretv);
		// A failed "more" load must not skip a page. After going online, the same click loads 1
		// answer (5 to 6), and a third click reports that nothing is left.
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(more));
		elite.online();
		assertEquals("成功加载1条新回复", toastAfter(more));
		assertEquals(6, answers().getGroupCount());
		assertEquals("暂时没有新回复了", toastAfter(more));

		// The time tab re-sorts newest first and reloads page one, so the count drops back to 5
		// and 陈静's answer leads with no adopted row pinned; the load is asynchronous, hence the
		// wait.
		page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_timetv).performClick();
		Backend.until(() -> answers() != null && answers().getGroupCount() == 5
				&& "陈静".equals(text(group(0).findViewById(R.id.questionanswer_fatherlistview_rentv))));
	}

	@Test
	public void missingQuestionAndNetworkFailureShowTheirText() throws Exception {
		// No question has pid 999, so the page shows the not-found text and keeps its content
		// layout hidden.
		page = Robolectric.buildActivity(EliteCircleQuestionAnswerDetailedActivity.class, new Intent().putExtra("pid", "999"))
				.setup().get();
		Backend.until(() -> "该问答不存在或已删除".equals(text(page, R.id.activity_elitecirclequestionanswerdetailed_errortv)));
		assertEquals(View.GONE, page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_showlayout).getVisibility());
		// Offline, the same error view shows the failure string from StringUtils instead.
		Elite.offline();
		page = Robolectric.buildActivity(EliteCircleQuestionAnswerDetailedActivity.class, new Intent().putExtra("pid", "1"))
				.setup().get();
		Backend.until(() -> StringUtils.getFailureString()
				.equals(text(page, R.id.activity_elitecirclequestionanswerdetailed_errortv)));
	}

	@Test
	public void askerAndAnswerAvatarsOpenSpacesUnlessAnonymous() throws Exception {
		open("3");
		// The asker's avatar opens MineSpacesActivity with uid 309, and answer row 1's picture
		// opens it with uid 305.
		page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_hostiv).performClick();
		assertEquals("309", next(page, MineSpacesActivity.class).getStringExtra("uid"));
		group(1).findViewById(R.id.questionanswer_fatherlistview_piciv).performClick();
		assertEquals("305", next(page, MineSpacesActivity.class).getStringExtra("uid"));

		// For an anonymous asker the name reads 匿名用户, clicking the avatar only toasts, and no
		// activity is started.
		open("6"); // asked anonymously
		assertEquals("匿名用户", text(page, R.id.activity_elitecirclequestionanswerdetailed_hostnametv));
		assertEquals("查看空间失败", toastAfter(page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_hostiv)));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void answerIsPostedAndTheQuestionPageReloads() throws Exception {
		// User 318 answers question 4, which starts with an empty answer list.
		Elite.login(318);
		open("4");
		assertEquals("回复列表暂为空", text(page, R.id.activity_elitecirclequestionanswerdetailed_nodatetv));
		page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_replylayout).performClick();
		// The reply layout starts the answer form with the question's pid, and the test builds
		// that form from the same intent.
		Intent i = next(page, EliteCircleQuestionAnswerQuestionDetailedActivity.class);
		assertEquals("4", i.getStringExtra("pid"));
		EliteCircleQuestionAnswerQuestionDetailedActivity answer = Robolectric
				.buildActivity(EliteCircleQuestionAnswerQuestionDetailedActivity.class, i).setup().get();
		View submit = answer.findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_submittv);
		// An empty title is rejected with a toast before anything is sent.
		assertEquals("答案概述不可为空", toastAfter(submit));
		type(answer, R.id.activity_elitecirclequestionanswerquestiondetailed_titleet, "每次汇报前先写好三句话提纲");
		// The content field is typed only after editortextlayout has been clicked.
		answer.findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_editortextlayout).performClick();
		type(answer, R.id.activity_elitecirclequestionanswerquestiondetailed_contentet, "结论、进展、需要的帮助");
		assertEquals("提交成功", toastAfter(submit));
		// A successful submit finishes the answer activity.
		assertTrue(answer.isFinishing());

		// Regaining focus makes the detail page reload. The new answer shows its title and content
		// joined with no separator, and the static reply count becomes 1.
		page.onWindowFocusChanged(true);
		Backend.until(() -> "共1条回答".equals(text(page, R.id.activity_elitecirclequestionanswerdetailed_replynumtv)));
		View row = group(0);
		assertEquals("唐宁", text(row.findViewById(R.id.questionanswer_fatherlistview_rentv)));
		assertEquals("每次汇报前先写好三句话提纲结论、进展、需要的帮助",
				text(((ViewGroup) row.findViewById(R.id.questionanswer_fatherlistview_linearlayout)).getChildAt(0)));
		assertEquals("1", EliteCircleQuestionAnswerDetailedActivity.reply);
	}

	@Test
	public void anonymousAnswerHidesTheNameAndAFailedOneSaysSo() throws Exception {
		open("4");
		// Without a login, the reply layout leads to LoginActivity instead of the form.
		page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_replylayout).performClick();
		next(page, LoginActivity.class);

		Elite.login(318);
		EliteCircleQuestionAnswerQuestionDetailedActivity answer = Robolectric
				.buildActivity(EliteCircleQuestionAnswerQuestionDetailedActivity.class, new Intent().putExtra("pid", "4"))
				.setup().get();
		type(answer, R.id.activity_elitecirclequestionanswerquestiondetailed_titleet, "多请教同组的前辈");
		// The anonymous layout is clicked, so the stored answer later shows as 匿名用户.
		answer.findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_anonymouslayout).performClick();
		View submit = answer.findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_submittv);
		// A failed submit keeps the form filled, so the same submit button succeeds once the
		// network is back.
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(submit));
		elite.online();
		assertEquals("提交成功", toastAfter(submit));
		open("4");
		assertEquals("匿名用户", text(group(0).findViewById(R.id.questionanswer_fatherlistview_rentv)));

		// Answering a pid that does not exist toasts 提交失败 and leaves the activity open.
		answer = Robolectric.buildActivity(EliteCircleQuestionAnswerQuestionDetailedActivity.class,
				new Intent().putExtra("pid", "999")).setup().get();
		type(answer, R.id.activity_elitecirclequestionanswerquestiondetailed_titleet, "答案");
		assertEquals("提交失败", toastAfter(answer.findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_submittv)));
		assertFalse(answer.isFinishing());
	}

	@Test
	public void commentsOnAnAnswerAndRepliesToACommentAppearAfterTheReload() throws Exception {
		Elite.login(310);
		open("1");
		// Replying to an answer opens QuestionAnswerReplyDialog, and an empty reply is refused
		// with a toast.
		group(0).findViewById(R.id.questionanswer_fatherlistview_replytv).performClick();
		Dialog d = dialog(QuestionAnswerReplyDialog.class);
		View send = d.findViewById(R.id.dialog_reply_tv);
		assertEquals("请先输入回复内容", toastAfter(send));
		((EditText) d.findViewById(R.id.dialog_reply_editext)).setText("同问，求书单");
		assertEquals("回复成功", toastAfter(send));
		assertTrue(QuestionAnswerAdapter.ReplyDialog);
		// After the reload, answer 0 has 3 comments instead of 2. The new one is numbered 3楼, and
		// bottomtv shows the count 3.
		reload();
		assertEquals(3, answers().getChildrenCount(0));
		assertEquals("3楼", text(child(0, 2).findViewById(R.id.questionanswer_sonlistview_numtv)));
		assertEquals("同问，求书单", text(child(0, 2).findViewById(R.id.questionanswer_sonlistview_titletv)));
		assertEquals("3", text(group(0).findViewById(R.id.questionanswer_fatherlistview_bottomtv)));

		// Replying to comment 0 adds a fourth comment prefixed with 回复 郑浩：.
		child(0, 0).findViewById(R.id.questionanswer_sonlistview_replytv).performClick();
		d = dialog(QuestionAnswerReplyDialog.class);
		((EditText) d.findViewById(R.id.dialog_reply_editext)).setText("可以一起看");
		assertEquals("回复成功", toastAfter(d.findViewById(R.id.dialog_reply_tv)));
		reload();
		assertEquals("回复 郑浩：可以一起看", text(child(0, 3).findViewById(R.id.questionanswer_sonlistview_titletv)));
	}

	@Test
	public void commentIsReportedWithAReason() throws Exception {
		open("1");
		// Reporting needs a login; the first click only opens LoginActivity.
		child(0, 1).findViewById(R.id.questionanswer_sonlistview_reporttv).performClick();
		next(page, LoginActivity.class);
		Elite.login(310);
		child(0, 1).findViewById(R.id.questionanswer_sonlistview_reporttv).performClick();
		Dialog d = dialog(QuestionAnswerReportDialog.class);
		View send = d.findViewById(R.id.dialog_report_tv);
		assertEquals("请先输入举报理由", toastAfter(send));
		((EditText) d.findViewById(R.id.dialog_report_editext)).setText("广告");
		assertEquals("举报成功", toastAfter(send));
		// The stored report points at the reported comment through fid 2, and the reason goes into
		// body.
		Map<String, String> report = elite.backend.table("elite_report").get(0);
		assertEquals("2", report.get("fid"));
		assertEquals("广告", report.get("body"));
	}

	@Test
	public void answerIsLikedOncePerUserAndLikesWorkAgainAfterANetworkFailure() throws Exception {
		Elite.login(310);
		open("1");
		View first = group(0);
		View like = first.findViewById(R.id.questionanswer_fatherlistview_praisetv);
		// On question 1, answer 0's likes go from 12 to 13. A second like by the same user is
		// refused and leaves 13.
		assertEquals("点赞成功", toastAfter(like));
		assertEquals("赞13", text(like));
		assertEquals("您已经赞过了", toastAfter(like));
		assertEquals("赞13", text(like));

		// The offline like fails. group(1) is built again online, so the retry uses a fresh row,
		// and its likes go from 3 to 4.
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(group(1).findViewById(R.id.questionanswer_fatherlistview_praisetv)));
		elite.online();
		View second = group(1).findViewById(R.id.questionanswer_fatherlistview_praisetv);
		assertEquals("点赞成功", toastAfter(second));
		assertEquals("赞4", text(second));
	}

	@Test
	public void askerAdoptsOneAnswerAndTheRowStaysAdopted() throws Exception {
		// User 309 asked question 3, so the adoption control shows on answer 1 with the text 采纳此条.
		Elite.login(309);
		open("3");
		View adopt = group(1).findViewById(R.id.questionanswer_fatherlistview_adoptlayout);
		assertEquals(View.VISIBLE, adopt.getVisibility());
		assertEquals("采纳此条", text(group(1).findViewById(R.id.questionanswer_fatherlistview_adopttv)));
		// The like is made before adopting. Adopting redraws the whole list, and row 0 must still
		// read 赞9 (8 + 1).
		View liked = group(0).findViewById(R.id.questionanswer_fatherlistview_praisetv);
		assertEquals("点赞成功", toastAfter(liked));
		assertEquals("采纳成功", toastAfter(adopt));
		// the list is drawn again from its data: the adoption and the like stay
		assertEquals("已采纳", text(group(1).findViewById(R.id.questionanswer_fatherlistview_adopttv)));
		assertEquals("赞9", text(group(0).findViewById(R.id.questionanswer_fatherlistview_praisetv)));
		// Adopting reply 5 sets its is_take to 1 and changes the answerer's (user 305) integral to
		// 130.
		assertEquals("1", elite.row("elite_reply", "5").get("is_take"));
		assertEquals("130", elite.backend.find("user", "id", "305").get("integral"));
		// Once an answer is adopted, clicking it again toasts that it is already adopted, and
		// another row toasts that the question already has an adopted answer.
		assertEquals("此条已采纳", toastAfter(group(1).findViewById(R.id.questionanswer_fatherlistview_adoptlayout)));
		assertEquals("该问题已采纳过答案", toastAfter(group(0).findViewById(R.id.questionanswer_fatherlistview_adoptlayout)));
	}

	@Test
	public void heartCollectsAndUncollectsTheQuestion() throws Exception {
		open("1");
		// Collecting needs a login first. Afterwards the heart turns love_p and a store row is
		// written; reopening the page keeps love_p, and a second click turns it love_d and deletes
		// the row.
		View heart = page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_collectionlayout);
		heart.performClick();
		next(page, LoginActivity.class);
		Elite.login(310);
		assertEquals("收藏成功", toastAfter(heart));
		assertEquals(R.drawable.love_p, heartDrawable());
		Map<String, String> stored = collected();
		assertEquals("elite", stored.get("pointer"));
		assertEquals("精英问答", stored.get("atype"));
		open("1");
		assertEquals(R.drawable.love_p, heartDrawable());
		assertEquals("已取消收藏", toastAfter(page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_collectionlayout)));
		assertEquals(R.drawable.love_d, heartDrawable());
		assertNull(collected());
	}

	@Test
	public void sharingSendsTheQuestionToWechatAndWeiboAndMailCarriesTheLink() throws Exception {
		open("1");
		View share = page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_sharelayout);
		// The share popup's buttons are private fields read by name. WeChat is checked for both
		// the chat scene and the timeline scene, using the request read from WXAPIFactory.sent.
		share.performClick();
		popup("weixiniv").performClick();
		SendMessageToWX.Req chat = WXAPIFactory.sent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("校企桥精英问答", chat.message.title);
		assertEquals(Bridge_URL.BASE_URL + "elite/question/1", chat.message.mediaObject.webpageUrl);
		assertNotNull(chat.message.thumb);
		share.performClick();
		popup("weixinfriendiv").performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.scene);
		share.performClick();
		// The first Weibo click only saves a token; a second one shares a text with the question
		// link and an image.
		assertEquals("保存Token成功", toastAfter(popup("xinweiboiv"))); // signs in first
		share.performClick();
		assertEquals("分享成功", toastAfter(popup("xinweiboiv")));
		WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertEquals("我在校企桥精英问答发现了一个不错的问答！\n" + Bridge_URL.BASE_URL + "elite/question/1", weibo.textObject.text);
		assertNotNull(weibo.imageObject.image);
		share.performClick();
		// Mail goes through a chooser titled 选择邮箱工具, and the wrapped intent carries the subject
		// and ends with the link.
		popup("emailiv").performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals("选择邮箱工具", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("校企桥精英问答", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("问答链接：" + Bridge_URL.BASE_URL + "elite/question/1"));
	}

	/**
	 * Builds the detail activity for pid and waits until the show layout is visible, which means
	 * the question has loaded.
	 */
	private void open(String pid) throws Exception {
		page = Robolectric.buildActivity(EliteCircleQuestionAnswerDetailedActivity.class, new Intent().putExtra("pid", pid))
				.setup().get();
		// After the wait, the content layout is passed to Backend.placeholders.
		Backend.until(() -> page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_showlayout)
				.getVisibility() == View.VISIBLE);
		Backend.placeholders((ViewGroup) page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_contentlinearlayout));
	}

	/** Focus back on the page after a reply: it loads page 1 again. */
	private void reload() throws Exception {
		// The reload is detected by the list getting a different adapter object, not by any change
		// in its contents.
		ExpandableListAdapter before = answers();
		page.onWindowFocusChanged(true);
		Backend.until(() -> answers() != before);
	}

	private ExpandableListAdapter answers() {
		return ((ExpandableListView) page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_listview))
				.getExpandableListAdapter();
	}

	private View group(int g) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_listview);
		// A null convertView makes the adapter build a new group view each time, so clicks and
		// texts act on the current data.
		return answers().getGroupView(g, true, null, list);
	}

	private View child(int g, int c) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_listview);
		// The isLastChild flag is true only for the group's final comment, matching how the list
		// itself would ask.
		return answers().getChildView(g, c, c == answers().getChildrenCount(g) - 1, null, list);
	}

	private static Dialog dialog(Class<? extends Dialog> type) {
		// Takes the most recently created dialog and requires it to be of the expected class and
		// currently showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(type, d.getClass());
		assertTrue(d.isShowing());
		return d;
	}

	private View popup(String field) {
		// Reads one of the share popup's private button fields by its name.
		return ReflectionHelpers.getField(page, field);
	}

	/** User 310's collection of question 1. */
	private Map<String, String> collected() {
		// A linear scan of the store table. It returns the first row with member_id 310 and aid 1,
		// or null if there is none.
		for (Map<String, String> st : elite.backend.table("store")) {
			if ("310".equals(st.get("member_id")) && "1".equals(st.get("aid"))) {
				return st;
			}
		}
		return null;
	}

	private int heartDrawable() {
		ImageView heart = (ImageView) page.findViewById(R.id.activity_elitecirclequestionanswerdetailed_collectioniv);
		// Returns the drawable resource id the heart's background was created from, so tests can
		// compare it with love_p or love_d.
		return shadowOf(heart.getBackground()).getCreatedFromResId();
	}
}
