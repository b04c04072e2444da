/*
 * Tests for the elite directory. A grid of specialties loads first, and the people grid shows
 * members of the first specialty. A "more" view pages in further members, and tapping a specialty
 * reloads the people grid. Tapping a person opens that member's space. Empty and offline loads
 * each show their own message.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.next;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The elite directory by specialty. */
@RunWith(RobolectricTestRunner.class)
public class EliteCirclePeopleListTest {

	private Elite elite;
	private EliteCirclePeopleListActivity people;

	@Before
	public void setUp() {
		elite = new Elite();
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void elitesAreListedByTheFirstSpecialtyThenByTheTappedOne() throws Exception {
		open();
		GridView types = (GridView) people.findViewById(R.id.activity_elitecirclepeoplelist_typegridview);
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("技术开发", text(types.getAdapter().getView(0, null, types)
				.findViewById(R.id.elitecircleenter_listviewitemss_titletv)));
		assertEquals(4, users().getAdapter().getCount());
		assertEquals("吴芳", name(0));

		View more = people.findViewById(R.id.activity_elitecirclepeoplelist_moretv);
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(more));
		elite.online();
		assertEquals("成功加载2位精英", toastAfter(more));
		assertEquals(6, users().getAdapter().getCount());
		assertEquals("王志远", name(5));
		assertEquals("暂时没有精英了", toastAfter(more));

		// Position 3 is the specialty whose members have ga "4". It lists only 孙丽, whose space has
		// uid 306.
		types.performItemClick(null, 3, 3);
		Backend.until(() -> users().getAdapter().getCount() == 1);
		assertEquals("孙丽", name(0));
		users().performItemClick(null, 0, 0);
		assertEquals("306", next(people, MineSpacesActivity.class).getStringExtra("uid"));
	}

	@Test
	public void noSpecialtiesNoElitesAndNoNetworkSaySo() throws Exception {
		for (Map<String, String> m : elite.backend.table("elite_member")) {
			if ("4".equals(m.get("ga"))) {
				m.put("is_real", "2"); // not approved yet
			}
		}
		open();
		((GridView) people.findViewById(R.id.activity_elitecirclepeoplelist_typegridview)).performItemClick(null, 3, 3);
		Backend.until(() -> "精英列表暂为空".equals(text(people, R.id.activity_elitecirclepeoplelist_peoplenodatetv)));
		assertEquals(View.GONE, people.findViewById(R.id.activity_elitecirclepeoplelist_moretv).getVisibility());

		// With no specialties, the type grid shows its own empty message.
		elite.backend.table("elite_type").clear();
		people = Robolectric.buildActivity(EliteCirclePeopleListActivity.class).setup().get();
		Backend.until(() -> "精英分类暂无".equals(text(people, R.id.activity_elitecirclepeoplelist_typenodatetv)));

		Elite.offline();
		ShadowToast.reset();
		people = Robolectric.buildActivity(EliteCirclePeopleListActivity.class).setup().get();
		// Offline, the load ends only in a failure toast, so the wait watches the latest toast.
		Backend.until(() -> StringUtils.getFailureString().equals(ShadowToast.getTextOfLatestToast()));
	}

	private void open() throws Exception {
		people = Robolectric.buildActivity(EliteCirclePeopleListActivity.class).setup().get();
		// The activity counts as ready once the people grid has an adapter.
		Backend.until(() -> users().getAdapter() != null);
	}

	private AdapterView<?> users() {
		// The people grid is typed as AdapterView because the tests need only its adapter and item
		// clicks.
		return (AdapterView<?>) people.findViewById(R.id.activity_elitecirclepeoplelist_peoplegridview);
	}

	private String name(int i) {
		return text(users().getAdapter().getView(i, null, users()).findViewById(R.id.elitecirclerecommended_listviewitem_titletv));
	}
}
