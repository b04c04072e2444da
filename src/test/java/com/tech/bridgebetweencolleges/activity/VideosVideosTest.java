/*
 * Drives VideosVideosActivity through open(id), which builds it with the course id and an empty
 * path, keeps its chapter and comment lists, and waits for the loading image to disappear.
 * Playback is detected only through the URL last loaded into the player WebView, read by played().
 * Comment tests open the comments tab through showComments and then inspect row views or the rows
 * stored in the Courses tables. The activity's static fields f_positions, positions and
 * replydialogs are read directly. Those fields are static, so they outlive one activity instance.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.count;
import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.rowView;
import static com.tech.bridgebetweencolleges.activity.Courses.text;
import static com.tech.bridgebetweencolleges.activity.Courses.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Courses.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.domain.Section;
import com.tech.bridgebetweencolleges.mywidget.ReplyDialog;
import com.tech.bridgebetweencolleges.mywidget.ReportDialog;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A course's videos and comments (VideosVideosActivity) with its reply and report dialogs. */
@RunWith(RobolectricTestRunner.class)
public class VideosVideosTest {

	/**
	 * Fresh for each test and restored in tearDown, so posted comments, replies and reports stay
	 * within one test.
	 */
	private Courses courses;
	private VideosVideosActivity screen;
	/**
	 * Both list fields are refreshed on each open, so they always belong to the current screen.
	 */
	private ExpandableListView chapters;
	private ListView comments;

	@Before
	public void setUp() {
		courses = new Courses();
	}

	@After
	public void tearDown() throws Exception {
		courses.restore();
	}

	@Test
	public void theChaptersAreListedAndAVideoPlays() throws Exception {
		Courses.login(204);
		open("1");
		// Course 1 has two chapters; the second has two videos.
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
		assertEquals("第二章 基本语法", ((Section) chapters.getExpandableListAdapter().getGroup(1)).getTitle());
		assertEquals(2, chapters.getExpandableListAdapter().getChildrenCount(1));

		// the play button starts the first video
		screen.findViewById(R.id.activity_videosvideos_playerstatus).performClick();
		Backend.until(() -> (Bridge_URL.BASE_URL + "video/1.mp4").equals(played()));
		// After the play button the static positions read group 0, child 0.
		assertEquals(0, VideosVideosActivity.f_positions);
		assertEquals(0, VideosVideosActivity.positions);
		// Flat position 1 is group 0's first child, the video already playing, so the tap only
		// toasts.
		assertEquals("此视频正在播放中", toastWhen(() -> chapters.performItemClick(null, 1, 0)));

		chapters.expandGroup(1);
		// Position 5 lands on group 1's second child, (1,1), only with group 0 expanded above it
		// holding two children: header 0, children 1 to 2, group 1 header 3, children 4 to 5.
		chapters.performItemClick(null, 5, 0); // 2.2 流程控制
		Backend.until(() -> (Bridge_URL.BASE_URL + "video/4.mp4").equals(played()));
		assertEquals(1, VideosVideosActivity.f_positions);
		assertEquals(1, VideosVideosActivity.positions);
	}

	@Test
	public void aPricedCoursePlaysOnlyForItsBuyer() throws Exception {
		Courses.login(204);
		open("3");
		// User 204 has not bought course 3, so there is no video path, the no-player view shows
		// and nothing is loaded.
		assertEquals("视频播放路径为空", toastAfter(screen.findViewById(R.id.activity_videosvideos_playerstatus)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_videosvideos_noplayervideo).getVisibility());
		assertNull(played());

		// User 200 has bought course 3, so the same button plays its video.
		Courses.login(200);
		open("3");
		screen.findViewById(R.id.activity_videosvideos_playerstatus).performClick();
		Backend.until(() -> (Bridge_URL.BASE_URL + "video/5.mp4").equals(played()));
	}

	@Test
	public void coursesWithoutVideosOrChaptersSaySo() throws Exception {
		Courses.login(204);
		open("5"); // a chapter without videos
		assertEquals(1, chapters.getExpandableListAdapter().getGroupCount());
		// The chapter exists but holds no video, so the play button only toasts.
		assertEquals("抱歉，此课程无可看视频", toastAfter(screen.findViewById(R.id.activity_videosvideos_playerstatus)));

		open("6"); // no chapters
		assertEquals("抱歉，此课程下暂无章节", text(screen, R.id.activity_videosvideos_nodatetv));
		assertEquals(View.GONE, chapters.getVisibility());

		Courses.offline();
		open("1");
		// With the backend offline the no-data text shows StringUtils' failure text.
		assertEquals(StringUtils.getFailureString(), text(screen, R.id.activity_videosvideos_nodatetv));
	}

	@Test
	public void theCommentsAreListedOldestFirstWithTheQuotedComment() throws Exception {
		// No login is needed to read comments.
		open("1");
		assertEquals("切换到评论列表", showComments(2));
		assertEquals("赵磊", text(rowView(comments, 0).findViewById(R.id.comment_listviewitem_rentv)));
		// Floors count from 1 in list order, and the first comment quotes nothing.
		assertEquals("1楼", text(rowView(comments, 0).findViewById(R.id.comment_listviewitem_hosttv)));
		assertEquals(View.GONE, rowView(comments, 0).findViewById(R.id.comment_listviewitem_hostorpostlayout).getVisibility());
		View reply = rowView(comments, 1);
		assertEquals("2楼", text(reply.findViewById(R.id.comment_listviewitem_hosttv)));
		assertEquals("同感，第二章的例子也很好。", text(reply.findViewById(R.id.comment_listviewitem_contexttv)));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.comment_listviewitem_hostorpostlayout).getVisibility());
		// The quoted author's name ends with a space.
		assertEquals("赵磊 ", text(reply.findViewById(R.id.comment_listviewitem_othertv)));
		assertEquals("讲得很清楚，适合零基础入门。", text(reply.findViewById(R.id.comment_listviewitem_othercontexttv)));
		// The chapters tab toasts when switched back.
		assertEquals("切换到章节列表", toastAfter(screen.findViewById(R.id.activity_videosvideos_videolayout)));
	}

	@Test
	public void aCourseWithoutCommentsOffersTheTopInput() throws Exception {
		open("4");
		screen.findViewById(R.id.activity_videosvideos_commentlayout).performClick();
		Backend.until(() -> "该课程暂无评论".equals(text(screen, R.id.activity_videosvideos_comment_nodatetv)));
		// With no comments the top input is shown and the list is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_videosvideos_commentdetailstoplayout).getVisibility());
		assertEquals(View.GONE, comments.getVisibility());

		Courses.offline();
		screen.findViewById(R.id.activity_videosvideos_commentlayout).performClick(); // toasts the tab, then the failure
		Backend.until(() -> StringUtils.getFailureString().equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCommentIsPostedAndShown() throws Exception {
		Courses.login(204);
		open("4");
		showComments(0);
		View send = screen.findViewById(R.id.activity_videosvideos_commentdetailstv);
		// Empty input only toasts a prompt and posts nothing.
		assertEquals("请先输入评论内容", toastAfter(send));
		// The surrounding spaces are trimmed; the shown row holds the inner text.
		type(screen, R.id.activity_videosvideos_commentdetailset, "  图层讲得很细  ");
		assertEquals("发表成功", toastAfter(send));
		Backend.until(() -> count(comments) == 1);
		assertEquals("周小舟", text(rowView(comments, 0).findViewById(R.id.comment_listviewitem_rentv)));
		assertEquals("图层讲得很细", text(rowView(comments, 0).findViewById(R.id.comment_listviewitem_contexttv)));
		// Once a comment exists the top input is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.activity_videosvideos_commentdetailstoplayout).getVisibility());

		// the input above the comments
		EditText header = (EditText) screen.findViewById(R.id.activity_videosvideos_commentdetailsetsssss);
		header.setText("练习素材在哪里下载？");
		assertEquals("发表成功", toastAfter(screen.findViewById(R.id.activity_videosvideos_commentdetailstvsssss)));
		// A successful post clears the header input.
		assertEquals("", header.getText().toString());
		Backend.until(() -> count(comments) == 2);
		// The second stored row for course 4 is the header post, with poster 204 and repid 0.
		Map<String, String> saved = courses.rows("course_comment", "course_id", "4").get(1);
		assertEquals("204", saved.get("pubid"));
		assertEquals("0", saved.get("repid"));
	}

	@Test
	public void commentingRepliesAndReportsNeedALogin() throws Exception {
		open("1");
		showComments(2);
		// Posting, replying and reporting all send a logged-out user to LoginActivity.
		type(screen, R.id.activity_videosvideos_commentdetailsetsssss, "不错");
		screen.findViewById(R.id.activity_videosvideos_commentdetailstvsssss).performClick();
		next(screen, LoginActivity.class);
		rowView(comments, 0).findViewById(R.id.comment_listviewitem_replytv).performClick();
		next(screen, LoginActivity.class);
		rowView(comments, 0).findViewById(R.id.comment_listviewitem_reporttv).performClick();
		next(screen, LoginActivity.class);
		// None of these actions stored a comment, so course 1 still has two.
		assertEquals(2, courses.rows("course_comment", "course_id", "1").size());
	}

	@Test
	public void aReplyQuotesTheCommentAndShowsOnReturn() throws Exception {
		Courses.login(204);
		open("1");
		showComments(2);
		rowView(comments, 0).findViewById(R.id.comment_listviewitem_replytv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ReplyDialog);
		View send = d.findViewById(R.id.dialog_reply_tv);
		// An empty reply only toasts; after a successful one the dialog is dismissed.
		assertEquals("请先输入回复内容", toastAfter(send));
		((EditText) d.findViewById(R.id.dialog_reply_editext)).setText("谢谢推荐");
		assertEquals("回复成功", toastAfter(send));
		assertFalse(d.isShowing());

		// Regaining window focus makes the screen reload the comments, so the reply shows up as
		// the third row.
		screen.onWindowFocusChanged(true);
		Backend.until(() -> count(comments) == 3);
		View reply = rowView(comments, 2);
		assertEquals("谢谢推荐", text(reply.findViewById(R.id.comment_listviewitem_contexttv)));
		assertEquals("赵磊 ", text(reply.findViewById(R.id.comment_listviewitem_othertv)));
		// The static reply flag must be false again after the reply.
		assertFalse(VideosVideosActivity.replydialogs);
	}

	@Test
	public void aCommentIsReported() throws Exception {
		Courses.login(204);
		open("1");
		showComments(2);
		rowView(comments, 1).findViewById(R.id.comment_listviewitem_reporttv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ReportDialog);
		View send = d.findViewById(R.id.dialog_report_tv);
		assertEquals("请先输入举报理由", toastAfter(send));
		((EditText) d.findViewById(R.id.dialog_report_editext)).setText("与课程无关");
		assertEquals("举报成功", toastAfter(send));
		List<Map<String, String>> reports = courses.rows("course_report", "uid", "204");
		assertEquals(1, reports.size());
		// Reporting row 1 stores comment id 2 together with the reason as the body.
		assertEquals("2", reports.get(0).get("comment_id"));
		assertEquals("与课程无关", reports.get(0).get("body"));
	}

	private void open(String id) throws Exception {
		screen = Robolectric.buildActivity(VideosVideosActivity.class,
				new Intent().putExtra("albumId", id).putExtra("path", "")).setup().get();
		chapters = (ExpandableListView) screen.findViewById(R.id.activity_videosvideos_videolistview);
		comments = (ListView) screen.findViewById(R.id.activity_videosvideos_commentlistview);
		// The loading image is hidden once the load finishes, whether it succeeded or failed.
		Backend.until(() -> screen.findViewById(R.id.activity_videosvideos_startiv).getVisibility() == View.GONE);
	}

	/** Opens the comments tab, waits for the given number of comments; returns the tab's toast. */
	private String showComments(int n) throws Exception {
		String toast = toastAfter(screen.findViewById(R.id.activity_videosvideos_commentlayout));
		// With n of 0 the count alone could match before the load finishes, so the no-data text
		// must also be visible.
		Backend.until(() -> count(comments) == n && (n > 0 || screen.findViewById(R.id.activity_videosvideos_comment_nodatetv)
				.getVisibility() == View.VISIBLE));
		return toast;
	}

	private String played() {
		// Returns null while nothing has been loaded into the player.
		return shadowOf((WebView) screen.findViewById(R.id.activity_videosvideos_playerwv)).getLastLoadedUrl();
	}

	private static String toastWhen(Runnable action) throws Exception {
		// Clears earlier toasts, so the wait ends only after the action's own toast.
		ShadowToast.reset();
		action.run();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
