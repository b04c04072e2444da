/*
 * Tests PositiondetailedActivity, the job detail screen: the fields it shows and their
 * placeholders, related courses, the favourite heart, applying with a resume and sharing. open
 * starts the screen for a jobid, gives it window focus and waits until the data layout is visible
 * and pending work settles, so each test begins from a loaded screen. Popups are found with popup;
 * openResumes also checks the window is dimmed to half alpha, and share returns the toast a
 * channel showed. The job_collect and job_apply tables are read afterwards to confirm what each
 * action stored.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Positions.count;
import static com.tech.bridgebetweencolleges.activity.Positions.next;
import static com.tech.bridgebetweencolleges.activity.Positions.popup;
import static com.tech.bridgebetweencolleges.activity.Positions.tap;
import static com.tech.bridgebetweencolleges.activity.Positions.text;
import static com.tech.bridgebetweencolleges.activity.Positions.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.mywidget.ResumePopupView;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositiondetailedTest {

	/**
	 * Ids read by texts, in the order the expected lists use: job name, salary, area, experience,
	 * education, job type, company name, address, company type, scale and description.
	 */
	private static final int[] PLACEHOLDERS = { R.id.activity_positiondetailed_positionname,
			R.id.activity_positiondetailed_salary, R.id.activity_positiondetailed_areatv,
			R.id.activity_positiondetailed_experiencetv, R.id.activity_positiondetailed_educationtv,
			R.id.activity_positiondetailed_typetv, R.id.activity_positiondetailed_companytv,
			R.id.activity_positiondetailed_areastv, R.id.activity_positiondetailed_positionstv,
			R.id.activity_positiondetailed_scaletv, R.id.activity_positiondetailed_describetv };

	/**
	 * Backend state, built before each test and restored after it.
	 */
	private Positions state;
	private PositiondetailedActivity screen;

	@Before
	public void setUp() {
		state = new Positions();
	}

	@After
	public void tearDown() throws Exception {
		state.restore();
	}

	@Test
	public void detailShowsTheJobItsCompanyAndRelatedCourses() throws Exception {
		// Job 1, of company 1, with three related courses.
		open("1");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_positiondetailed_havedatelayout).getVisibility());
		assertEquals(Arrays.asList("Java开发工程师", "8000-12000", "北京", "1-3年", "本科", "全职", "北京云帆科技有限公司",
				"北京市海淀区中关村软件园二期", "民营企业", "100-499人", "参与公司SaaS产品后端开发，熟悉Java、Spring和MySQL，有良好的编码习惯。"),
				texts());
		AdapterView<?> courses = (AdapterView<?>) screen.findViewById(R.id.activity_positiondetailed_coursetlistview);
		assertEquals(3, count(courses));
		// Course row 1 opens VideosActivity for album 2 as a train course.
		tap(courses, 1);
		Intent course = next(screen, VideosActivity.class);
		assertEquals("2", course.getStringExtra("albumId"));
		assertEquals("train", course.getStringExtra("type"));

		// The right layout opens the company's space with its company id.
		screen.findViewById(R.id.activity_positiondetailed_rightlayout).performClick();
		assertEquals("1", next(screen, PositionCompanySpaceActivity.class).getStringExtra("companyid"));
	}

	@Test
	public void missingDetailsShowPlaceholdersAndAFailureShowsTheFailureText() throws Exception {
		// Blanking job 12's fields and its company 2's fields makes every view show its 暂无
		// placeholder; job 12 also has no related courses.
		for (String f : new String[] { "position_name", "salary", "area_id", "experience", "education", "position_type",
				"position_detail" }) {
			state.set("job", "12", f, "");
		}
		for (String f : new String[] { "company_name", "address", "company_type", "company_size" }) {
			state.set("company", "2", f, "");
		}
		open("12");
		assertEquals(Arrays.asList("职位名暂无", "薪水暂无", "地区暂无", "经验暂无", "学历暂无", "工作类型暂无", "公司名暂无", "公司地址暂无",
				"公司类型暂无", "公司规模暂无", "职位描述暂无"), texts());
		assertEquals("相关课程暂为空", text(screen, R.id.activity_positiondetailed_nodatetv));

		Positions.offline();
		// Offline, a new detail screen shows the failure text in the view with this id.
		screen = Robolectric.buildActivity(PositiondetailedActivity.class, new Intent().putExtra("jobid", "1")).setup().get();
		untilText(screen.findViewById(R.id.activity_minecredibility_nodatetv), StringUtils.getFailureString());
	}

	@Test
	public void heartAddsTheJobToMyFavourites() throws Exception {
		// User 221 has not yet favourited job 3.
		Positions.login(221);
		open("3");
		assertNotEquals(R.drawable.love_p, heart());
		// The first click stores one job_collect row and fills the heart; the second is refused.
		assertEquals("收藏成功", toastAfter(screen.findViewById(R.id.activity_positiondetailed_loveiv)));
		assertEquals(R.drawable.love_p, heart());
		assertEquals(1, state.rows("job_collect", "uid", "221").size());
		assertEquals("您已收藏过该职位", toastAfter(screen.findViewById(R.id.activity_positiondetailed_loveiv)));

		// a favourite is shown filled when the detail opens
		open("3");
		// Reopening waits until the favourite check fills the heart.
		Backend.until(() -> heart() == R.drawable.love_p);
	}

	@Test
	public void heartAndApplyNeedALogin() throws Exception {
		// Logged out, both the heart and apply start LoginActivity.
		open("1");
		screen.findViewById(R.id.activity_positiondetailed_loveiv).performClick();
		next(screen, LoginActivity.class);
		screen.findViewById(R.id.activity_positiondetailed_applyposition).performClick();
		next(screen, LoginActivity.class);
	}

	// one failed favourite request does not make every later tap show the failure
	@Test
	public void heartWorksAgainOnceTheNetworkIsBack() throws Exception {
		Positions.login(221);
		open("1");
		Positions.offline();
		// The failed favourite shows the failure text; after going online the next click succeeds.
		assertEquals(StringUtils.getFailureString(), toastAfter(screen.findViewById(R.id.activity_positiondetailed_loveiv)));
		state.online();
		assertEquals("收藏成功", toastAfter(screen.findViewById(R.id.activity_positiondetailed_loveiv)));
	}

	@Test
	public void applyingWithAChosenResumeListsTheApplication() throws Exception {
		Positions.login(221);
		open("1");
		PopupWindow resumes = openResumes();
		View picker = resumes.getContentView();
		// User 221 has two resumes, listed in this order.
		untilText(picker.findViewById(R.id.resumepopupview_showtv), "请选择要投递的简历");
		AdapterView<?> names = (AdapterView<?>) picker.findViewById(R.id.resumepopupview_listview);
		assertEquals(Arrays.asList("周雨-设计岗", "周雨-开发岗"),
				Positions.column(names, R.id.resumepopupview_listviewitem_nametv));
		// Reset so the wait below sees only this tap's toast.
		ShadowToast.reset();
		// Row 1 applies with resume 221 and status 1, closes the picker and lifts the dim.
		tap(names, 1);
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		assertFalse(resumes.isShowing());
		assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);
		List<Map<String, String>> applied = state.rows("job_apply", "uid", "221");
		assertEquals(1, applied.size());
		assertEquals("221", applied.get(0).get("resume_id"));
		assertEquals("1", applied.get(0).get("status"));

		// the application shows in 申请职位
		PositionLoveAndApplyActivity mine = Robolectric.buildActivity(PositionLoveAndApplyActivity.class).setup().get();
		mine.findViewById(R.id.activity_positionloveandapply_applypositiontv).performClick();
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.activity_positionloveandapply_applylistview);
		Backend.until(() -> count(list) == 1);
		assertEquals("Java开发工程师", Positions.rowText(list, 0, R.id.applyposition_listviewitem_listviewitem_positionnametv));
		assertEquals("已申请", Positions.rowText(list, 0, R.id.applyposition_listviewitem_listviewitem_statustv));

		// a second application is refused and the picker stays open
		resumes = openResumes();
		AdapterView<?> again = (AdapterView<?>) resumes.getContentView().findViewById(R.id.resumepopupview_listview);
		Backend.until(() -> count(again) == 2);
		ShadowToast.reset();
		// Any resume tap for a job already applied to is refused and leaves the picker open.
		tap(again, 0);
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("您已申请过该职位", ShadowToast.getTextOfLatestToast());
		assertTrue(resumes.isShowing());
	}

	@Test
	public void resumePickerWithoutResumesOrNetworkAndItsCancel() throws Exception {
		// User 222 has no resumes.
		Positions.login(222);
		open("1");
		PopupWindow resumes = openResumes();
		untilText(resumes.getContentView().findViewById(R.id.resumepopupview_showtv), "您还没有创建简历");
		assertEquals(0.5f, screen.getWindow().getAttributes().alpha, 0f);
		// Cancel closes the picker and lifts the dim back to 1.
		resumes.getContentView().findViewById(R.id.resumepopupview_canceltv).performClick();
		assertFalse(resumes.isShowing());
		assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);

		Positions.offline();
		resumes = openResumes();
		untilText(resumes.getContentView().findViewById(R.id.resumepopupview_showtv), StringUtils.getFailureString());
	}

	@Test
	public void shareSendsTheJobToWeChatAndWeiboAndByEmail() throws Exception {
		open("1");
		// A WeChat session share carries the title, the job URL and a thumbnail; the timeline icon
		// uses the timeline scene.
		share(R.id.sharepppopupview_weixiniv);
		SendMessageToWX.Req chat = WXAPIFactory.sent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("校企桥职位", chat.message.title);
		assertEquals(Bridge_URL.BASE_URL + "recruit/job/1", chat.message.mediaObject.webpageUrl);
		assertNotNull(chat.message.thumb);
		share(R.id.sharepppopupview_pengyouquaniv);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.scene);
		assertEquals("保存Token成功", share(R.id.sharepppopupview_weiboiv)); // signs in first
		assertEquals("分享成功", share(R.id.sharepppopupview_weiboiv));
		WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertEquals("校企桥职位《Java开发工程师》\n" + Bridge_URL.BASE_URL + "recruit/job/1", weibo.textObject.text);
		assertNotNull(weibo.imageObject.image);

		// Email goes through a chooser whose inner intent holds the subject and a body ending in
		// the job link.
		share(R.id.sharepppopupview_emaiiv);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("选择邮箱工具", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("校企桥职位", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("职位链接：" + Bridge_URL.BASE_URL + "recruit/job/1"));

		open("3"); // no link of its own
		share(R.id.sharepppopupview_emaiiv);
		Intent other = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Job 3 has no link, so the body ends at the base address with a trailing slash.
		assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*职位链接：http://[^/]+/"));
	}

	/** Opens the job's detail and waits for it. */
	private void open(String jobid) throws Exception {
		screen = Robolectric.buildActivity(PositiondetailedActivity.class, new Intent().putExtra("jobid", jobid)).setup()
				.windowFocusChanged(true).get();
		// The data layout turns visible once the detail has loaded.
		Backend.until(() -> screen.findViewById(R.id.activity_positiondetailed_havedatelayout).getVisibility() == View.VISIBLE);
		Positions.settle(); // the favourites too
	}

	private PopupWindow openResumes() {
		screen.findViewById(R.id.activity_positiondetailed_applyposition).performClick();
		PopupWindow p = popup();
		// Apply shows a ResumePopupView and dims the activity window to 0.5.
		assertTrue(p instanceof ResumePopupView);
		assertEquals(0.5f, screen.getWindow().getAttributes().alpha, 0f);
		return p;
	}

	/** Taps a channel of the share popup; the toast it gave, if any. */
	private String share(int channel) {
		ShadowToast.reset();
		screen.findViewById(R.id.activity_positiondetailed_shareposition).performClick();
		// The share popup is looked up again on each call.
		popup().getContentView().findViewById(channel).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private int heart() {
		View v = screen.findViewById(R.id.activity_positiondetailed_loveiv);
		// Resource id the heart's background was made from, or 0 without a background;
		// R.drawable.love_p means favourited.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private List<String> texts() {
		// One text per PLACEHOLDERS id, in the same order.
		String[] t = new String[PLACEHOLDERS.length];
		for (int i = 0; i < t.length; i++) {
			t[i] = text(screen, PLACEHOLDERS[i]);
		}
		return Arrays.asList(t);
	}
}
