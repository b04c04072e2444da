/*
 * Covers PositionLoveAndApplyActivity, which shows a signed-in user's favourite jobs and job
 * applications in two lists. Tests sign in a seeded user with Positions.login, start the activity
 * with open and wait for the asynchronous loads before reading rows; clicking the apply tab
 * switches to the applications list and reloads it. Tapping a favourite expands a bottom bar whose
 * buttons open the detail, remove the favourite or apply with a resume, and the job_collect and
 * job_apply tables are then read to confirm what was stored. The backend state is rebuilt before
 * each test and restored after it.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Positions.column;
import static com.tech.bridgebetweencolleges.activity.Positions.count;
import static com.tech.bridgebetweencolleges.activity.Positions.next;
import static com.tech.bridgebetweencolleges.activity.Positions.popup;
import static com.tech.bridgebetweencolleges.activity.Positions.rowText;
import static com.tech.bridgebetweencolleges.activity.Positions.rowView;
import static com.tech.bridgebetweencolleges.activity.Positions.tap;
import static com.tech.bridgebetweencolleges.activity.Positions.text;
import static com.tech.bridgebetweencolleges.activity.Positions.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionLoveAndApplyTest {

	private Positions state;
	/**
	 * The activity under test, replaced on each open.
	 */
	private PositionLoveAndApplyActivity mine;
	/**
	 * Favourites list; adapter position 0 is the pull-down header, so data row i is tapped at i +
	 * 1.
	 */
	private AdapterView<?> loved;
	/**
	 * Applications list, with the same header offset for taps.
	 */
	private AdapterView<?> applied;

	@Before
	public void setUp() {
		state = new Positions();
	}

	@After
	public void tearDown() throws Exception {
		state.restore();
	}

	@Test
	public void favouritesAreListedNewestFirst() throws Exception {
		// User 220 has two favourites, listed newest first.
		Positions.login(220);
		open();
		Backend.until(() -> count(loved) == 2);
		assertEquals(Arrays.asList("Java后端开发工程师", "Java开发工程师"),
				column(loved, R.id.loveposition_listviewitem_listviewitem_positionnametv));
		assertEquals("杭州启明网络技术有限公司", rowText(loved, 0, R.id.loveposition_listviewitem_listviewitem_companynametv));
		assertEquals("6000-8000", rowText(loved, 0, R.id.loveposition_listviewitem_listviewitem_salarytv));
		assertEquals("杭州", rowText(loved, 0, R.id.loveposition_listviewitem_listviewitem_areatv));
		assertEquals("1-3年", rowText(loved, 0, R.id.loveposition_listviewitem_listviewitem_experiencetv));
		assertEquals("2016-05-22 09:30", rowText(loved, 0, R.id.loveposition_listviewitem_listviewitem_timetv));
		// toastAfter clicks the favourites tab and returns the toast it showed.
		assertEquals("已切换到职位收藏列表", toastAfter(mine.findViewById(R.id.activity_positionloveandapply_lovepositiontv)));
	}

	@Test
	public void aFavouriteRowOpensRemovesOrAppliesForItsJob() throws Exception {
		Positions.login(220);
		open();
		Backend.until(() -> count(loved) == 2);
		tap(loved, 1); // row 0 is the pull-down header
		// rowView counts data rows only, so the row tapped at position 1 is row 0 here; only its
		// bottom bar is visible.
		View row = rowView(loved, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.loveposition_listviewitem_itembottomlayout).getVisibility());
		assertEquals(View.GONE, rowView(loved, 1).findViewById(R.id.loveposition_listviewitem_itembottomlayout).getVisibility());
		row.findViewById(R.id.loveposition_listviewitem_itembottomlooklayout).performClick();
		// Row 0, the newest favourite, is job 4.
		assertEquals("4", next(mine, PositiondetailedActivity.class).getStringExtra("jobid"));

		tap(loved, 1);
		assertEquals("已取消收藏", toastAfter(rowView(loved, 0).findViewById(R.id.loveposition_listviewitem_itembottomdellayout)));
		// Removing job 4 leaves one row and one job_collect row, for job 1.
		assertEquals(1, count(loved));
		List<Map<String, String>> left = state.rows("job_collect", "uid", "220");
		assertEquals(1, left.size());
		assertEquals("1", left.get(0).get("job_id"));

		// 申请 on the row applies with a resume, to the job's company
		rowView(loved, 0).findViewById(R.id.loveposition_listviewitem_listviewitem_applytv).performClick();
		// Apply opens a resume picker, and user 220 has one resume.
		AdapterView<?> resumes = (AdapterView<?>) popup().getContentView().findViewById(R.id.resumepopupview_listview);
		Backend.until(() -> count(resumes) == 1);
		assertEquals("申请成功", Positions.toastOf(() -> tap(resumes, 0)));
		// The application is stored against job 1 with the user and the job's company.
		Map<String, String> application = state.rows("job_apply", "job_id", "1").get(0);
		assertEquals("220", application.get("uid"));
		assertEquals("1", application.get("company_id"));
	}

	// a second removal taken before the first one's answer came back
	@Test
	public void twoRemovalsInARowEachTakeTheirOwnJob() throws Exception {
		Positions.login(220);
		open();
		Backend.until(() -> count(loved) == 2);
		tap(loved, 1);
		// The first removal is sent but not yet answered, so the list still has both rows and
		// position 2 is still the second favourite.
		rowView(loved, 0).findViewById(R.id.loveposition_listviewitem_itembottomdellayout).performClick();
		tap(loved, 2);
		rowView(loved, 1).findViewById(R.id.loveposition_listviewitem_itembottomdellayout).performClick();
		// Both removals must land, leaving no row and no job_collect row for user 220.
		Backend.until(() -> count(loved) == 0);
		assertEquals(0, state.rows("job_collect", "uid", "220").size());
	}

	@Test
	public void applicationsShowTheirStatus() throws Exception {
		Positions.login(220);
		open();
		// The apply tab returns this toast and hides the favourites layout.
		assertEquals("已切换到职位申请列表", toastAfter(mine.findViewById(R.id.activity_positionloveandapply_applypositiontv)));
		Backend.until(() -> count(applied) == 2);
		assertEquals(View.GONE, mine.findViewById(R.id.activity_positionloveandapply_lovepositionlayout).getVisibility());
		assertEquals(Arrays.asList("平面设计师", "Android开发工程师"),
				column(applied, R.id.applyposition_listviewitem_listviewitem_positionnametv));
		assertEquals(Arrays.asList("已申请", "通知面试"), column(applied, R.id.applyposition_listviewitem_listviewitem_statustv));
		assertEquals("上海青禾文化传播有限公司", rowText(applied, 0, R.id.applyposition_listviewitem_listviewitem_companynametv));

		// Job 3 is row 1 and job 5 row 0, so status 7 must read 通知入职 and status 0 must read 状态未知
		// after the reload.
		state.rows("job_apply", "job_id", "3").get(0).put("status", "7");
		state.rows("job_apply", "job_id", "5").get(0).put("status", "0");
		mine.findViewById(R.id.activity_positionloveandapply_applypositiontv).performClick(); // reloads
		// Waits on the new text as well, since the count is already 2 before the reload lands.
		Backend.until(() -> count(applied) == 2 && "通知入职".equals(rowText(applied, 1, R.id.applyposition_listviewitem_listviewitem_statustv)));
		assertEquals("状态未知", rowText(applied, 0, R.id.applyposition_listviewitem_listviewitem_statustv));

		// Position 2 is data row 1, job 3.
		tap(applied, 2);
		assertEquals("3", next(mine, PositiondetailedActivity.class).getStringExtra("jobid"));
	}

	@Test
	public void emptyListsSayNothingIsThere() throws Exception {
		// User 222 has no favourites and no applications.
		Positions.login(222);
		open();
		untilText(mine.findViewById(R.id.activity_positionloveandapply_lovenodatetv), "您还未收藏过任何职位");
		mine.findViewById(R.id.activity_positionloveandapply_applypositiontv).performClick();
		untilText(mine.findViewById(R.id.activity_positionloveandapply_applynodatetv), "您还未申请过任何职位");
	}

	@Test
	public void expiredSessionOrNoNetwork() throws Exception {
		// Logged in with a key the backend does not know, so both lists show the error text rather
		// than the failure text.
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("kExpired");
		open();
		untilText(mine.findViewById(R.id.activity_positionloveandapply_lovenodatetv), StringUtils.getErrorString());
		mine.findViewById(R.id.activity_positionloveandapply_applypositiontv).performClick();
		untilText(mine.findViewById(R.id.activity_positionloveandapply_applynodatetv), StringUtils.getErrorString());

		Positions.login(220);
		// With the backend unreachable, both lists show the failure text instead.
		Positions.offline();
		open();
		untilText(mine.findViewById(R.id.activity_positionloveandapply_lovenodatetv), StringUtils.getFailureString());
		mine.findViewById(R.id.activity_positionloveandapply_applypositiontv).performClick();
		untilText(mine.findViewById(R.id.activity_positionloveandapply_applynodatetv), StringUtils.getFailureString());
	}

	private void open() {
		// The favourites load starts without any click; the applications list is loaded when its
		// tab is clicked.
		mine = Robolectric.buildActivity(PositionLoveAndApplyActivity.class).setup().get();
		loved = (AdapterView<?>) mine.findViewById(R.id.activity_positionloveandapply_lovelistview);
		applied = (AdapterView<?>) mine.findViewById(R.id.activity_positionloveandapply_applylistview);
	}
}
