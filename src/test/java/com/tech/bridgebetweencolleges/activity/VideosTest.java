/*
 * Drives VideosActivity through open(id, type), which builds it with albumId and type extras and
 * waits until the loading text is replaced or hidden. Fixture tables come from a Courses instance
 * created for each test and restored afterwards. Courses.login(uid) and Courses.offline() change
 * what later opens see, so several tests reopen the page after calling them. Assertions read text
 * views and adapters, the intents and dialogs the page starts, and for sharing the static sent
 * fields of the WeChat and Weibo SDK classes.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.popup;
import static com.tech.bridgebetweencolleges.activity.Courses.text;
import static com.tech.bridgebetweencolleges.activity.Courses.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.mywidget.OrderDialog;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.weiboapi.AccessTokenKeeper;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A course's page (VideosActivity): details, schedule, study / buy / order, related jobs, sharing. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/**
	 * Fresh for each test; row() edits its tables and rows() reads them back for assertions.
	 */
	private Courses courses;
	/**
	 * Replaced by every open call, so later findViewById checks read the newest page.
	 */
	private VideosActivity screen;

	@Before
	public void setUp() {
		courses = new Courses();
	}

	@After
	public void tearDown() throws Exception {
		// Returns the fixture tables changed by a test, such as the edited intro of course 4,
		// before the next test runs.
		courses.restore();
	}

	@Test
	public void aCoursePageShowsItsDetailsHostAndRelatedJobs() throws Exception {
		open("2", "train");
		assertEquals("Android开发实训", text(screen, R.id.activity_videos_titletv));
		assertEquals("培训课程", text(screen, R.id.activity_videos_midtv1));
		// source in the 来源 slot and mode in the 方式 slot, as in the lists
		assertEquals("华信培训中心", text(screen, R.id.activity_videos_midtv2));
		assertEquals("线下面授", text(screen, R.id.activity_videos_midtv3));
		// The starting count and the capacity sit in two views, "开班人数：12" and "/30".
		assertEquals("开班人数：12", text(screen, R.id.activity_videos_startnumtv));
		assertEquals("/30", text(screen, R.id.activity_videos_startnumtvss));
		// A price of 199 makes the start button read "购买课程" for a user who has not bought the
		// course.
		assertEquals("199", text(screen, R.id.activity_videos_isfreetv));
		assertEquals("购买课程", text(screen, R.id.activity_videos_startstudenttv));
		assertEquals("加入课表", text(screen, R.id.activity_videos_lovetv));
		assertEquals("王建国", text(screen, R.id.activity_videos_hostdetailed_hosttv));
		assertEquals("十年Java开发经验，现任校企桥学院讲师，主讲Java与Android课程。", text(screen, R.id.activity_videos_hostdetailed_detailedtv));
		LinearLayout intro = (LinearLayout) screen.findViewById(R.id.activity_videos_navigation_synopsiscontentlayout);
		assertEquals("企业真实项目驱动的Android开发实训。", text(intro.getChildAt(0)));
		GridView jobs = (GridView) screen.findViewById(R.id.activity_videos_bottomlayoutss_gridview);
		assertEquals(2, jobs.getAdapter().getCount());
		View job = jobs.getAdapter().getView(1, null, jobs);
		assertEquals("UI设计实习生", text(job.findViewById(R.id.courseposition_gridviewitem_positiontv)));
		assertEquals("上海", text(job.findViewById(R.id.courseposition_gridviewitem_areatv)));

		// The outline tab toasts its name and shows the outline, whose first child holds the first
		// project's text.
		assertEquals("切换到提纲", toastAfter(screen.findViewById(R.id.activity_videos_navigation_outlinelayout)));
		LinearLayout outline = (LinearLayout) screen.findViewById(R.id.activity_videos_navigation_outlinecontentlayout);
		assertEquals(View.VISIBLE, outline.getVisibility());
		assertEquals("项目一 新闻客户端", text(outline.getChildAt(0)));
		assertEquals("切换到简介", toastAfter(screen.findViewById(R.id.activity_videos_navigation_synopsislayout)));
		// Switching back to the intro hides the outline again.
		assertEquals(View.GONE, outline.getVisibility());
	}

	@Test
	public void theStartButtonFollowsThePriceKindAndPurchase() throws Exception {
		open("1", "video");
		// A free video course shows "免费" and lets the user start studying at once.
		assertEquals("免费", text(screen, R.id.activity_videos_isfreetv));
		assertEquals("开始学习", text(screen, R.id.activity_videos_startstudenttv));

		open("3", "video");
		assertEquals("购买课程", text(screen, R.id.activity_videos_startstudenttv));
		// Course 3 has no related jobs, so the no-data text replaces the grid.
		assertEquals("相关职位暂无", text(screen, R.id.activity_videos_bottomlayoutss_nodatetv));
		assertEquals(View.GONE, screen.findViewById(R.id.activity_videos_bottomlayoutss_gridview).getVisibility());
		Courses.login(200); // bought it
		open("3", "video");
		assertEquals("开始学习", text(screen, R.id.activity_videos_startstudenttv));
		// For user 200, course 10 is shown with an order details button.
		open("10", "train");
		assertEquals("订单详情", text(screen, R.id.activity_videos_startstudenttv));

		open("9", "train"); // a free training course has no button
		assertEquals(View.GONE, screen.findViewById(R.id.activity_videos_startstudenttv).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.activity_videos_isfreetv).getVisibility());

		// Clears earlier toasts, so the latest toast is the one shown while course 11 opens.
		ShadowToast.reset();
		open("11", "live");
		assertEquals("直播课程", text(screen, R.id.activity_videos_startstudenttv));
		assertEquals("此直播课程未购买请到PC端购买课程！", ShadowToast.getTextOfLatestToast());
		// Tapping the live button only toasts; no activity is checked for.
		assertEquals("目前客户端暂无直播课程，抱歉！", toastAfter(screen.findViewById(R.id.activity_videos_startstudenttv)));
	}

	@Test
	public void anUnknownCourseShowsTheServersTextAndAFailureTheFailureText() throws Exception {
		open("99", "video");
		// For an unknown id the page shows the server's text and hides the data layout.
		assertEquals("该课程不存在或已下架", text(screen, R.id.activity_videos_nodate));
		assertEquals(View.GONE, screen.findViewById(R.id.activity_videos_havedatelayout).getVisibility());

		// Every later open fails its request, so the failure text replaces the details.
		Courses.offline();
		open("1", "video");
		assertEquals(StringUtils.getFailureString(), text(screen, R.id.activity_videos_nodate));
	}

	@Test
	public void theScheduleButtonAddsAndRemovesTheCourse() throws Exception {
		Courses.login(204);
		open("5", "video");
		View love = screen.findViewById(R.id.activity_videos_lovetv);
		// A logged-in tap adds the course, changes the label and stores a course_store row for uid
		// 204 with cid 5.
		assertEquals("加入课表成功", toastAfter(love));
		assertEquals("已加入课表", text(love));
		assertEquals("5", courses.rows("course_store", "uid", "204").get(0).get("cid"));
		open("5", "video"); // the state comes back with the page
		assertEquals("已加入课表", text(screen, R.id.activity_videos_lovetv));

		// A second tap removes the course and deletes that row.
		assertEquals("已移出课表", toastAfter(screen.findViewById(R.id.activity_videos_lovetv)));
		assertEquals("加入课表", text(screen, R.id.activity_videos_lovetv));
		assertTrue(courses.rows("course_store", "uid", "204").isEmpty());
	}

	@Test
	public void scheduleAndStudyNeedALogin() throws Exception {
		// No Courses.login call precedes this, so both buttons send the user to LoginActivity.
		open("1", "video");
		screen.findViewById(R.id.activity_videos_lovetv).performClick();
		next(screen, LoginActivity.class);
		screen.findViewById(R.id.activity_videos_startstudenttv).performClick();
		next(screen, LoginActivity.class);
		assertEquals(1, courses.rows("course_store", "cid", "1").size()); // only 林晓雨's
	}

	@Test
	public void studyingAFreeVideoCourseOpensItsVideos() throws Exception {
		Courses.login(204);
		open("1", "video");
		screen.findViewById(R.id.activity_videos_startstudenttv).performClick();
		// A free course with a logged-in user goes straight to the videos, with the course id as
		// albumId and an empty path.
		Intent i = next(screen, VideosVideosActivity.class);
		assertEquals("1", i.getStringExtra("albumId"));
		assertEquals("", i.getStringExtra("path"));
	}

	@Test
	public void buyingOpensTheOrderFormWithTheCourse() throws Exception {
		Courses.login(204);
		// Course 7 is priced, so the start button opens the order form and not the videos.
		open("7", "video");
		screen.findViewById(R.id.activity_videos_startstudenttv).performClick();
		Intent i = next(screen, ALiOrderActivity.class);
		assertEquals("7", i.getStringExtra("id"));
		assertEquals("video", i.getStringExtra("ctype"));
		assertEquals("iOS开发基础", i.getStringExtra("name"));
		assertEquals("华信培训中心", i.getStringExtra("institutionsname"));
		assertEquals("129", i.getStringExtra("price"));
		// A video course carries no gid; the training course below does.
		assertNull(i.getStringExtra("gid"));
		assertNull(shadowOf(screen).getNextStartedActivity()); // not the videos as well

		open("2", "train");
		screen.findViewById(R.id.activity_videos_startstudenttv).performClick();
		i = next(screen, ALiOrderActivity.class);
		assertEquals("12", i.getStringExtra("gid"));
		// The extra key "systme" is read as it stands.
		assertEquals("6周（周末班）", i.getStringExtra("systme"));
		assertEquals("北京市海淀区中关村大街27号", i.getStringExtra("addr"));
	}

	@Test
	public void aBoughtTrainingCourseShowsItsOrder() throws Exception {
		Courses.login(200);
		open("10", "train");
		screen.findViewById(R.id.activity_videos_startstudenttv).performClick();
		// The latest dialog must be an OrderDialog; its content is loaded afterwards, so the test
		// waits until the content layout becomes visible.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof OrderDialog);
		TextView order = (TextView) d.findViewById(R.id.dialog_order_ordertv);
		Backend.until(() -> d.findViewById(R.id.dialog_order_contentlayout).getVisibility() == View.VISIBLE);
		assertEquals("订单号：20160520000002", text(order));
		assertEquals("价格：880", text(d.findViewById(R.id.dialog_order_pricetv)));
		assertEquals("地址：上海市徐汇区漕溪北路88号", text(d.findViewById(R.id.dialog_order_addrtv)));
		// Showing the order dialog starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aRelatedJobAndAnIntroImageOpenTheirScreens() throws Exception {
		open("4", "video");
		GridView jobs = (GridView) screen.findViewById(R.id.activity_videos_bottomlayoutss_gridview);
		// Grid position 0 opens the job with id 2.
		jobs.performItemClick(null, 0, 0);
		assertEquals("2", next(screen, PositiondetailedActivity.class).getStringExtra("jobid"));

		LinearLayout intro = (LinearLayout) screen.findViewById(R.id.activity_videos_navigation_synopsiscontentlayout);
		// Course 4's intro holds three children; child 1 is the image that is tapped.
		assertEquals(3, intro.getChildCount());
		Backend.placeholders(intro);
		intro.getChildAt(1).performClick();
		Intent big = next(screen, PositionCompanyBigImagesActivity.class);
		// The path must be an absolute link to ps1.jpg on some host, and the introduction extra
		// must carry the course title text.
		assertTrue(big.getStringExtra("path"), big.getStringExtra("path").matches("http://[^/]+/uploads/course/ps1\\.jpg"));
		assertEquals("Photoshop从入门到精通", big.getStringExtra("introduction"));
	}

	@Test
	public void fullImageLinksInTheIntroAndOutlineAreKept() throws Exception {
		String link = Bridge_URL.BASE_URL + "uploads/course/ps1.jpg";
		// Rewrites course 4's intro and outline to hold a paragraph followed by an image already
		// linked with the full BASE_URL.
		courses.row("course", "id", "4").put("course_intro", "<p>封面</p><img src=\"" + link + "\">");
		courses.row("course", "id", "4").put("outline", "<p>提纲</p><img src=\"" + link + "\">");
		open("4", "video");
		// In both layouts child 0 is the paragraph and child 1 the image; the path extra must
		// equal the stored link exactly.
		for (int id : new int[] { R.id.activity_videos_navigation_synopsiscontentlayout, R.id.activity_videos_navigation_outlinecontentlayout }) {
			LinearLayout layout = (LinearLayout) screen.findViewById(id);
			Backend.placeholders(layout);
			layout.getChildAt(1).performClick();
			assertEquals(link, next(screen, PositionCompanyBigImagesActivity.class).getStringExtra("path"));
		}
	}

	@Test
	public void sharingSendsTheCourseToWeChatAndWeiboAndMailCarriesTheLink() throws Exception {
		open("1", "video");
		SendMessageToWX.Req chat = wechat(R.id.sharepppopupview_weixiniv);
		// The chat icon shares to a single chat and the moments icon to the timeline; both send
		// the course URL under BASE_URL.
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("学途课程", chat.message.title);
		assertEquals(Bridge_URL.BASE_URL + "course/1", chat.message.mediaObject.webpageUrl);
		assertNotNull(chat.message.thumb);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat(R.id.sharepppopupview_pengyouquaniv).scene);

		screen.findViewById(R.id.activity_videos_shareiv).performClick();
		assertEquals("保存Token成功", toastAfter(popup().findViewById(R.id.sharepppopupview_weiboiv))); // signs in first
		assertTrue(AccessTokenKeeper.readAccessToken(screen).isSessionValid());
		screen.findViewById(R.id.activity_videos_shareiv).performClick();
		assertEquals("分享成功", toastAfter(popup().findViewById(R.id.sharepppopupview_weiboiv)));
		// The request the Weibo SDK class recorded must carry the course name and link in its
		// text, plus an image.
		WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertEquals("学途课程《Java入门》\n" + Bridge_URL.BASE_URL + "course/1", weibo.textObject.text);
		assertNotNull(weibo.imageObject.image);

		screen.findViewById(R.id.activity_videos_shareiv).performClick();
		popup().findViewById(R.id.sharepppopupview_emaiiv).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Mail is sent through a chooser, and the wrapped intent holds the subject and a body
		// ending with the course link.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("学途课程", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("课程链接：" + Bridge_URL.BASE_URL + "course/1"));
	}

	/** Shares through a WeChat icon of the popup; what reached WeChat. */
	private SendMessageToWX.Req wechat(int icon) {
		// Each share first opens the popup from the share icon, then taps the given icon inside
		// it.
		screen.findViewById(R.id.activity_videos_shareiv).performClick();
		popup().findViewById(icon).performClick();
		// Returns the request that WXAPIFactory recorded for the share.
		return WXAPIFactory.sent;
	}

	private void open(String id, String type) throws Exception {
		screen = Robolectric.buildActivity(VideosActivity.class,
				new Intent().putExtra("albumId", id).putExtra("type", type)).setup().get();
		TextView state = (TextView) screen.findViewById(R.id.activity_videos_nodate);
		// The condition holds once the loading text is replaced, as on failure, or hidden, as on
		// success.
		Backend.until(() -> !"数据加载中...".equals(text(state)) || state.getVisibility() != View.VISIBLE);
	}
}
