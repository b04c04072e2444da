/*
 * Robolectric tests of the company space screen, its full-size image pager and the single-image
 * viewer. A Positions helper is created before each test and restored after; it offers seeded-data
 * edits, an offline switch and view helpers shared with the other position tests. open() builds
 * the screen for a company id and waits until its data layout is visible before assertions run.
 * The profile and positions tabs are switched by clicking their title views, and each switch
 * confirms with a toast.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Positions.column;
import static com.tech.bridgebetweencolleges.activity.Positions.count;
import static com.tech.bridgebetweencolleges.activity.Positions.next;
import static com.tech.bridgebetweencolleges.activity.Positions.tap;
import static com.tech.bridgebetweencolleges.activity.Positions.text;
import static com.tech.bridgebetweencolleges.activity.Positions.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Positions.untilText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PositionCompanySpaceTest {

	/**
	 * Company 1's introduction, expected on the profile, in the intent to the full-size pager and
	 * in that pager's caption.
	 */
	private static final String INTRO = "云帆科技专注于企业级云服务与移动应用开发，为高校毕业生提供完善的培训和晋升通道。";

	private Positions state;
	private PositionCompanySpaceActivity space;

	@Before
	public void setUp() {
		state = new Positions();
	}

	@After
	public void tearDown() throws Exception {
		// Paired with the helper built in setUp. Tests here edit tables and go offline, and
		// restore runs even when a test fails.
		state.restore();
	}

	@Test
	public void profileShowsTheCompanyAndItsGallery() throws Exception {
		open("1");
		assertEquals("北京云帆科技有限公司", text(space, R.id.activity_positioncompanyspace_companytv));
		assertEquals("北京市海淀区中关村软件园二期", text(space, R.id.activity_positioncompanyspace_areastv));
		assertEquals("民营企业", text(space, R.id.activity_positioncompanyspace_typetv));
		assertEquals("100-499人", text(space, R.id.activity_positioncompanyspace_scaletv));
		assertEquals(INTRO, text(space, R.id.activity_positioncompanyspace_companyhost_synopsistv));

		assertEquals(View.VISIBLE, space.findViewById(R.id.activity_positioncompanyspace_imagelayout).getVisibility());
		ViewPager gallery = (ViewPager) space.findViewById(R.id.activity_positioncompanyspace_companyhostviewpager);
		// Three images give three pager pages and three indicator dots, and the counter starts at
		// 1/3.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) space.findViewById(R.id.activity_positioncompanyspace_dot_linearlayout)).getChildCount());
		assertEquals("1/3", text(space, R.id.activity_positioncompanyspace_companyhostivtv));
		// Advancing the main looper 4.5 seconds lets the gallery's timed paging move one page, so
		// the counter reads 2/3.
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertEquals("2/3", text(space, R.id.activity_positioncompanyspace_companyhostivtv));

		assertEquals("已切换到公司主页", toastAfter(space.findViewById(R.id.activity_positioncompanyspace_companyhosttv)));
	}

	@Test
	public void unfilledProfileShowsPlaceholdersAndNoGallery() throws Exception {
		// With these four fields of company 2 blanked, each one falls back to its placeholder
		// text, and the gallery layout is hidden.
		for (String f : new String[] { "company_name", "address", "company_type", "company_size" }) {
			state.set("company", "2", f, "");
		}
		open("2");
		assertEquals("公司名未填写", text(space, R.id.activity_positioncompanyspace_companytv));
		assertEquals("公司地址未填写", text(space, R.id.activity_positioncompanyspace_areastv));
		assertEquals("公司类型未填写", text(space, R.id.activity_positioncompanyspace_typetv));
		assertEquals("公司规模未填写", text(space, R.id.activity_positioncompanyspace_scaletv));
		assertEquals("公司简介未填写", text(space, R.id.activity_positioncompanyspace_companyhost_synopsistv));
		assertEquals(View.GONE, space.findViewById(R.id.activity_positioncompanyspace_imagelayout).getVisibility());

		// Offline, the screen is built directly rather than through open(). Its no-data text then
		// shows the failure string.
		Positions.offline();
		space = Robolectric.buildActivity(PositionCompanySpaceActivity.class, new Intent().putExtra("companyid", "1")).setup().get();
		untilText(space.findViewById(R.id.activity_positioncompanyspace_nodatetv), StringUtils.getFailureString());
	}

	@Test
	public void positionsTabListsTheCompanysJobsByCategory() throws Exception {
		open("2");
		assertEquals("已切换到招聘职位", toastAfter(space.findViewById(R.id.activity_positioncompanyspace_companypositiontv)));
		AdapterView<?> categories = (AdapterView<?>) space.findViewById(R.id.activity_positioncompanyspace_companygridview);
		AdapterView<?> jobs = (AdapterView<?>) space.findViewById(R.id.activity_positioncompanyspace_companylistview);
		// Both lists load after the tab switch, and the categories include a leading 全部 entry.
		Backend.until(() -> count(categories) == 3 && count(jobs) == 4);
		assertEquals(Arrays.asList("全部", "设计创意", "职场技能"), column(categories, R.id.positionppw_gridviewitem_titletv));
		assertEquals(Arrays.asList("UI设计实习生", "平面设计师", "新媒体运营", "市场策划"), names(jobs));
		// Row 3 is the fourth job, 市场策划, a part-time job whose time is shown to the minute.
		assertEquals("兼职", Positions.rowText(jobs, 3, R.id.recommendposition_listviewitem_typetv));
		assertEquals("2016-05-09 13:30", Positions.rowText(jobs, 3, R.id.recommendposition_listviewitem_timetv));

		// Picking 职场技能 reloads the list with only that category's two jobs.
		tap(categories, 2);
		Backend.until(() -> count(jobs) == 2);
		assertEquals(Arrays.asList("新媒体运营", "市场策划"), names(jobs));
		tap(jobs, 1);
		assertEquals("12", next(space, PositiondetailedActivity.class).getStringExtra("jobid"));
	}

	@Test
	public void positionsTabOfACompanyWithoutJobsOrNetwork() throws Exception {
		// The job rows of company 5 are removed while holding the backend object's lock, leaving
		// that company with no jobs.
		synchronized (state.backend) {
			state.backend.table("job").removeIf(j -> "5".equals(j.get("company_id")));
		}
		open("5");
		space.findViewById(R.id.activity_positioncompanyspace_companypositiontv).performClick();
		untilText(space.findViewById(R.id.activity_positioncompanyspace_companylistview_nodatetv), "该分类下暂无数据");

		Positions.offline();
		// Clicking the tab again reloads both lists. Because the test goes offline first, each
		// list shows the failure string.
		space.findViewById(R.id.activity_positioncompanyspace_companypositiontv).performClick();
		untilText(space.findViewById(R.id.activity_positioncompanyspace_companylistview_nodatetv), StringUtils.getFailureString());
		untilText(space.findViewById(R.id.activity_positioncompanyspace_companygridview_nodatetv), StringUtils.getFailureString());
	}

	@Test
	public void galleryImageOpensTheFullSizePager() throws Exception {
		open("1");
		ViewPager gallery = (ViewPager) space.findViewById(R.id.activity_positioncompanyspace_companyhostviewpager);
		// Clicking the image in pager child 1 starts the big-image screen with every image URL,
		// position 1 and the introduction.
		gallery.getChildAt(1).findViewById(R.id.imageview).performClick();
		Intent big = next(space, PositionCompanyBigImageActivity.class);
		assertEquals(Arrays.asList(Bridge_URL.BASE_URL + "upload/company/1-office.jpg", Bridge_URL.BASE_URL + "upload/company/1-team.jpg",
				Bridge_URL.BASE_URL + "upload/company/1-event.jpg"), big.getStringArrayListExtra("list"));
		assertEquals(1, big.getIntExtra("position", -1));
		assertEquals(INTRO, big.getStringExtra("introduction"));

		PositionCompanyBigImageActivity pager = Robolectric.buildActivity(PositionCompanyBigImageActivity.class, big).setup().get();
		ViewPager pages = (ViewPager) pager.findViewById(R.id.activity_positioncompanybigimage_viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		// The counter is the position plus one over the count: position 1 of 3 shows 2/3, and
		// moving to 2 shows 3/3.
		assertEquals("2/3", text(pager, R.id.activity_positioncompanybigimage_numtv));
		assertEquals(INTRO, text(pager, R.id.activity_positioncompanybigimage_introductiontv));
		pages.setCurrentItem(2);
		assertEquals("3/3", text(pager, R.id.activity_positioncompanybigimage_numtv));
		pager.findViewById(R.id.activity_positioncompanybigimage_backiv).performClick();
		assertTrue(pager.isFinishing());
	}

	// the single image of other screens
	@Test
	public void singleImageShowsItsCaptionIfAnyAndClosesOnBack() {
		PositionCompanyBigImagesActivity one = Robolectric.buildActivity(PositionCompanyBigImagesActivity.class,
				new Intent().putExtra("path", Bridge_URL.BASE_URL + "upload/company/1-office.jpg").putExtra("introduction", "校园招聘会现场"))
				.setup().get();
		assertEquals("校园招聘会现场", text(one, R.id.activity_positioncompanybigimages_introductiontv));
		// The back key finishes the viewer. With an empty caption the caption view is gone, and a
		// click on the image finishes it too.
		one.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(one.isFinishing());

		one = Robolectric.buildActivity(PositionCompanyBigImagesActivity.class,
				new Intent().putExtra("path", Bridge_URL.BASE_URL + "upload/company/1-office.jpg").putExtra("introduction", "")).setup().get();
		assertEquals(View.GONE, one.findViewById(R.id.activity_positioncompanybigimages_introductiontv).getVisibility());
		one.findViewById(R.id.activity_positioncompanybigimages_imageview).performClick();
		assertTrue(one.isFinishing());

		// no images at all: the pager is empty and shows no counter
		PositionCompanyBigImageActivity none = Robolectric.buildActivity(PositionCompanyBigImageActivity.class,
				new Intent().putStringArrayListExtra("list", new ArrayList<String>())).setup().get();
		// With an empty list the counter text stays empty.
		assertEquals("", text(none, R.id.activity_positioncompanybigimage_numtv));
	}

	private void open(String companyid) throws Exception {
		space = Robolectric.buildActivity(PositionCompanySpaceActivity.class, new Intent().putExtra("companyid", companyid))
				.setup().get();
		// Waits for the data layout to become visible before any assertion reads the profile.
		Backend.until(() -> space.findViewById(R.id.activity_positioncompanyspace_havedatelayout).getVisibility() == View.VISIBLE);
	}

	private static java.util.List<String> names(AdapterView<?> jobs) {
		return column(jobs, R.id.recommendposition_listviewitem_positionnametv);
	}
}
