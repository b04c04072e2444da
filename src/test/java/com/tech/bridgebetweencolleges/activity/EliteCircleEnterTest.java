/*
 * Tests for the elite-circle join screen. They check that the form is prefilled from the logged-in
 * member and that fields are validated in a fixed order. They check that a valid application
 * becomes an elite_member row, and that the screen shows the right steps for a new, rejected or
 * in-review application. The members differ by the data seeded in the backend: 315 has no
 * application, 312 was rejected and 313 is under review. The fill helper sets every field except
 * the specialty, so each test chooses the specialty itself.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.Elite.pick;
import static com.tech.bridgebetweencolleges.activity.Elite.text;
import static com.tech.bridgebetweencolleges.activity.Elite.toastAfter;
import static com.tech.bridgebetweencolleges.activity.Elite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying to join the elite circle and following the application. */
@RunWith(RobolectricTestRunner.class)
public class EliteCircleEnterTest {

	private Elite elite;
	/**
	 * Set by open(), or built directly in the in-review test. All helpers read this field.
	 */
	private EliteCircleEnterActivity enter;

	@Before
	public void setUp() {
		elite = new Elite();
	}

	@After
	public void tearDown() throws Exception {
		elite.restore();
	}

	@Test
	public void filledInApplicationIsSentAndShowsItsFirstStep() throws Exception {
		Elite.login(315);
		open();
		assertEquals("高远", text(enter, R.id.activity_elitecircleenter_nameet));
		assertEquals("男", text(enter, R.id.activity_elitecircleenter_sextv));
		assertEquals("13730000315", text(enter, R.id.activity_elitecircleenter_phoneet));
		assertEquals("gaoyuan@163.com", text(enter, R.id.activity_elitecircleenter_emailet));
		GridView specialties = (GridView) enter.findViewById(R.id.activity_elitecircle_gridview);
		assertEquals(4, specialties.getAdapter().getCount());

		fill();
		// Specialty position 1 is stored as ga "2". The negative button of the sex dialog is
		// stored as sex "2", and the picked month and area id are saved as given.
		specialties.performItemClick(null, 1, 1);
		assertEquals("申请成功", toastAfter(save()));
		assertEquals(View.GONE, enter.findViewById(R.id.activity_elitecircleenter_scrollview).getVisibility());
		assertEquals(View.VISIBLE, enter.findViewById(R.id.activity_elitecircleenterresult_layout1).getVisibility());
		assertEquals(View.GONE, enter.findViewById(R.id.activity_elitecircleenterresult_layout2).getVisibility());
		Map<String, String> sent = elite.backend.find("elite_member", "member_id", "315");
		// The time shown for the first step is the c_time of the saved row.
		assertEquals(sent.get("c_time"), text(enter, R.id.activity_friendchat_listview_item_timetv));
		assertEquals("1", sent.get("is_real"));
		assertEquals("2", sent.get("ga"));
		assertEquals("2", sent.get("sex"));
		assertEquals("1994-08", sent.get("birth"));
		assertEquals("330100", sent.get("ad"));

		// Reopening the screen shows only the first step, and the re-apply button is hidden.
		open(); // back later: the application is being looked at
		Backend.until(() -> enter.findViewById(R.id.activity_elitecircleenterresultlayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, enter.findViewById(R.id.activity_elitecircleenterresult_layout2).getVisibility());
		assertEquals(View.GONE, enter.findViewById(R.id.activity_elitecircleenter_againapplytv).getVisibility());
	}

	@Test
	public void everyFieldIsNeededAndMailAndPhoneAreChecked() throws Exception {
		Elite.login(315);
		open();
		assertEquals("请填写完整信息", toastAfter(save()));
		fill();
		assertEquals("请填写完整信息", toastAfter(save())); // no specialty yet
		((GridView) enter.findViewById(R.id.activity_elitecircle_gridview)).performItemClick(null, 0, 0);
		type(enter, R.id.activity_elitecircleenter_emailet, "gaoyuan163.com");
		assertEquals("邮箱格式有误", toastAfter(save()));
		type(enter, R.id.activity_elitecircleenter_emailet, "gaoyuan@163.com");
		type(enter, R.id.activity_elitecircleenter_phoneet, "1373000031");
		// Ten digits fail the length check before the format check runs.
		assertEquals("手机号长度必须为11位纯数字", toastAfter(save()));
		type(enter, R.id.activity_elitecircleenter_phoneet, "12730000315");
		// This number has eleven digits but starts with "12", so it passes the length check and
		// fails the format check.
		assertEquals("手机号格式有误", toastAfter(save()));
		type(enter, R.id.activity_elitecircleenter_phoneet, "13730000315");
		Elite.offline();
		assertEquals(StringUtils.getFailureString(), toastAfter(save()));
		// A failed submit writes no row.
		assertNull(elite.backend.find("elite_member", "member_id", "315"));
	}

	@Test
	public void rejectedApplicationShowsAllStepsAndCanBeSentAgain() throws Exception {
		Elite.login(312);
		open();
		Backend.until(() -> enter.findViewById(R.id.activity_elitecircleenterresultlayout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, enter.findViewById(R.id.activity_elitecircleenterresult_layout3).getVisibility());
		assertEquals("2024-02-20 09:30", text(enter, R.id.activity_friendchat_listview_item_timetv));
		assertEquals("2024-02-23 16:20", text(enter, R.id.activity_friendchat_listview_item_timetvss));
		assertEquals("抱歉，您未能通过审核", text(enter, R.id.activity_friendchat_listview_item_contexttvss));
		assertEquals("您提供的材料与申请类别不符", text(enter, R.id.activity_friendchat_listview_item_titletvss));

		// Re-applying switches back to the form. The prefilled name arrives asynchronously, so the
		// test waits for it.
		enter.findViewById(R.id.activity_elitecircleenter_againapplytv).performClick();
		assertEquals(View.VISIBLE, enter.findViewById(R.id.activity_elitecircleenter_scrollview).getVisibility());
		Backend.until(() -> "林涛".equals(text(enter, R.id.activity_elitecircleenter_nameet)));
		fill();
		((GridView) enter.findViewById(R.id.activity_elitecircle_gridview)).performItemClick(null, 2, 2);
		assertEquals("申请成功", toastAfter(save()));
		// Sending again sets the application back to is_real "1".
		assertEquals("1", elite.backend.find("elite_member", "member_id", "312").get("is_real"));
	}

	@Test
	public void applicationInReviewShowsTwoSteps() throws Exception {
		Elite.login(313);
		enter = Robolectric.buildActivity(EliteCircleEnterActivity.class).setup().get();
		Backend.until(() -> enter.findViewById(R.id.activity_elitecircleenterresultlayout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, enter.findViewById(R.id.activity_elitecircleenterresult_layout2).getVisibility());
		assertEquals(View.GONE, enter.findViewById(R.id.activity_elitecircleenterresult_layout3).getVisibility());
		assertEquals("2024-03-02 10:10", text(enter, R.id.activity_friendchat_listview_item_timetvs));
		// Under review, the save button is hidden, so the form cannot be sent.
		assertEquals(View.GONE, enter.findViewById(R.id.activity_elitecircleenter_saveiv).getVisibility());
	}

	private void open() throws Exception {
		enter = Robolectric.buildActivity(EliteCircleEnterActivity.class).setup().get();
		// The wait ends on either screen: the specialty grid has data for a new applicant, or the
		// result layout is visible for an existing application.
		Backend.until(() -> ((GridView) enter.findViewById(R.id.activity_elitecircle_gridview)).getAdapter() != null
				|| enter.findViewById(R.id.activity_elitecircleenterresultlayout).getVisibility() == View.VISIBLE);
	}

	/** Everything but the specialty: sex by the dialog, the four pickers, the texts. */
	private void fill() {
		enter.findViewById(R.id.activity_elitecircleenter_sextv).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button picks "女". The looper is idled so the posted dialog work runs before
		// the text is read.
		sex.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("女", text(enter, R.id.activity_elitecircleenter_sextv));
		// pick() taps a field and answers the picker it opens with the given result extras.
		pick(enter, R.id.activity_elitecircleenter_agetv, SelectTimeActivity.class, new Intent().putExtra("time", "1994-08"));
		pick(enter, R.id.activity_elitecircleenter_educationtv, ResumeCreateEditorEducationActivity.class,
				new Intent().putExtra("edresult", "本科").putExtra("edid", "4"));
		pick(enter, R.id.activity_elitecircleenter_experiencetv, ResumeCreateEditorExperienceActivity.class,
				new Intent().putExtra("eresult", "3-5年").putExtra("eid", "3"));
		pick(enter, R.id.activity_elitecircleenter_areatv, ResumeCreateEditorAreaActivity.class,
				new Intent().putExtra("area", "杭州").putExtra("areaid", "330100"));
		assertEquals("杭州", text(enter, R.id.activity_elitecircleenter_areatv));
		type(enter, R.id.activity_elitecircleenter_careeret, "五年产品设计经验");
		type(enter, R.id.activity_elitecircleenter_labelet, "用户体验设计师");
		// Toasts raised while filling are cleared so they cannot be mistaken for the save toast.
		ShadowToast.reset();
	}

	private View save() {
		// The save button. toastAfter clicks it and returns the toast.
		return enter.findViewById(R.id.activity_elitecircleenter_saveiv);
	}
}
