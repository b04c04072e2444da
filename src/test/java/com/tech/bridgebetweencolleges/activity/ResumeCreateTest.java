/*
 * Tests the resume-creation screen, which adds a draft row to the Backend resume table when it
 * opens and shows placeholders for empty sections. open logs in with KEY, builds the screen and
 * waits for a new row whose member_id is "252" and for the work list to be hidden. resumes and
 * newest read those rows in table order, and newest is the last one. The tests cover naming,
 * abandoning the draft, a failed load, the photo popup with camera and album results, and the
 * section buttons that start editors. listedNames builds the resume list screen to see which names
 * it shows.
 */
package com.tech.bridgebetweencolleges.activity;

import static com.tech.bridgebetweencolleges.activity.ResumeScreens.login;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.offline;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.text;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.toastAfter;
import static com.tech.bridgebetweencolleges.activity.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateTest {

	/**
	 * The login key passed by open and by the failed-load test.
	 */
	private static final String KEY = "k13700000252";
	/**
	 * Both are set by open, or by the failed-load test itself; each test uses the screen it last
	 * built.
	 */
	private ActivityController<ResumeCreateActivity> controller;
	private ResumeCreateActivity screen;

	@Test
	public void aNewResumeIsMadeOnceAndShowsEveryPlaceholder() throws Exception {
		// Counted before opening, so exactly one new row can be expected from it.
		int before = resumes().size();
		open();
		List<Map<String, String>> after = resumes();
		assertEquals(before + 1, after.size());
		// The new draft's name is the empty string.
		assertEquals("", after.get(after.size() - 1).get("resume_name"));
		assertEquals(View.GONE, screen.findViewById(R.id.activity_resumecreate_basiclayout2).getVisibility());
		assertEquals("职位未填写", text(screen, R.id.activity_resumecreate_objectivepositiontv));
		assertEquals("地区未填写", text(screen, R.id.activity_resumecreate_objectiveareatv));
		assertEquals("薪水未填写", text(screen, R.id.activity_resumecreate_objectivesalarytv));
		// With nothing filled in, each section's no-data placeholder shows.
		for (int id : new int[] { R.id.activity_resumecreate_experiencenodatelayout, R.id.activity_resumecreate_educationnodatelayout,
				R.id.activity_resumecreate_projectnodatelayout, R.id.activity_resumecreate_trainedexperiencenodatelayout,
				R.id.activity_resumecreate_skillsshownodatelayout, R.id.activity_resumecreate_selfassessmentnodatelayout }) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		// the draft is not in my list until it is named
		assertFalse(listedNames().contains(""));

		// back from an editor: the same resume is loaded again, no new one
		screen.findViewById(R.id.activity_resumecreate_experiencenodatelayout).performClick();
		// The work placeholder starts the work list with the draft's id as rid.
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResumeCreateEditorWorkExperienceListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(after.get(after.size() - 1).get("id"), list.getStringExtra("rid"));
		View placeholder = screen.findViewById(R.id.activity_resumecreate_experiencenodatelayout);
		// Hidden by hand, so seeing it visible again proves the screen reloaded on resume.
		placeholder.setVisibility(View.GONE);
		controller.pause().resume();
		Backend.until(() -> placeholder.getVisibility() == View.VISIBLE);
		// Resuming loads the same draft again; no second row is made.
		assertEquals(before + 1, resumes().size());
	}

	@Test
	public void theNamedResumeIsSavedAndListed() throws Exception {
		open();
		// newest is the draft that open has just made.
		String rid = newest().get("id");
		// The leading spaces and trailing newline are trimmed before storing: the name saved is
		// 我的第一份简历.
		type(screen, R.id.activity_resumecreate_createet, "  我的第一份简历\n");
		assertEquals("简历保存成功", toastAfter(screen.findViewById(R.id.activity_resumecreate_createiv)));
		assertTrue(screen.isFinishing());
		assertEquals("我的第一份简历", ResumeScreens.resume(rid).get("resume_name"));
		// Once named, the resume shows in the list screen, unlike the unnamed draft.
		assertTrue(listedNames().contains("我的第一份简历"));
	}

	@Test
	public void aBlankNameIsRefused() throws Exception {
		open();
		// Only spaces and newlines count as blank, so the save is refused and the draft keeps its
		// empty name.
		type(screen, R.id.activity_resumecreate_createet, " \n ");
		assertEquals("简历名称不可为空", toastAfter(screen.findViewById(R.id.activity_resumecreate_createiv)));
		assertFalse(screen.isFinishing());
		assertEquals("", newest().get("resume_name"));
	}

	@Test
	public void backAsksAndAbandoningDeletesTheDraft() throws Exception {
		open();
		String rid = newest().get("id");
		// Back on an unsaved draft opens an alert rather than closing.
		screen.findViewById(R.id.activity_resumecreate_back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("简历还未保存，确定要返回？", shadowOf(dialog).getMessage().toString());
		// The positive button keeps editing: the dialog closes, the screen stays and the draft row
		// remains.
		ResumeScreens.dialogButton(DialogInterface.BUTTON_POSITIVE); // 继续创建
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
		assertNotNull(ResumeScreens.resume(rid));

		screen.findViewById(R.id.activity_resumecreate_back).performClick();
		// The negative button abandons the draft: its row is deleted and the screen finishes.
		assertEquals("简历已删除", toastAfter(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)));
		assertTrue(screen.isFinishing());
		assertNull(ResumeScreens.resume(rid));
	}

	@Test
	public void withoutALoadedResumeEveryButtonSaysSoAndBackJustCloses() throws Exception {
		// Counted first, so the check at the end shows that a failed open adds no row.
		int before = resumes().size();
		login(KEY);
		offline(() -> {
			// Built with the network off, so the draft cannot be made and a toast with the failure
			// text is waited for.
			controller = Robolectric.buildActivity(ResumeCreateActivity.class).setup();
			screen = controller.get();
			Backend.until(() -> ShadowToast.shownToastCount() > 0);
		});
		assertEquals(StringUtils.getFailureString(), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.activity_resumecreate_createiv, R.id.activity_resumecreate_headportraittvs,
				R.id.activity_resumecreate_basiceditoriv, R.id.activity_resumecreate_objectiveeditoriv,
				R.id.activity_resumecreate_experiencenodatelayout, R.id.activity_resumecreate_skillsshownodatelayout }) {
			// With no resume loaded, each of these buttons gives 请求简历失败 instead of acting.
			assertEquals("请求简历失败", toastAfter(screen.findViewById(id)));
		}
		// None of the clicks started an activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// With no draft there is nothing to confirm, so back closes at once.
		screen.findViewById(R.id.activity_resumecreate_back).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(before, resumes().size());
	}

	@Test
	public void aCameraPhotoIsShownAndUploaded() throws Exception {
		open();
		String rid = newest().get("id");
		PopupWindow popup = photoPopup();
		popup.getContentView().findViewById(R.id.userimagepopuview_camerabtn).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		// The camera button starts an image-capture intent.
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		ShadowToast.reset();
		Bitmap thumb = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		// An 80×60 thumbnail comes back under "data" with result -1, which is RESULT_OK.
		shadowOf(screen).receiveResult(camera, -1, new Intent().putExtra("data", thumb));
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.activity_resumecreate_headportraitiv))
				.getDrawable()).getBitmap();
		// The image shown is 40 wide, half the 80 of the thumbnail.
		assertEquals(40, shown.getWidth());
		// The upload completes later, so the success toast is waited for.
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("头像更换成功", ShadowToast.getTextOfLatestToast());
		// After the upload, m_photo holds a path that carries this draft's rid.
		assertTrue(ResumeScreens.resume(rid).get("m_photo").contains("NewVerUresume/photo.jpg?rid=" + rid));
	}

	@Test
	public void nothingPickedOrLoggedOutGivesNoUpload() throws Exception {
		open();
		PopupWindow popup = photoPopup();
		popup.getContentView().findViewById(R.id.userimagepopuview_localbtn).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		ShadowToast.reset();
		// Result 0, which is RESULT_CANCELED, with null data gives a toast and no upload; the
		// camera path below does the same.
		shadowOf(screen).receiveResult(album, 0, null);
		assertEquals("未选取任何手机相册作为头像", ShadowToast.getTextOfLatestToast());
		photoPopup().getContentView().findViewById(R.id.userimagepopuview_camerabtn).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 0, null);
		assertEquals("未拍取任何图片作为头像", ShadowToast.getTextOfLatestToast());
		// m_photo stays empty after both cancelled picks.
		assertEquals("", newest().get("m_photo"));

		// When logged out, the photo button starts LoginActivity instead of showing the popup.
		BridgeApplication.setLoginState(false);
		screen.findViewById(R.id.activity_resumecreate_headportraittvs).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	// the section buttons open their editors with this resume's id
	@Test
	public void sectionButtonsOpenTheirEditors() throws Exception {
		open();
		String rid = newest().get("id");
		// Pairs of button id and editor class; each started intent must carry this draft's id as
		// rid.
		Object[][] buttons = { { R.id.activity_resumecreate_basiceditoriv, ResumeCreateEditorBasicActivity.class },
				{ R.id.activity_resumecreate_educationnodatelayout, ResumeCreateEditorEducationExperienceActivity.class },
				{ R.id.activity_resumecreate_projectnodatelayout, ResumeCreateEditorProjectExperienceActivity.class },
				{ R.id.activity_resumecreate_trainedexperiencenodatelayout, ResumeCreateEditorTrainedExperienceActivity.class },
				{ R.id.activity_resumecreate_skillsshownodatelayout, ResumeCreateEditorSkillShowActivity.class } };
		for (Object[] b : buttons) {
			screen.findViewById((Integer) b[0]).performClick();
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
			assertEquals(rid, started.getStringExtra("rid"));
		}
		// For the objective and self-assessment buttons only the started class is checked.
		screen.findViewById(R.id.activity_resumecreate_objectiveeditoriv).performClick();
		assertEquals(ResumeCreateEditorObjectiveActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.activity_resumecreate_selfassessmentnodatelayout).performClick();
		assertEquals(ResumeCreateEditorSelfAssessmentActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The more layout expands the hidden modules: its text switches to 收起更多模块 and the project
		// layout shows.
		screen.findViewById(R.id.activity_resumecreate_morelayout).performClick();
		assertEquals("收起更多模块", text(screen, R.id.activity_resumecreate_showmoretv1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_resumecreate_projectlayout).getVisibility());
	}

	private void open() throws Exception {
		login(KEY);
		int before = resumes().size();
		// Clears toasts so later checks see only those shown after this point.
		ShadowToast.reset();
		controller = Robolectric.buildActivity(ResumeCreateActivity.class).setup();
		screen = controller.get();
		// the new resume is empty: its work list hides and the placeholder stays
		Backend.until(() -> resumes().size() > before
				&& screen.findViewById(R.id.activity_resumecreate_experiencelistview).getVisibility() == View.GONE);
	}

	private PopupWindow photoPopup() {
		// Clicking the photo text shows a popup, which is read back from the application's shadow.
		screen.findViewById(R.id.activity_resumecreate_headportraittvs).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static List<Map<String, String>> resumes() {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		// Holds the lock of the object Backend.start() returns while walking the table, so code
		// that locks the same object cannot change the table mid-loop.
		synchronized (Backend.start()) {
			for (Map<String, String> r : Backend.start().table("resume")) {
				if ("252".equals(r.get("member_id"))) {
					mine.add(r);
				}
			}
		}
		return mine;
	}

	private static Map<String, String> newest() {
		List<Map<String, String>> mine = resumes();
		// The last of this member's rows; with no rows, get(-1) throws IndexOutOfBoundsException.
		return mine.get(mine.size() - 1);
	}

	/** The names ResumeActivity lists. */
	private static List<String> listedNames() throws Exception {
		// Builds the resume list for whoever is logged in, waits for its load, then reads every
		// row's name.
		ResumeActivity list = Robolectric.buildActivity(ResumeActivity.class).setup().get();
		Backend.until(() -> list.findViewById(R.id.activity_resume_startiv).getVisibility() == View.GONE);
		ListView rows = (ListView) list.findViewById(R.id.activity_resume_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(text(ResumeScreens.row(rows, i), R.id.resume_listviewitem_resumename));
		}
		return names;
	}
}
