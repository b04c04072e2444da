/*
 * Robolectric tests of the elite circle home screen. They cover the recommended grid, hot
 * questions, latest projects, the banner, and where each tap leads. open() builds the activity and
 * waits for the project list adapter; the other sections are then read straight from their
 * adapters through row(). Started screens are checked with Elite.next against the home activity.
 * Two tests skip open(): one clears the home tables and one goes offline, to cover the empty and
 * failure texts.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.next;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The elite circle home, and a member's space from its grid. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleTest {

	/**
	 * A new helper is made in setUp and restored in tearDown, so the table changes made in one
	 * test are paired with a restore.
	 */
	private Elite elite;
	private EliteCircleActivity home;

	@Before
	public void setUp() {
		elite = new Elite();
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void homeShowsRecommendedElitesHotQuestionsAndLatestProjects() throws Exception {
		open();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.activity_elitecircle_gridview);
		// The grid holds one item per recommended member returned for the home. The expected count
		// of 8 comes from the backend data.
		assertEquals(8, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("吴芳", text(first.findViewById(R.id.elitecirclerecommended_listviewitem_titletv)));
		assertEquals("机器学习算法工程", text(first.findViewById(R.id.elitecirclerecommended_listviewitem_typetv)));

		// row() renders position 0 without a convertView, so the texts come from a freshly bound
		// row.
		View question = row(R.id.activity_elitecircle_questionandanswers_listview, 0);
		assertEquals("应届生如何准备Java后端开发的面试？", text(question.findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		assertEquals("2024-03-02 10:15", text(question.findViewById(R.id.elitecircleindex_listviewitem_timetv)));
		assertEquals("20", text(question.findViewById(R.id.elitecircleindex_listviewitem_fnumtv)));
		// The answer count is shown with a suffix after the number, not as a bare number.
		assertEquals("6 回答", text(question.findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));
		View project = row(R.id.activity_elitecircle_newproject_listview, 0);
		assertEquals("电商数据分析报表", text(project.findViewById(R.id.elitecircleindex_listviewitem_titletv)));
		assertEquals("4000", text(project.findViewById(R.id.elitecircleindex_listviewitem_fnumtv)));
		assertEquals("0 申请", text(project.findViewById(R.id.elitecircleindex_listviewitem_lnumtv)));

		AdapterView<?> questions = (AdapterView<?>) home.findViewById(R.id.activity_elitecircle_questionandanswers_listview);
		// Position 1 opens pid "3", so the extra is taken from the row's data and not from the
		// position.
		questions.performItemClick(null, 1, 1);
		assertEquals("3", next(home, EliteCircleQuestionAnswerDetailedActivity.class).getStringExtra("pid"));
		AdapterView<?> projects = (AdapterView<?>) home.findViewById(R.id.activity_elitecircle_newproject_listview);
		// Likewise, position 0 of the project list opens pid "14".
		projects.performItemClick(null, 0, 0);
		assertEquals("14", next(home, EliteCircleCrowdsourcingProjectDetailedActivity.class).getStringExtra("pid"));
		home.findViewById(R.id.activity_elitecircle_moreiv).performClick();
		next(home, EliteCirclePeopleListActivity.class);
		home.findViewById(R.id.activity_elitecircle_questionandanswerlayout).performClick();
		// The question-and-answer entry passes an empty type extra rather than leaving it out.
		assertEquals("", next(home, EliteCircleQuestionAnswerActivity.class).getStringExtra("type"));
		home.findViewById(R.id.activity_elitecircle_projectlayout).performClick();
		next(home, EliteCircleCrowdsourcingProjectActivity.class);
	}

	@Test
	public void bannerPagesOpenTheirLinkOnlyWhenTheyHaveOne() throws Exception {
		open();
		ViewPager pager = (ViewPager) home.findViewById(R.id.activity_elitecircle_viewpager);
		// The banner adapter is set separately from the lists that open() waited for, so it needs
		// its own wait.
		Backend.until(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// One indicator child is added per banner page.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.activity_elitecircle_linearlayout)).getChildCount());
		pager.getChildAt(0).findViewById(R.id.imageview).performClick();
		Intent i = next(home, TodayHeadlineDetailsActivity.class);
		// The banner page passes an empty id and a url built from BASE_URL plus the row's path.
		assertEquals("", i.getStringExtra("id"));
		assertEquals(Bridge_URL.BASE_URL + "elite/news/1", i.getStringExtra("url"));
		pager.getChildAt(1).findViewById(R.id.imageview).performClick();
		// next() already consumed the first page's Intent. A null here means the second page,
		// which has no link, started nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void recommendedEliteOpensTheirSpace() throws Exception {
		open();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.activity_elitecircle_gridview);
		grid.performItemClick(null, 2, 2);
		// Position 2 opens the member's space with their uid taken from the row data.
		assertEquals("306", next(home, MineSpacesActivity.class).getStringExtra("uid"));
	}

	@Test
	public void emptySectionsShowTheirOwnTextsAndNoBanner() throws Exception {
		// Emptying all three tables makes every home section take its no-data branch.
		elite.backend.table("elite_banner").clear();
		elite.backend.table("elite_member").clear();
		elite.backend.table("elite_post").clear();
		home = Robolectric.buildActivity(EliteCircleActivity.class).setup().get();
		// With no data the lists cannot be relied on to get an adapter. The wait is therefore on
		// the scroll view that appears once loading ends, not on open()'s condition.
		Backend.until(() -> home.findViewById(R.id.activity_elitecircle_scrollview).getVisibility() == View.VISIBLE);
		assertEquals("精英推荐暂无数据", text(home, R.id.activity_elitecircle_recommendednodatetv));
		assertEquals("热门问答暂无数据", text(home, R.id.activity_elitecircle_questionandanswersnodatetv));
		assertEquals("最新项目暂无数据", text(home, R.id.activity_elitecircle_newprojectnodatetv));
		assertEquals(View.GONE, home.findViewById(R.id.activity_elitecircle_gridview).getVisibility());
		// Lets the banner request finish, since its reply can arrive after the sections are
		// already filled.
		Elite.settle();
		assertEquals(View.GONE, home.findViewById(R.id.activity_elitecircle_bannerlayout).getVisibility());
	}

	@Test
	public void networkFailureReplacesTheLoadingText() throws Exception {
		// Must precede building the activity, so that its first requests already fail.
		Elite.offline();
		home = Robolectric.buildActivity(EliteCircleActivity.class).setup().get();
		// The failure text replaces the loading text and the scroll view stays hidden.
		Backend.until(() -> StringUtils.getFailureString().equals(text(home, R.id.activity_elitecircle_nodatetvssss)));
		assertEquals(View.GONE, home.findViewById(R.id.activity_elitecircle_scrollview).getVisibility());
		// The toast is awaited separately, because it can come later than the text change.
		Backend.until(() -> StringUtils.getFailureString().equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, home.findViewById(R.id.activity_elitecircle_bannerlayout).getVisibility());
	}

	private void open() throws Exception {
		home = Robolectric.buildActivity(EliteCircleActivity.class).setup().get();
		AdapterView<?> projects = (AdapterView<?>) home.findViewById(R.id.activity_elitecircle_newproject_listview);
		// The project list adapter is the signal that the home finished loading.
		Backend.until(() -> projects.getAdapter() != null);
	}

	/**
	 * Returns a fresh row view for the given list id and position, bound by the list's own
	 * adapter.
	 */
	private View row(int list, int position) {
		AdapterView<?> l = (AdapterView<?>) home.findViewById(list);
		return l.getAdapter().getView(position, null, (ViewGroup) l);
	}
}
