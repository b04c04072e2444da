/*
 * Robolectric tests for the crowdsourcing project list, a project's detail page and the apply
 * screen. They run against backend tables that the Elite helper exposes through elite.backend, and
 * they use Elite's statics to log in, go offline and read views. Loads are asynchronous, so each
 * step waits with Backend.until and then asserts on rendered rows, toasts and the intents the
 * activities start. The list and the detail page also share the static
 * EliteCircleCrowdsourcingProjectDetailedActivity.reply. The detail page sets it to its
 * application count, and the list picks that value up when it regains window focus.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.next;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Elite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Crowdsourcing projects: the list, a project's page and applying. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleCrowdsourcingProjectTest {

	/**
	 * A new helper is made for each test in setUp and restored in tearDown, so logins, offline
	 * mode and table edits stay inside one test.
	 */
	private Elite elite;
	/**
	 * Set by open() and read by the popup and application helpers, so those helpers need open() to
	 * have run first.
	 */
	private EliteCircleCrowdsourcingProjectDetailedActivity page;

	@Before
	public void setUp() {
		elite = new Elite();
		// Static fields outlive a single test, so they are cleared here. The list test sets reply
		// to "7" and the apply test expects it to become "1".
		EliteCircleCrowdsourcingProjectDetailedActivity.reply = "";
		EliteCircleCrowdsourcingProjectDetailedApplyActivity.issuccess = false;
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs @After even when a test fails, so a failing test still hands back the Elite
		// setup.
		elite.restore();
	}

	@Test
	public void projectsAreListedPagedAndSortedByTab() throws Exception {
		// setup() takes the activity through create, start and resume, which starts the first page
		// load.
		EliteCircleCrowdsourcingProjectActivity projects = Robolectric.buildActivity(EliteCircleCrowdsourcingProjectActivity.class)
				.setup().get();
		CustomListView list = (CustomListView) projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_listview);
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
		// The first page holds 5 projects, counted without header and footer views.
		assertEquals(5, rows(list));
		View first = row(list, 0);
		assertEquals("电商数据分析报表", text(first.findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		assertEquals("4000", text(first.findViewById(R.id.elitecircleindex_listviewitem_fnumtv)));
		assertEquals("0 申请", text(first.findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));
		// The footer is the adapter's last item and acts as the load-more button. toastAfter
		// clicks it and returns the toast it raised.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Elite.offline();
		// An offline load-more only toasts the failure string and adds no rows, which is why the
		// online retry below still starts from 5.
		assertEquals(StringUtils.getFailureString(), toastAfter(footer));
		elite.online();
		assertEquals("成功为您加载1条项目！", toastAfter(footer));
		// One more project arrives, so 5 + 1 = 6 rows.
		assertEquals(6, rows(list));

		// Each tab reloads the list. tab() treats the startiv view turning GONE as the sign that
		// the reload has finished.
		tab(projects, list, R.id.activity_elitecirclecrowdsourcingproject_hightslayout);
		assertEquals("微信小程序点餐系统开发", text(row(list, 0).findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		assertEquals("Android考勤App维护", text(row(list, 1).findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		tab(projects, list, R.id.activity_elitecirclecrowdsourcingproject_hotslayout);
		// The hot tab puts the project with the most applications first, here 6.
		assertEquals("6 申请", text(row(list, 0).findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));

		// Position 1 opens pid 10, the project shown at row 0 with 6 applications, so adapter
		// position 0 is taken by a header.
		list.performItemClick(null, 1, 1);
		assertEquals("10", next(projects, EliteCircleCrowdsourcingProjectDetailedActivity.class).getStringExtra("pid"));
		// This stands in for the detail page reporting a new application count. The list copies it
		// into the opened row when its window regains focus, turning "6 申请" into "7 申请".
		EliteCircleCrowdsourcingProjectDetailedActivity.reply = "7";
		projects.onWindowFocusChanged(true);
		assertEquals("7 申请", text(row(list, 0).findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));

		// the fourth tab only shows its own page
		projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_answerslayout).performClick();
		// Besides hiding the list content, the fourth tab shows a separate layout.
		assertEquals(View.VISIBLE, projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_projectlayoutssdd).getVisibility());
		assertEquals(View.GONE, projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_contentlayout).getVisibility());
		projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_searchiv).performClick();
		// The search screen is told which section it searches through the "name" extra.
		assertEquals("众包项目", next(projects, EliteCircleQuestionAnswerProjectSearchActivity.class).getStringExtra("name"));
	}

	@Test
	public void pullingDownReloadsTheFirstPageWithANewProjectOnTop() throws Exception {
		EliteCircleCrowdsourcingProjectActivity projects = Robolectric.buildActivity(EliteCircleCrowdsourcingProjectActivity.class)
				.setup().get();
		CustomListView list = (CustomListView) projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_listview);
		Backend.until(() -> list.getVisibility() == View.VISIBLE);
		Map<String, String> p = new LinkedHashMap<String, String>();
		// nextId reserves the next id in elite_post, so the new row cannot collide with the seeded
		// projects.
		p.put("id", elite.backend.nextId("elite_post"));
		p.put("type", "2");
		p.put("member_id", "311");
		p.put("title", "校园二手交易平台开发");
		p.put("intro", "<p>需要一个校园二手交易网站。</p>");
		p.put("price", "6000");
		p.put("cat", "网站开发");
		p.put("essence", "0");
		p.put("ep", "0");
		p.put("c_time", "2024-03-20 09:00");
		elite.backend.table("elite_post").add(p);
		// The toast count is cleared so that the wait below ends on the refresh toast and not on
		// any earlier one.
		ShadowToast.reset();
		long t = SystemClock.uptimeMillis();
		// A synthetic drag starts at y=10 and moves down in 30-pixel steps from 30 to 690, which
		// is 23 moves. It is released at 700, far enough to trigger the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y <= 700; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 700, 0));
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("成功为您刷新5条项目！", ShadowToast.getTextOfLatestToast());
		// With the new post there are more projects than one page, yet the refresh still shows 5
		// rows.
		assertEquals(5, rows(list));
		assertEquals("校园二手交易平台开发", text(row(list, 0).findViewById(R.id.elitecircleindex_listviewitem_titletv)));
	}

	@Test
	public void noProjectsOrNoNetworkSaySo() throws Exception {
		// Going offline before the activity is built makes the very first load fail.
		Elite.offline();
		EliteCircleCrowdsourcingProjectActivity projects = Robolectric.buildActivity(EliteCircleCrowdsourcingProjectActivity.class)
				.setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(projects, R.id.activity_elitecirclecrowdsourcingproject_nodatetv)));
		elite.online();
		elite.backend.table("elite_post").clear();
		// After the table is emptied, switching to the newest tab reloads and finds nothing.
		projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_newslayout).performClick();
		Backend.until(() -> "该分类下暂无数据".equals(text(projects, R.id.activity_elitecirclecrowdsourcingproject_nodatetv)));
	}

	@Test
	public void projectShowsItsEmployerIntroAndApplicationsPageByPage() throws Exception {
		open("10");
		assertEquals("微信小程序点餐系统开发", text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_titletv));
		assertEquals("小程序开发", text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_typetv));
		assertEquals("8000", text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_readtv));
		assertEquals("6", text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_replytv));
		assertEquals("云启科技HR", text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_hostnametv));
		ViewGroup intro = (ViewGroup) page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_contentlinearlayout);
		assertEquals("为连锁餐厅开发扫码点餐小程序，含后台管理，要求有完整上线案例。", text(intro.getChildAt(0)));
		// The applications adapter holds one item beyond the applications themselves, so a count
		// minus 1 of 5 means five applications.
		assertEquals(5, applications().getCount() - 1);
		View first = application(0);
		assertEquals("张伟", text(first.findViewById(R.id.projectdetailed_listviewitem_rentv)));
		assertEquals("赞4", text(first.findViewById(R.id.projectdetailed_listviewitem_praisetv)));
		// Only the first application carries the earliest marker.
		assertEquals(View.VISIBLE, first.findViewById(R.id.projectdetailed_listviewitem_earliesttv).getVisibility());
		assertEquals(View.GONE, application(1).findViewById(R.id.projectdetailed_listviewitem_earliesttv).getVisibility());

		// The load-more view is a private field, so it is read by reflection.
		View more = ReflectionHelpers.getField(page, "moretv");
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(more));
		elite.online();
		assertEquals("成功加载1条新申请", toastAfter(more));
		assertEquals(6, applications().getCount() - 1);
		// Once all 6 are shown, a further click only reports that there is nothing new.
		assertEquals("暂时没有新申请了", toastAfter(more));

		// The employer is an enterprise user, so tapping the host icon opens nothing and only
		// toasts.
		assertEquals("企业用户不可查看空间", toastAfter(page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_hostiv)));
		application(0).findViewById(R.id.projectdetailed_listviewitem_piciv).performClick();
		// An applicant's photo opens that member's space, with the member id in "uid".
		assertEquals("302", next(page, MineSpacesActivity.class).getStringExtra("uid"));
	}

	@Test
	public void emptyAndMissingProjectsSaySo() throws Exception {
		open("12");
		assertEquals("申请记录暂为空", text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_nodatetv));
		page = Robolectric.buildActivity(EliteCircleCrowdsourcingProjectDetailedActivity.class, new Intent().putExtra("pid", "1"))
				.setup().get();
		Backend.until(() -> "该项目不存在或已删除".equals(text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_errortv)));
	}

	@Test
	public void applicationWithAResumeIsSentAndListedOnTheProject() throws Exception {
		Elite.login(318);
		// Member 318 starts without a resume, so one is stored and its id is kept to check the
		// preview extra and the stored application.
		String rid = addResume("318", "唐宁的简历");
		open("11");
		page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_replylayout).performClick();
		Intent i = next(page, EliteCircleCrowdsourcingProjectDetailedApplyActivity.class);
		assertEquals("11", i.getStringExtra("pid"));
		EliteCircleCrowdsourcingProjectDetailedApplyActivity apply = Robolectric
				.buildActivity(EliteCircleCrowdsourcingProjectDetailedApplyActivity.class, i).setup().get();
		ListView resumes = (ListView) apply.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_listview);
		Backend.until(() -> resumes.getAdapter() != null);
		View resume = resumes.getAdapter().getView(0, null, resumes);
		assertEquals("唐宁的简历", text(resume.findViewById(R.id.applyprojectresume_listview_nametv)));
		resume.findViewById(R.id.applyprojectresume_listview_previewlayout).performClick();
		assertEquals(rid, next(apply, ResumePreviewActivity.class).getStringExtra("rid"));
		resume.findViewById(R.id.applyprojectresume_listview_sellayout).performClick();
		// getView is called again with no convertView, so the row is rebuilt from current data.
		// This shows that the selection was stored and not only drawn on the old view.
		assertEquals(View.VISIBLE, resumes.getAdapter().getView(0, null, resumes)
				.findViewById(R.id.applyprojectresume_listview_seliv).getVisibility());

		type(apply, R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_titleet, "三年剪辑经验，可三天交付");
		View submit = apply.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_submittv);
		Elite.offline();
		// a picture whose upload failed is left out of the application
		apply.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_editorimglayout).performClick();
		((View) ReflectionHelpers.getField(apply, "camerabtn")).performClick();
		ShadowToast.reset();
		// The camera intent started by camerabtn is answered with a 40×30 bitmap under "data".
		// Because the app is offline, its upload fails.
		shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
		// The first submit is still offline and fails without closing the screen.
		assertEquals(StringUtils.getFailureString(), toastAfter(submit));
		elite.online();
		assertEquals("提交成功", toastAfter(submit));
		// A successful submit finishes the apply activity.
		assertTrue(apply.isFinishing());
		Map<String, String> sent = elite.backend.find("elite_reply", "pid", "11");
		assertEquals(rid, sent.get("resume"));
		// The application body must not contain the upload path, so the failed picture was left
		// out. The body itself is the assertion message.
		assertFalse(sent.get("body"), sent.get("body").contains("/xiaoqiqiao/elite/"));
		assertEquals("1", sent.get("is_cover"));

		// Regaining focus makes the detail page reload its count and applications.
		page.onWindowFocusChanged(true);
		Backend.until(() -> "1".equals(text(page, R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_replytv))
				&& applications() != null);
		assertEquals("唐宁", text(application(0).findViewById(R.id.projectdetailed_listviewitem_rentv)));
		// The detail page has written its new count into the static that the list reads.
		assertEquals("1", EliteCircleCrowdsourcingProjectDetailedActivity.reply);

		// A second application from the same member to the same project, with the same resume, is
		// refused, and the screen stays open.
		apply = Robolectric.buildActivity(EliteCircleCrowdsourcingProjectDetailedApplyActivity.class, i).setup().get();
		type(apply, R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_titleet, "再申请一次");
		ListView again = (ListView) apply.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_listview);
		Backend.until(() -> again.getAdapter() != null);
		again.getAdapter().getView(0, null, again).findViewById(R.id.applyprojectresume_listview_sellayout).performClick();
		assertEquals("提交失败", toastAfter(apply.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_submittv)));
		assertFalse(apply.isFinishing());
	}

	@Test
	public void applyingNeedsALoginATitleAndAResume() throws Exception {
		open("11");
		page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_replylayout).performClick();
		// With no one logged in, the apply button opens the login screen instead of the apply
		// screen.
		next(page, LoginActivity.class);

		Elite.login(319); // has no resume
		EliteCircleCrowdsourcingProjectDetailedApplyActivity apply = Robolectric
				.buildActivity(EliteCircleCrowdsourcingProjectDetailedApplyActivity.class, new Intent().putExtra("pid", "11"))
				.setup().get();
		Backend.until(() -> "您还没有创建简历".equals(text(apply, R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_nodatetv)));
		View submit = apply.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_submittv);
		// An empty summary is rejected before the missing resume is looked at.
		assertEquals("答案申请概述不可为空", toastAfter(submit));
		type(apply, R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_titleet, "可以接");
		assertEquals("请先选择一份简历", toastAfter(submit));
	}

	// liking and collecting on a project
	@Test
	public void applicationIsLikedAndTheProjectCollected() throws Exception {
		// Member 310 likes the first application of project 10, which goes from 4 likes to 5. A
		// second like is refused, and the collect button toggles.
		Elite.login(310);
		open("10");
		View like = application(0).findViewById(R.id.projectdetailed_listviewitem_praisetv);
		assertEquals("点赞成功", toastAfter(like));
		assertEquals("赞5", text(like));
		assertEquals("您已经赞过了", toastAfter(like));

		View heart = page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_collectionlayout);
		assertEquals("收藏成功", toastAfter(heart));
		Map<String, String> stored = null;
		// Only member 310 collects in this test, so the row kept for that member is the one just
		// added.
		for (Map<String, String> st : elite.backend.table("store")) {
			if ("310".equals(st.get("member_id"))) {
				stored = st;
			}
		}
		assertEquals("10", stored.get("aid"));
		assertEquals("众包项目", stored.get("atype"));
		// A second tap on the collect button removes the collection.
		assertEquals("已取消收藏", toastAfter(heart));
	}

	// sharing a project
	@Test
	public void theProjectIsSharedToWechatWeiboAndMail() throws Exception {
		// Each target is reached by reopening the share popup and tapping one of its private image
		// views.
		open("10");
		View share = page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_sharelayout);
		share.performClick();
		popup("weixiniv").performClick();
		// WXAPIFactory.sent holds the last request passed to the WeChat API. Chat uses the session
		// scene and moments uses the timeline scene.
		SendMessageToWX.Req chat = WXAPIFactory.sent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("知行众包项目", chat.message.title);
		// Every share target gets the same link, made of BASE_URL plus "elite/project/" and the
		// pid.
		assertEquals(Bridge_URL.BASE_URL + "elite/project/10", chat.message.mediaObject.webpageUrl);
		assertNotNull(chat.message.thumb);
		share.performClick();
		popup("weixinfriendiv").performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.scene);
		share.performClick();
		// The first Weibo tap only signs in and saves a token. The share itself happens on the
		// second tap.
		assertEquals("保存Token成功", toastAfter(popup("xinweiboiv"))); // signs in first
		share.performClick();
		assertEquals("分享成功", toastAfter(popup("xinweiboiv")));
		WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertEquals("我在知行众包项目发现了一个不错的项目！\n" + Bridge_URL.BASE_URL + "elite/project/10", weibo.textObject.text);
		assertNotNull(weibo.imageObject.image);

		share.performClick();
		popup("emailiv").performClick();
		// The mail share starts a chooser, and the mail intent is wrapped inside it under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("知行众包项目", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("项目链接：" + Bridge_URL.BASE_URL + "elite/project/10"));
	}

	private void open(String pid) throws Exception {
		page = Robolectric.buildActivity(EliteCircleCrowdsourcingProjectDetailedActivity.class, new Intent().putExtra("pid", pid))
				.setup().get();
		// The page counts as loaded once showlayout becomes visible.
		Backend.until(() -> page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_showlayout)
				.getVisibility() == View.VISIBLE);
	}

	private View popup(String field) {
		// This reads a private view field of the page by its name.
		return ReflectionHelpers.getField(page, field);
	}

	private ListAdapter applications() {
		return ((ListView) page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_listview)).getAdapter();
	}

	private View application(int i) {
		ListView list = (ListView) page.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_listview);
		// Each call binds a new row view with no convertView, so it reflects the adapter's current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	/** A saved resume of the user, as the resume screens leave one. */
	private String addResume(String memberId, String name) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		// The new id is returned and used as the "rid" the tests expect.
		r.put("id", elite.backend.nextId("resume"));
		r.put("member_id", memberId);
		r.put("resume_name", name);
		r.put("c_time", "2024-03-12 09:00");
		// The resume is stored as the member's default.
		r.put("is_default", "1");
		elite.backend.table("resume").add(r);
		return r.get("id");
	}

	private static void tab(EliteCircleCrowdsourcingProjectActivity projects, CustomListView list, int id) throws Exception {
		projects.findViewById(id).performClick();
		Backend.until(() -> projects.findViewById(R.id.activity_elitecirclecrowdsourcingproject_startiv).getVisibility() == View.GONE);
	}

	private static int rows(CustomListView list) {
		// Header and footer views are left out, so the result counts project rows only.
		return ((AdapterView<?>) list).getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(CustomListView list, int i) {
		// The data index is shifted past the header views to reach the adapter position.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
