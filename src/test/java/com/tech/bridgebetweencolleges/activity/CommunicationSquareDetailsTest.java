/*
 * Drives the post-detail screen with Robolectric against a backend whose tables the tests read and
 * edit. The tests cover how the screen loads a post, pages and posts replies, reports a reply,
 * toggles the collection heart, shares the post, and opens avatars and pictures. Most tests build
 * the activity with "tid" and "rid" extras through open, which waits for the show layout to become
 * visible before any view is read. Login state and Bridge_URL.BASE_URL are static, so setUp logs
 * out, and tearDown restores the URL and then runs the undo actions recorded by undoTable and add,
 * newest first.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.rows;
import static com.tech.bridgebetweencolleges.activity.CommunicationSquareListTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.CommunicationSquareReplyDialog;
import com.tech.bridgebetweencolleges.mywidget.CommunicationSquareReportDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunicationSquareDetailsTest {

	/**
	 * Each test instance gets its backend from Backend.start(); the tests read stored rows with
	 * find and edit tables through table.
	 */
	private final BackendServer backend = Backend.start();
	/**
	 * Captured before any test rewrites the static URL, so that tearDown can put it back.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;
	/**
	 * Restore actions for backend tables. undoTable and add insert at index 0, so tearDown runs
	 * them in reverse order of recording.
	 */
	private final List<Runnable> undo = new ArrayList<Runnable>();
	private CommunicationSquareDetailsActivity detail;

	@Before
	public void setUp() {
		// Login state is static and would otherwise carry over from the previous test, so every
		// test starts logged out with no key.
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		// Several tests point the URL at port 1 on loopback to force failures; without this reset
		// every later test's requests would fail.
		Bridge_URL.BASE_URL = baseUrl;
		for (Runnable r : undo) {
			r.run();
		}
	}

	@Test
	public void postShowsItsBodyAndFirstRepliesAndCountsTheRead() throws Exception {
		// The row map is fetched before the screen opens and checked again afterwards. read_num
		// reaching read + 1 in that same map shows the screen's visit was written to the stored
		// row, not just to the label.
		Map<String, String> post = backend.find("forum_post", "id", "1");
		int read = Integer.parseInt(post.get("read_num"));
		open("1", "1");
		assertEquals("2024届秋招经验分享：从简历到offer", text(R.id.activity_communicationsquaredetails_titletv));
		assertEquals("求职交流", text(R.id.activity_communicationsquaredetails_title_typetv));
		assertEquals(String.valueOf(read + 1), text(R.id.activity_communicationsquaredetails_title_readtv));
		assertEquals(String.valueOf(read + 1), post.get("read_num"));
		assertEquals("7", text(R.id.activity_communicationsquaredetails_title_replytv));
		// The reply count is also kept in the activity's static field reply, as well as in the
		// label.
		assertEquals("7", CommunicationSquareDetailsActivity.reply);
		assertEquals("苏婉清", text(R.id.activity_communicationsquaredetails_hostnametv));
		assertEquals("2024-05-06 09:30", text(R.id.activity_communicationsquaredetails_hosttimetv));
		// love_d is the heart shown when the post is not collected, as it is for a logged-out
		// user; the collect test shows love_p once a post is collected.
		assertEquals(R.drawable.love_d, heart());
		ViewGroup body = (ViewGroup) detail.findViewById(R.id.activity_communicationsquaredetails_contentlinearlayout);
		// Both paragraphs of a text-only body land in a single TextView, joined by a newline.
		assertEquals(1, body.getChildCount());
		assertEquals("去年秋招一共投了四十多家公司，拿到了三个offer，整理了一些经验。\n简历一定要突出项目经历，写清楚自己负责的部分和结果。",
				((TextView) body.getChildAt(0)).getText().toString());

		ListView replies = replies();
		// Only 5 of the post's 7 replies are on the first page; the other 2 come from the "more"
		// header in the next test.
		assertEquals(5, rows(replies).getCount());
		View first = rows(replies).getView(0, null, replies);
		assertEquals("周子航", text(first, R.id.communicationsquaredetails_replylistviewitem_rentv));
		assertEquals("1楼", text(first, R.id.communicationsquaredetails_replylistviewitem_hosttv));
		assertEquals("写得很详细，收藏了！", text(first, R.id.communicationsquaredetails_replylistviewitem_contexttv));
		assertEquals("主要是后端开发和测试开发。", text(rows(replies).getView(2, null, replies), R.id.communicationsquaredetails_replylistviewitem_contexttv));
	}

	@Test
	public void moreLoadsTheRemainingReplies() throws Exception {
		open("1", "1");
		TextView more = (TextView) detail.findViewById(R.id.communicationsquare_header_tv);
		// The label is checked inside the lambda, before the request returns, so it still shows
		// the loading text; toastAfter then yields the toast raised when the load completes.
		assertEquals("成功加载2条新回复", toastAfter(() -> {
			more.performClick();
			assertEquals("更多回复加载中...", more.getText().toString());
		}));
		assertEquals("加载更多", more.getText().toString());
		ListView replies = replies();
		// 5 first-page rows plus the 2 loaded rows gives 7.
		assertEquals(7, rows(replies).getCount());
		View last = rows(replies).getView(6, null, replies);
		assertEquals("7楼", text(last, R.id.communicationsquaredetails_replylistviewitem_hosttv));
		assertEquals("顶一下", text(last, R.id.communicationsquaredetails_replylistviewitem_contexttv));
		// Once every reply is loaded, a further click reports that there are no new replies.
		assertEquals("暂时没有新回复了", toastAfter(more::performClick));
	}

	@Test
	public void failedMoreRepliesCanBeRetried() throws Exception {
		open("1", "1");
		TextView more = (TextView) detail.findViewById(R.id.communicationsquare_header_tv);
		// Nothing listens on port 1, so the request fails.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		assertEquals(StringUtils.getFailureString(), toastAfter(more::performClick));
		// A failed load resets the label and leaves the list at 5, which is what lets the retry
		// below load the same 2 replies.
		assertEquals("加载更多", more.getText().toString());
		assertEquals(5, rows(replies()).getCount());
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("成功加载2条新回复", toastAfter(more::performClick));
		assertEquals(7, rows(replies()).getCount());
	}

	// replies, and the list row's reply count on return
	@Test
	public void repliesFromTheBarAndFromAReplyRowJoinThePost() throws Exception {
		login("k13700000283");
		// Posting a reply writes to forum_reply, so the table is snapshotted and restored after
		// the test.
		undoTable("forum_reply");
		Intent i = new Intent().putExtra("id", "1").putExtra("name", "求职交流").putExtra("typesss", "一般").putExtra("result", "其他");
		// The detail screen is reached from the board list rather than through open, so that the
		// end of the test can check that the board's row count refreshes.
		CommunicationSquareListActivity board = Robolectric.buildActivity(CommunicationSquareListActivity.class, i).setup().get();
		ListView posts = (ListView) board.findViewById(R.id.activity_communicationsquarelist_contentlistview);
		Backend.until(() -> posts.getVisibility() == View.VISIBLE);
		posts.performItemClick(null, 3, 0); // 国企和互联网公司怎么选？
		// The board's started intent, carrying the clicked post's extras, becomes the detail
		// activity's intent.
		detail = Robolectric.buildActivity(CommunicationSquareDetailsActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
		loaded();
		assertEquals("此帖子暂无回复", text(R.id.activity_communicationsquaredetails_replynodatetv));

		detail.findViewById(R.id.activity_communicationsquaredetails_replylayout).performClick();
		assertEquals("回复成功", send(replyDialog(), "先想清楚自己更看重稳定还是成长"));
		// back() fakes the focus returning once the dialog closes. The screen reloads on that, so
		// the waits poll for a count of 1 and a visible list.
		back();
		Backend.until(() -> "1".equals(text(R.id.activity_communicationsquaredetails_title_replytv)));
		Backend.until(() -> replies().getVisibility() == View.VISIBLE);
		View mine = rows(replies()).getView(0, null, replies());
		assertEquals("王梦琪", text(mine, R.id.communicationsquaredetails_replylistviewitem_rentv));
		assertEquals("先想清楚自己更看重稳定还是成长", text(mine, R.id.communicationsquaredetails_replylistviewitem_contexttv));
		ViewGroup body = (ViewGroup) detail.findViewById(R.id.activity_communicationsquaredetails_contentlinearlayout);
		assertEquals(1, body.getChildCount()); // the body is not built twice

		// Replying from a reply row still stores the reply against the post: its pid is "3", the
		// same as the reply sent from the bar.
		mine.findViewById(R.id.communicationsquaredetails_replylistviewitem_replytv).performClick();
		assertEquals("回复成功", send(replyDialog(), "补充：也可以问问学长学姐"));
		back();
		Backend.until(() -> "2".equals(text(R.id.activity_communicationsquaredetails_title_replytv)));
		assertEquals(2, rows(replies()).getCount());
		assertEquals("3", backend.find("forum_reply", "content", "补充：也可以问问学长学姐").get("pid"));

		// Regaining focus refreshes the board. The post clicked at item position 3 is read back at
		// adapter row 2, and now shows 2 replies.
		board.onWindowFocusChanged(true);
		assertEquals("2", text(rows(posts).getView(2, null, posts), R.id.hotessencelistlistviewitem_replytv));
	}

	@Test
	public void replyNeedsTextAndALogin() throws Exception {
		// Logged out, each of the four actions (reply bar, row reply, row report, collect) starts
		// LoginActivity instead of acting.
		open("2", "1");
		detail.findViewById(R.id.activity_communicationsquaredetails_replylayout).performClick();
		next(LoginActivity.class);
		View row = rows(replies()).getView(0, null, replies());
		row.findViewById(R.id.communicationsquaredetails_replylistviewitem_replytv).performClick();
		next(LoginActivity.class);
		row.findViewById(R.id.communicationsquaredetails_replylistviewitem_reporttv).performClick();
		next(LoginActivity.class);
		detail.findViewById(R.id.activity_communicationsquaredetails_collectionlayout).performClick();
		next(LoginActivity.class);

		login("k13700000283");
		detail.findViewById(R.id.activity_communicationsquaredetails_replylayout).performClick();
		Dialog dialog = replyDialog();
		// Empty and whitespace-only inputs are all rejected with the same toast, and the dialog
		// stays open for another try.
		for (String blank : new String[] { "", "  ", "\n \n" }) {
			((EditText) dialog.findViewById(R.id.communicationsquarereply_editext)).setText(blank);
			dialog.findViewById(R.id.communicationsquarereply_tv).performClick();
			assertEquals("请先输入回复内容", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(dialog.isShowing());
		// Post 2 still has exactly one stored reply, so none of the blank sends reached the
		// backend.
		assertEquals(1, repliesOf("2"));

		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		// On a network failure the dialog stays open, so the same text can be resent from it.
		assertEquals(StringUtils.getFailureString(), send(dialog, "多练习"));
		assertTrue(dialog.isShowing());
		login("kGone"); // a session the server no longer knows
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("回复失败", send(dialog, "多练习"));
		// After the failure and the rejected session, the count is still 1, so neither send added
		// a row.
		assertEquals(1, repliesOf("2"));
	}

	@Test
	public void replyIsReportedOnceWithAReason() throws Exception {
		login("k13700000282");
		open("1", "1");
		// The snapshot is taken after open, so only the reports filed by this test are rolled
		// back.
		undoTable("forum_report");
		// Adapter row 3 holds the reply stored with id 4, which is checked below together with rid
		// 1, the post.
		rows(replies()).getView(3, null, replies()).findViewById(R.id.communicationsquaredetails_replylistviewitem_reporttv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommunicationSquareReportDialog);
		((EditText) dialog.findViewById(R.id.dialog_report_editext)).setText(" \n ");
		dialog.findViewById(R.id.dialog_report_tv).performClick();
		assertEquals("请先输入举报理由", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.dialog_report_editext)).setText("与帖子无关的广告");
		assertEquals("举报成功", toastAfter(() -> dialog.findViewById(R.id.dialog_report_tv).performClick()));
		assertFalse(dialog.isShowing());
		Map<String, String> report = backend.find("forum_report", "reply_id", "4");
		// The report records the member as 282 for the login key set at the start of the test.
		assertEquals("282", report.get("member_id"));
		assertEquals("1", report.get("rid"));
		assertEquals("与帖子无关的广告", report.get("body"));

		// A second report of the same reply by the same member is refused, and the dialog stays
		// open.
		rows(replies()).getView(3, null, replies()).findViewById(R.id.communicationsquaredetails_replylistviewitem_reporttv).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.dialog_report_editext)).setText("与帖子无关的广告");
		assertEquals("举报失败", toastAfter(() -> again.findViewById(R.id.dialog_report_tv).performClick()));
		assertTrue(again.isShowing());
	}

	@Test
	public void collectingTogglesTheHeartAndTheCollectionInMySpace() throws Exception {
		// The member on this key has already collected post 1, so the heart starts as love_p.
		login("k13700000260");
		open("1", "1");
		assertEquals(R.drawable.love_p, heart());

		login("k13700000264");
		// Another member opens the post with rid 2, which starts uncollected; collecting it puts
		// the post at the top of that member's collection list in MineSpaceActivity.
		open("1", "2");
		assertEquals(R.drawable.love_d, heart());
		View collect = detail.findViewById(R.id.activity_communicationsquaredetails_collectionlayout);
		assertEquals("收藏成功", toastAfter(collect::performClick));
		assertEquals(R.drawable.love_p, heart());
		ListView loves = mySpace().findViewById(R.id.activity_minespace_postlovelistview);
		assertEquals("群面中如何自然地表达观点", text(rows(loves).getView(0, null, loves), R.id.postlove_listviewitem_titletv));
		assertEquals("求职交流", text(rows(loves).getView(0, null, loves), R.id.postlove_listviewitem_typetv));

		// Reopening reads the state back from the server, so the heart is love_p without any
		// click.
		open("1", "2");
		assertEquals(R.drawable.love_p, heart());
		collect = detail.findViewById(R.id.activity_communicationsquaredetails_collectionlayout);
		assertEquals("已取消收藏", toastAfter(collect::performClick));
		assertEquals(R.drawable.love_d, heart());
		// With the only collection removed, the collection list in MineSpaceActivity shows its
		// no-data text.
		assertEquals("博文收藏暂无", ((TextView) mySpace().findViewById(R.id.activity_minespace_postlovenodatetv)).getText().toString());

		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		// A failed toggle leaves the heart as it was, love_d.
		assertEquals(StringUtils.getFailureString(), toastAfter(collect::performClick));
		assertEquals(R.drawable.love_d, heart());
	}

	@Test
	public void shareSendsThePostToWeChatAndWeiboAndByMail() throws Exception {
		open("1", "1");
		detail.findViewById(R.id.activity_communicationsquaredetails_sharelayout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View share = popup.getContentView();
		share.findViewById(R.id.sharepppopupview_weixiniv).performClick();
		// WXAPIFactory.sent holds the last request passed to it, so each share tap can be
		// inspected; the friend button uses the session scene and the moments button uses the
		// timeline scene.
		SendMessageToWX.Req chat = WXAPIFactory.sent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("校企桥交流广场", chat.message.title);
		assertTrue(chat.message.mediaObject.webpageUrl.matches("http://[^/]+/")); // the post has no link: the site's
		assertNotNull(chat.message.thumb);
		share.findViewById(R.id.sharepppopupview_pengyouquaniv).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.scene);
		share.findViewById(R.id.sharepppopupview_weiboiv).performClick(); // no token: signs in first
		assertEquals("保存Token成功", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.sharepppopupview_weiboiv).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// WeiboShareSDK.sent is read the same way; its text is the site label, the post title in
		// 《》 and the site root URL.
		WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertTrue(weibo.textObject.text.matches("校企桥交流广场《2024届秋招经验分享：从简历到offer》\nhttp://[^/]+/"));
		assertNotNull(weibo.imageObject.image);

		share.findViewById(R.id.sharepppopupview_emaiiv).performClick();
		// Mail is offered through a chooser wrapping a send intent with subject and text, and by
		// then the popup has been dismissed.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("选择邮箱工具", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("校企桥交流广场", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*帖子链接：http://[^/]+/"));
		assertFalse(popup.isShowing());
	}

	// markup-only text between pictures adds no empty text view
	@Test
	public void avatarsOpenSpacesAndBodyPicturesOpenFullSize() throws Exception {
		open("1", "1");
		detail.findViewById(R.id.activity_communicationsquaredetails_hostiv).performClick();
		// The poster's avatar opens that member's space with uid 280; a reply row's avatar opens
		// its author's space with uid 282 just below.
		assertEquals("280", next(MineSpacesActivity.class).getStringExtra("uid"));
		rows(replies()).getView(1, null, replies()).findViewById(R.id.communicationsquaredetails_replylistviewitem_piciv).performClick();
		assertEquals("282", next(MineSpacesActivity.class).getStringExtra("uid"));

		// The added post has an empty member_id and a body made of a paragraph, an image and an
		// empty paragraph; add registers its removal for tearDown.
		add("forum_post", "id", "901", "pt_id", "3", "st", "", "member_id", "", "title", "实验报告格式参考", "body",
				"<p>格式如下：</p><img src=\"/upload/forum/report.jpg\"><p></p>", "c_time", "2024-05-08 10:00", "is_pop", "",
				"is_recommend", "", "read_num", "0", "url", "");
		open("3", "901");
		ViewGroup body = (ViewGroup) detail.findViewById(R.id.activity_communicationsquaredetails_contentlinearlayout);
		// Two children: the first paragraph's text and the image.
		assertEquals(2, body.getChildCount());
		assertEquals("格式如下：", ((TextView) body.getChildAt(0)).getText().toString());
		assertTrue(body.getChildAt(1) instanceof ImageView);
		Backend.placeholders(body);
		body.getChildAt(1).performClick();
		Intent big = next(PositionCompanyBigImagesActivity.class);
		// The image's relative src is resolved against the server root; the path is passed as the
		// message so a mismatch prints it.
		assertTrue(big.getStringExtra("path"), big.getStringExtra("path").matches("http://[^/]+/upload/forum/report\\.jpg"));
		assertEquals("实验报告格式参考", big.getStringExtra("introduction"));
		detail.findViewById(R.id.activity_communicationsquaredetails_hostiv).performClick();
		// With no member_id on the post, tapping the poster's avatar shows the failure toast
		// instead of starting a screen.
		assertEquals("查看空间失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPostAndNetworkFailureReplaceThePost() throws Exception {
		// A rid with no stored post gives the not-found text and hides the show layout.
		detail = Robolectric.buildActivity(CommunicationSquareDetailsActivity.class,
				new Intent().putExtra("tid", "1").putExtra("rid", "999")).setup().get();
		TextView error = (TextView) detail.findViewById(R.id.activity_communicationsquaredetails_errortv);
		Backend.until(() -> "该帖子不存在或已被删除".equals(error.getText().toString()));
		assertEquals(View.GONE, detail.findViewById(R.id.activity_communicationsquaredetails_showlayout).getVisibility());

		// When the server cannot be reached, the error text shows the shared failure string.
		Bridge_URL.BASE_URL = "http://127.0.0.1:1/";
		detail = Robolectric.buildActivity(CommunicationSquareDetailsActivity.class,
				new Intent().putExtra("tid", "1").putExtra("rid", "1")).setup().get();
		TextView failed = (TextView) detail.findViewById(R.id.activity_communicationsquaredetails_errortv);
		Backend.until(() -> StringUtils.getFailureString().equals(failed.getText().toString()));
	}

	/**
	 * Builds and sets up a fresh detail activity for the post, replacing detail, and returns only
	 * once it has loaded.
	 */
	private void open(String tid, String rid) throws Exception {
		detail = Robolectric.buildActivity(CommunicationSquareDetailsActivity.class,
				new Intent().putExtra("tid", tid).putExtra("rid", rid)).setup().get();
		loaded();
	}

	private void loaded() throws Exception {
		// The show layout becoming visible is the signal that the post's data has arrived;
		// Backend.until polls for it.
		Backend.until(() -> detail.findViewById(R.id.activity_communicationsquaredetails_showlayout).getVisibility() == View.VISIBLE);
	}

	/**
	 * Sets both static fields that the screens read for the session; the key is what requests
	 * carry to the server.
	 */
	private static void login(String key) {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(key);
	}

	private static Dialog replyDialog() {
		// The latest dialog must be a showing reply dialog; this fails fast if a tap opened
		// something else or nothing at all.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CommunicationSquareReplyDialog);
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Types the text into the reply dialog, taps send, and returns the toast text that the send
	 * raised.
	 */
	private static String send(Dialog d, String text) throws Exception {
		((EditText) d.findViewById(R.id.communicationsquarereply_editext)).setText(text);
		return toastAfter(() -> d.findViewById(R.id.communicationsquarereply_tv).performClick());
	}

	/** The dialog is gone: the screen gets the focus back. */
	private void back() {
		detail.onWindowFocusChanged(true);
	}

	/**
	 * Returns the resource id that the heart's background drawable was created from: love_p when
	 * collected, love_d when not.
	 */
	private int heart() {
		View iv = detail.findViewById(R.id.activity_communicationsquaredetails_collectioniv);
		return shadowOf(iv.getBackground()).getCreatedFromResId();
	}

	private static MineSpaceActivity mySpace() throws Exception {
		// Builds the space screen for whoever is logged in and waits until its scroll view shows,
		// meaning its lists have loaded.
		MineSpaceActivity space = Robolectric.buildActivity(MineSpaceActivity.class).setup().get();
		Backend.until(() -> space.findViewById(R.id.activity_minespace_scrollview).getVisibility() == View.VISIBLE);
		return space;
	}

	private ListView replies() {
		return (ListView) detail.findViewById(R.id.activity_communicationsquaredetails_replylistview);
	}

	/**
	 * Counts stored replies whose pid matches; tests use it to prove that rejected sends added
	 * nothing.
	 */
	private int repliesOf(String pid) {
		int n = 0;
		for (Map<String, String> r : backend.table("forum_reply")) {
			n += pid.equals(r.get("pid")) ? 1 : 0;
		}
		return n;
	}

	private Intent next(Class<? extends Activity> screen) {
		// Each call takes the next started intent off the queue, so consecutive calls check
		// consecutive navigations in order.
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// Changes to the stand-in's state, undone after the test.

	private void undoTable(String table) {
		// A copy is kept because the live list itself is mutated. clear and addAll then restore
		// the exact earlier rows, which also undoes any removals.
		List<Map<String, String>> before = new ArrayList<Map<String, String>>(backend.table(table));
		undo.add(0, () -> {
			backend.table(table).clear();
			backend.table(table).addAll(before);
		});
	}

	/**
	 * kv alternates keys and values; an odd count throws when kv[i + 1] runs past the end.
	 * LinkedHashMap keeps the columns in the given order.
	 */
	private void add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		backend.table(table).add(row);
		// Removal targets this row map, so only the added row is taken out again.
		undo.add(0, () -> backend.table(table).remove(row));
	}
}
