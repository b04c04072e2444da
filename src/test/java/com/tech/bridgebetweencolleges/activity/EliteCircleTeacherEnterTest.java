/*
 * Robolectric tests of the lecturer application screen, run against member data held by the Elite
 * helper. Each test first logs in a member and then calls open(), which builds the activity and
 * waits until it shows either the blank form or the result of an earlier application. The first
 * test fills the form through the pick and type helpers and checks each validation toast in turn.
 * It then reads the stored row back from the backend. The second test starts from a rejected
 * application and switches back to the form.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.pick;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Elite.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Applying to become a lecturer and following the application. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleTeacherEnterTest {

	/**
	 * A fresh helper is created in setUp and its restore is called in tearDown, so that pair
	 * brackets every test.
	 */
	private Elite elite;
	/**
	 * Set only by open(), so it is null until a test calls open().
	 */
	private EliteCircleTeacherEnterActivity teacher;

	@Before
	public void setUp() {
		elite = new Elite();
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void lecturerApplicationNeedsTheLabelChoiceAndIsSent() throws Exception {
		// Must come before open(), because the activity is built and loads its data inside open().
		Elite.login(316);
		open();
		assertEquals("罗佳", text(teacher, R.id.activity_elitecircleteacherenter_nameet));
		assertEquals("女", text(teacher, R.id.activity_elitecircleteacherenter_sextv));
		// Position 1 is checked by rendering its view directly through the adapter with no
		// recycled view. The click then selects that same position.
		GridView types = (GridView) teacher.findViewById(R.id.activity_elitecircle_gridview);
		assertEquals("技术培训", text(types.getAdapter().getView(1, null, types)
				.findViewById(R.id.elitecircleenter_listviewitem_titletv)));
		types.performItemClick(null, 1, 1);
		// Each pick passes the field's view id, the screen that field is expected to open, and the
		// result Intent whose extras fill the field.
		pick(teacher, R.id.activity_elitecircleteacherenter_agetv, SelectTimeActivity.class, new Intent().putExtra("time", "1990-03"));
		pick(teacher, R.id.activity_elitecircleteacherenter_educationtv, ResumeCreateEditorEducationActivity.class,
				new Intent().putExtra("edresult", "硕士").putExtra("edid", "5"));
		pick(teacher, R.id.activity_elitecircleteacherenter_experiencetv, ResumeCreateEditorExperienceActivity.class,
				new Intent().putExtra("eresult", "5-10年").putExtra("eid", "4"));
		pick(teacher, R.id.activity_elitecircleteacherenter_areatv, ResumeCreateEditorAreaActivity.class,
				new Intent().putExtra("area", "成都").putExtra("areaid", "510100"));
		type(teacher, R.id.activity_elitecircleteacherenter_careeret, "高校就业指导课讲师");
		View save = teacher.findViewById(R.id.ctivity_elitecircleteacherenter_saveiv);
		// The form is checked for completeness before the email format. The partial email only
		// gets its own toast once the label choice has been made.
		assertEquals("请填写完整信息", toastAfter(save)); // 有/无标签 not chosen
		teacher.findViewById(R.id.activity_elitecircleteacherenter_nohavelabeltv).performClick();
		type(teacher, R.id.activity_elitecircleteacherenter_emailet, "luojia@");
		assertEquals("邮箱格式有误", toastAfter(save));
		type(teacher, R.id.activity_elitecircleteacherenter_emailet, "luojia@163.com");
		// After success the result layout replaces the form without the test reopening the
		// activity.
		assertEquals("申请成功", toastAfter(save));
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.activity_elitecircleteacherenterresult_layout1).getVisibility());
		// The row is looked up by member_id, so it belongs to the logged-in member. Its fields are
		// compared as the strings the backend stores.
		Map<String, String> sent = elite.backend.find("elite_lecturer", "member_id", "316");
		assertEquals("1", sent.get("pass"));
		assertEquals("2", sent.get("type"));
		assertEquals("0", sent.get("hw"));
		// The time on the result card must equal the stored c_time, so the card shows the server's
		// value.
		assertEquals(sent.get("c_time"), text(teacher, R.id.activity_friendchat_listview_item_timetv));
	}

	@Test
	public void rejectedLecturerApplicationOffersToApplyAgain() throws Exception {
		// This member already has a rejected application, so open() ends on the result layout
		// rather than the form.
		Elite.login(314);
		open();
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.activity_elitecircleteacherenterresult_layout3).getVisibility());
		assertEquals("抱歉，您未能通过审核", text(teacher, R.id.activity_friendchat_listview_item_contexttvss));
		assertEquals("2024-02-13 17:30", text(teacher, R.id.activity_friendchat_listview_item_timetvss));
		teacher.findViewById(R.id.activity_elitecircleteacherenter_againapplytv).performClick();
		// Reapplying reloads the form asynchronously. Both the prefilled name and the grid adapter
		// must be present before the visibility checks.
		Backend.until(() -> "马超".equals(text(teacher, R.id.activity_elitecircleteacherenter_nameet))
				&& ((GridView) teacher.findViewById(R.id.activity_elitecircle_gridview)).getAdapter() != null);
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.activity_elitecircleteacherenter_scrollview).getVisibility());
		assertEquals(View.GONE, teacher.findViewById(R.id.activity_elitecircleteacherenterresultlayout).getVisibility());
	}

	/**
	 * Waits on either outcome, because which of the two the activity shows depends on the member
	 * logged in.
	 */
	private void open() throws Exception {
		teacher = Robolectric.buildActivity(EliteCircleTeacherEnterActivity.class).setup().get();
		Backend.until(() -> ((GridView) teacher.findViewById(R.id.activity_elitecircle_gridview)).getAdapter() != null
				|| teacher.findViewById(R.id.activity_elitecircleteacherenterresultlayout).getVisibility() == View.VISIBLE);
	}
}
