/*
 * Robolectric tests for CourseActivity, the filtered course list, opened with intent extras that
 * choose the kind ("tv"), a group ("type", "values") or a keyword ("kw"). open() builds the
 * screen, keeps its list and waits for the list spinner to stop; loads happen asynchronously, so
 * every step that triggers one waits with Backend.until. The three condition layouts open popups
 * for category, sort order and filter; those popups are read through Courses.popup, the latest
 * shown window, and fill in asynchronously too. Courses.restore resets the static selections
 * CourseActivity keeps, so one test's picks never carry into the next.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Courses.count;
import static com.tech.bridgebetweencolleges.activity.Courses.next;
import static com.tech.bridgebetweencolleges.activity.Courses.popup;
import static com.tech.bridgebetweencolleges.activity.Courses.rowText;
import static com.tech.bridgebetweencolleges.activity.Courses.rowsOf;
import static com.tech.bridgebetweencolleges.activity.Courses.text;
import static com.tech.bridgebetweencolleges.activity.Courses.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.AllCourse;
import com.tech.bridgebetweencolleges.domain.CourseLove;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course list (CourseActivity): kinds, the three dropdowns, paging, opening a course. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/**
	 * Fresh per test, logging out and snapshotting the course tables.
	 */
	private Courses courses;
	private CourseActivity screen;
	/**
	 * Cached by open() and reused by names() and the paging tests.
	 */
	private ListView list;

	@Before
	public void setUp() {
		courses = new Courses();
	}

	@After
	public void tearDown() throws Exception {
		courses.restore();
	}

	@Test
	public void coursesOfTheChosenKindAreListed() throws Exception {
		// "train" selects the training kind; its label is drawn in the course_free colour as the
		// chosen one.
		open(new Intent().putExtra("tv", "train"));
		assertEquals("全部课程", text(screen, R.id.activity_coursetab_conditiontv1));
		assertEquals(screen.getResources().getColor(R.color.course_free),
				((TextView) screen.findViewById(R.id.activity_coursetabss_offlinetvsss)).getCurrentTextColor());
		assertEquals(List.of("Android开发实训", "面试实战训练营", "平面设计周末班"), names());
		assertEquals("培训课程", rowText(list, 0, R.id.course_lovelistview_midtv1));
		assertEquals("华信培训中心", rowText(list, 0, R.id.course_lovelistview_midtv2));
		assertEquals("线下面授", rowText(list, 0, R.id.course_lovelistview_midtv3));
		// Training rows show the class size on numtvs and the capacity on numtvss.
		assertEquals("开班人数：12", rowText(list, 0, R.id.course_lovelistview_numtvs));
		assertEquals("/30", rowText(list, 0, R.id.course_lovelistview_numtvss));
		assertEquals("199", rowText(list, 0, R.id.course_lovelistview_moneytv));
		// Row 1 shows a text in place of a price.
		assertEquals("免费", rowText(list, 1, R.id.course_lovelistview_moneytv));

		// The live kind fills numtvs with the class size; the video kind below uses numtvss.
		reloadBy(R.id.activity_coursetabss_livetvsss);
		assertEquals(List.of("Java名师直播课", "求职季公开课"), names());
		assertEquals("班级人数：67", rowText(list, 0, R.id.course_lovelistview_numtvs));
		reloadBy(R.id.activity_coursetabss_videotvsss);
		assertEquals("学习人数：120", rowText(list, 0, R.id.course_lovelistview_numtvss));
	}

	@Test
	public void aMissingOrUnknownKindShowsVideosAndTheGroupNameIsTheLabel() throws Exception {
		// "vod" is not a kind the screen knows, so it falls back to videos, while "values" becomes
		// the category label and "type" limits the list to group 2.
		open(new Intent().putExtra("tv", "vod").putExtra("values", "设计创意").putExtra("type", "2"));
		assertEquals("设计创意", text(screen, R.id.activity_coursetab_conditiontv1));
		assertEquals(List.of("Photoshop从入门到精通", "UI设计规范"), names());
		assertEquals(screen.getResources().getColor(R.color.course_free),
				((TextView) screen.findViewById(R.id.activity_coursetabss_videotvsss)).getCurrentTextColor());
	}

	@Test
	public void noMatchingCourseShowsTheEmptyText() throws Exception {
		// A keyword matching no course hides the list and shows the empty text.
		open(new Intent().putExtra("kw", "烹饪"));
		assertEquals("抱歉，此分类下无课程", text(screen, R.id.activity_coursetab_nodatetv));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aFailedLoadShowsTheFailureTextAndTheNextLoadWorksAgain() throws Exception {
		// Going offline before open makes the very first load fail.
		Courses.offline();
		open(new Intent());
		assertEquals(StringUtils.getFailureString(), text(screen, R.id.activity_coursetab_nodatetv));
		courses.online();
		reloadBy(R.id.activity_coursetabss_offlinetvsss);
		// The list comes back visible once a later load succeeds.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, count(list));
	}

	@Test
	public void pickingALevelThreeCategoryFiltersTheList() throws Exception {
		open(new Intent());
		// The first layout opens the category popup; four rows: the "all" entry at 0 and three
		// groups.
		screen.findViewById(R.id.activity_coursetab_layout1).performClick();
		ListView groups = (ListView) popup().findViewById(R.id.allcourseppw_listview);
		Backend.until(() -> count(groups) == 4);
		assertEquals("IT互联网", ((AllCourse) rowsOf(groups).getItem(1)).getGroup_name());

		// a group only loads its children: the list stays
		groups.performItemClick(null, 1, 1);
		// Picking a group renames the label at once but only loads its children; the course list
		// keeps its 5 rows.
		assertEquals("IT互联网", text(screen, R.id.activity_coursetab_conditiontv1));
		ExpandableListView children = (ExpandableListView) popup().findViewById(R.id.allcourseppw_typelistview);
		Backend.until(() -> children.getExpandableListAdapter() != null);
		assertEquals(2, children.getExpandableListAdapter().getGroupCount());
		assertEquals(5, count(list));

		// With group 0 expanded, flat position 0 is its header and position 2 its second child.
		children.expandGroup(0);
		children.performItemClick(null, 2, 0); // 编程语言 › Python
		Backend.until(() -> count(list) == 1);
		assertEquals("Python", text(screen, R.id.activity_coursetab_conditiontv1));
		assertEquals(List.of("Python数据分析"), names());
		// A leaf pick closes the popup and reloads the list filtered to that category.
		assertFalse(popupShowing());
	}

	@Test
	public void theAllEntryReloadsWithoutACategory() throws Exception {
		open(new Intent().putExtra("tv", "live"));
		screen.findViewById(R.id.activity_coursetab_layout1).performClick();
		ListView groups = (ListView) popup().findViewById(R.id.allcourseppw_listview);
		Backend.until(() -> count(groups) == 4);
		// Position 0 is the "all" entry; it clears the category but keeps the live kind.
		groups.performItemClick(null, 0, 0);
		assertEquals("全部", text(screen, R.id.activity_coursetab_conditiontv1));
		loaded();
		assertEquals(List.of("Java名师直播课", "求职季公开课"), names());
		assertFalse(popupShowing());
	}

	@Test
	public void aGroupWithoutSubcategoriesSaysSoAndAGroupFromTheIntentIsPreselected() throws Exception {
		// A fifth group, id 4; with the "all" entry first it sits at popup position 4.
		courses.add("course_group", "id", "4", "group_name", "职场软技能");
		open(new Intent().putExtra("type", "4").putExtra("values", "职场软技能"));
		screen.findViewById(R.id.activity_coursetab_layout1).performClick();
		View p = popup();
		TextView none = (TextView) p.findViewById(R.id.allcourseppw_typenodatetv);
		Backend.until(() -> none.getVisibility() == View.VISIBLE);
		// Type 4 from the intent preselects that row, so allcoursepositon is 4.
		assertEquals(4, CourseActivity.allcoursepositon);
		assertEquals(View.GONE, p.findViewById(R.id.allcourseppw_typelistview).getVisibility());
	}

	@Test
	public void aFailedCategoryMenuSaysSoAndLoadsWhenOpenedAgain() throws Exception {
		open(new Intent());
		// Offline after the list loaded, the category tap fails with a toast instead of a menu.
		Courses.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(screen.findViewById(R.id.activity_coursetab_layout1)));
		courses.online();
		// The next tap loads the menu again, now online.
		screen.findViewById(R.id.activity_coursetab_layout1).performClick();
		ListView groups = (ListView) popup().findViewById(R.id.allcourseppw_listview);
		Backend.until(() -> count(groups) == 4);
	}

	@Test
	public void sortingReordersTheList() throws Exception {
		open(new Intent());
		screen.findViewById(R.id.activity_coursetab_layout2).performClick();
		ListView sorts = (ListView) popup().findViewById(R.id.noopsycheppw_listview);
		Backend.until(() -> count(sorts) == 4);
		// Position 3 of the four sort rows; the label changes at once, the list only after the
		// reload.
		sorts.performItemClick(null, 3, 3);
		assertEquals("价格从高到低", text(screen, R.id.activity_coursetab_conditiontv2));
		// Waiting on the first name avoids reading the old order.
		Backend.until(() -> "iOS开发基础".equals(names().get(0)));
		assertEquals(List.of("iOS开发基础", "Python数据分析", "UI设计规范", "Java入门", "Photoshop从入门到精通"), names());
	}

	@Test
	public void filteringByAFieldAndByAPublisher() throws Exception {
		open(new Intent());
		// The third layout opens the filter popup with three rows; row 1 filters the list to 3
		// courses.
		screen.findViewById(R.id.activity_coursetab_layout3).performClick();
		ListView fields = (ListView) popup().findViewById(R.id.screeningppw_listview);
		Backend.until(() -> count(fields) == 3);
		fields.performItemClick(null, 1, 1);
		assertEquals("付费课程", text(screen, R.id.activity_coursetab_conditiontv3));
		Backend.until(() -> count(list) == 3);
		assertEquals(List.of("Python数据分析", "UI设计规范", "iOS开发基础"), names());

		// the last row opens the publishers; 确定 needs a pick
		screen.findViewById(R.id.activity_coursetab_layout3).performClick();
		// A second tap shows a fresh popup, so its list is looked up again.
		ListView fields2 = (ListView) popup().findViewById(R.id.screeningppw_listview);
		Backend.until(() -> count(fields2) == 3);
		fields2.performItemClick(null, 2, 2);
		// The last filter row opened a sub-popup, now the latest window.
		View sub = popup();
		ListView pubs = (ListView) sub.findViewById(R.id.screeningsonppw_listview);
		Backend.until(() -> count(pubs) == 3);
		// Confirming with nothing picked only toasts and loads nothing.
		assertEquals("请先选择条件~", toastAfter(sub.findViewById(R.id.screeningsonppw_suretv)));
		pubs.performItemClick(null, 2, 2);
		sub.findViewById(R.id.screeningsonppw_suretv).performClick();
		Backend.until(() -> count(list) == 2);
		assertEquals(List.of("Python数据分析", "UI设计规范"), names());
		// The label only shows the publisher after the screen regains focus, so the test calls the
		// focus callback itself.
		screen.onWindowFocusChanged(true);
		assertEquals("名师讲堂", text(screen, R.id.activity_coursetab_conditiontv3));
		assertEquals("名师讲堂", CourseActivity.screeningson);
	}

	@Test
	public void loadingMoreAppendsTheNextPage() throws Exception {
		open(new Intent());
		assertEquals(5, count(list));
		// The footer view, last in the header adapter, loads the next page when tapped.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		// Five rows plus two more make 7.
		assertEquals("成功为您加载2条课程数据！", toastAfter(footer));
		assertEquals(7, count(list));
		assertEquals(List.of("iOS开发基础", "简历写作与面试技巧"), names().subList(5, 7));
		// A further tap finds nothing; the count stays 7.
		assertEquals("没有新课程数据加载出来哦！", toastAfter(footer));
		assertEquals(7, count(list));

		Courses.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(footer));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		open(new Intent());
		// Same footer view as above; the failed tap must not move the page counter on.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		Courses.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(footer));
		courses.online();
		// Online again, the tap fetches the same second page as before.
		assertEquals("成功为您加载2条课程数据！", toastAfter(footer));
		assertEquals(List.of("iOS开发基础", "简历写作与面试技巧"), names().subList(5, 7));
	}

	@Test
	public void pullingDownReloadsTheFirstPage() throws Exception {
		open(new Intent());
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("成功为您加载2条课程数据！", toastAfter(footer));
		// names() builds a new list each call, so this snapshot keeps the first page.
		List<String> firstPage = names().subList(0, 5);
		// Pulling down refetches page one: 5 rows, dropping the 2 appended.
		assertEquals("成功为您刷新5条课程数据！", Positions.toastOf(() -> Positions.pullDown(list)));
		assertEquals(firstPage, names());
		// The page counter was reset, so the footer loads the same two rows again.
		assertEquals("成功为您加载2条课程数据！", toastAfter(footer));
		assertEquals(7, count(list));
	}

	@Test
	public void aRowOpensItsCourse() throws Exception {
		open(new Intent().putExtra("tv", "train"));
		// Row 3 of the training list opens album 10 with its kind passed as "type".
		list.performItemClick(null, 3, 3);
		Intent i = next(screen, VideosActivity.class);
		assertEquals("10", i.getStringExtra("albumId"));
		assertEquals("train", i.getStringExtra("type"));
	}

	// the search icon leaves for the search screen
	@Test
	public void theSearchIconOpensTheSearchScreen() throws Exception {
		open(new Intent());
		screen.findViewById(R.id.activity_coursetab_searchiv).performClick();
		next(screen, CourseFindActivity.class);
		// Opening search also finishes this screen.
		assertTrue(screen.isFinishing());
	}

	private void open(Intent intent) throws Exception {
		screen = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
		// The course list on this screen; count and names read it through its wrapped adapter.
		list = (ListView) screen.findViewById(R.id.clv_online_video);
		loaded();
	}

	/** Waits for the list's spinner to stop. */
	private void loaded() throws Exception {
		Backend.until(() -> screen.findViewById(R.id.activity_coursetab_startiv).getVisibility() == View.GONE);
	}

	/** Taps a view that reloads the list and waits for the new list. */
	private void reloadBy(int id) throws Exception {
		screen.findViewById(id).performClick();
		loaded();
	}

	private List<String> names() {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			// rowsOf drops header and footer, so index i is the i-th course and each item is a
			// CourseLove.
			n.add(((CourseLove) rowsOf(list).getItem(i)).getCourse_name());
		}
		return n;
	}

	private static boolean popupShowing() {
		// Reports whether the popup shown last is still open; it reads the latest window, so call
		// it only after a popup was shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
	}
}
