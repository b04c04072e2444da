/*
 * Covers the user's own space screen and the profile editor it opens, run under Robolectric
 * against Backend's seeded members. Each test logs in with a different key through open, which
 * builds the space and waits until its scroll view turns visible. Assertions read labels, list
 * rows built from the adapter, started intents, toasts and rows in Backend's tables. Long lists
 * show four rows plus a footer that toggles between four rows and all of them, and rows leaves
 * that footer out of its count. Saving the profile is followed by a window-focus change on the
 * space, which reloads it; tests that point the static base URL at a closed port rely on tearDown
 * to restore it.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The own personal space (MineSpaceActivity) and its profile editor (MineSpaceBasicInformationActivity). */
@RunWith(RobolectricTestRunner.class)
public class MineSpaceTest {

	/**
	 * Read at instance construction, before any test changes the static URL, so tearDown restores
	 * the real address.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		// Static login state carries over between tests in the same JVM, so each test starts
		// logged out with no key; open then logs in with the member it needs.
		Backend.start();
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		// The reload test expects this static flag to be false again after the save-triggered
		// reload, so every test starts with it cleared.
		MineSpaceBasicInformationActivity.issuccess = false;
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void mySpaceShowsProfileLatestDynamicAndCollections() throws Exception {
		MineSpaceActivity space = open("k13700000260");
		assertEquals("林知夏", text(space, R.id.activity_minespace_hosttv));
		assertEquals("热爱编程，也热爱生活", text(space, R.id.activity_minespace_hosttitletv));
		// Counts are shown with three spaces after the label, and the assertions compare that
		// exact text.
		assertEquals("粉丝   2", text(space, R.id.activity_minespace_fanstv));
		assertEquals("关注   2", text(space, R.id.activity_minespace_focustv));
		assertEquals("1996-03-12", text(space, R.id.activity_minespace_agetv));
		assertEquals("Java开发实习生", text(space, R.id.activity_minespace_professionaltv));
		assertEquals("华中科技大学", text(space, R.id.activity_minespace_schooltv));
		assertEquals("软件工程", text(space, R.id.activity_minespace_schoolprofessionaltv));
		assertEquals("准备春招的第三周，刷题进度过半，继续加油。", text(space, R.id.activity_minespace_dynamicstitletv));
		assertEquals("2024-05-18 12:00", text(space, R.id.activity_minespace_dynamicstimetv));
		// This member has no articles, so the article list's place shows the empty text.
		assertEquals("博文日志暂无", text(space, R.id.activity_minespace_postlistnodatetv));

		// six collections: the first four and a footer that expands the rest
		ListView loves = space.findViewById(R.id.activity_minespace_postlovelistview);
		// Six collections arrive, but only four rows show while the list is collapsed.
		assertEquals(4, rows(loves));
		assertEquals("图书馆占座现象大家怎么看", rowText(loves, 0, R.id.postlove_listviewitem_titletv));
		assertEquals("众包项目", rowText(loves, 1, R.id.postlove_listviewitem_typetv));
		TextView more = space.findViewById(R.id.minespace_listview_bottoms_moretv);
		// The footer toggles: the first click shows all six rows and switches its label to
		// collapse, and the second click goes back to four rows.
		more.performClick();
		assertEquals(6, rows(loves));
		assertEquals("收起更多", more.getText().toString());
		more.performClick();
		assertEquals(4, rows(loves));
		assertEquals("展开更多", more.getText().toString());
	}

	@Test
	public void emptySpaceShowsPlaceholdersAndFailureShowsTheFailureText() throws Exception {
		// This member has no profile fields, dynamics, articles or collections, so each field
		// falls back to its placeholder text.
		MineSpaceActivity space = open("k13700000264");
		assertEquals("昵称未填写", text(space, R.id.activity_minespace_hosttv));
		assertEquals("未填写", text(space, R.id.activity_minespace_hosttitletv));
		assertEquals("粉丝   0", text(space, R.id.activity_minespace_fanstv));
		assertEquals("未填写", text(space, R.id.activity_minespace_agetv));
		assertEquals("未填写", text(space, R.id.activity_minespace_schoolprofessionaltv));
		assertEquals("动态内容未填写", text(space, R.id.activity_minespace_dynamicstitletv));
		assertEquals("博文日志暂无", text(space, R.id.activity_minespace_postlistnodatetv));
		assertEquals("博文收藏暂无", text(space, R.id.activity_minespace_postlovenodatetv));
		// On an empty collection list, the edit icon refuses to enter delete mode and only shows a
		// toast.
		assertEquals("博文收藏列表暂为空，不可删除", toastAfter(space.findViewById(R.id.activity_minespace_postlove_basiceditoriv)));

		closePort();
		// After closePort this second space cannot reach the server; it shows the failure text in
		// its error view and keeps the scroll view hidden.
		MineSpaceActivity offline = Robolectric.buildActivity(MineSpaceActivity.class).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_minespace_errortv)));
		assertEquals(View.GONE, offline.findViewById(R.id.activity_minespace_scrollview).getVisibility());
	}

	@Test
	public void collectedItemsOpenTheirDetailScreens() throws Exception {
		MineSpaceActivity space = open("k13700000260");
		ListView loves = space.findViewById(R.id.activity_minespace_postlovelistview);
		// The collection's type decides the target screen: row 0 is a forum post (tid 2, rid 8),
		// row 1 a crowdsourcing project (pid 10), and row 3 a question (pid 1).
		loves.performItemClick(null, 0, 0);
		Intent post = shadowOf(space).getNextStartedActivity();
		assertEquals(CommunicationSquareDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("2", post.getStringExtra("tid"));
		assertEquals("8", post.getStringExtra("rid"));
		loves.performItemClick(null, 1, 1);
		Intent project = shadowOf(space).getNextStartedActivity();
		assertEquals(EliteCircleCrowdsourcingProjectDetailedActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("10", project.getStringExtra("pid"));
		loves.performItemClick(null, 3, 3);
		Intent question = shadowOf(space).getNextStartedActivity();
		assertEquals(EliteCircleQuestionAnswerDetailedActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("1", question.getStringExtra("pid"));
	}

	// the footer row under a long list opens no item, collapsed or expanded
	@Test
	public void footerRowsOfTheListsOpenNothing() throws Exception {
		MineSpaceActivity writer = open("k13700000280");
		ListView articles = writer.findViewById(R.id.activity_minespace_postlistlistview);
		// Six articles with four shown, so the collapsed footer sits at position 4, and clicking
		// it starts no activity.
		assertEquals(4, rows(articles));
		articles.performItemClick(null, 4, 4);
		assertEquals(null, shadowOf(writer).getNextStartedActivity());
		// The article list has its own footer id (bottom, not bottoms); once expanded, its footer
		// moves to position 6.
		writer.findViewById(R.id.minespace_listview_bottom_moretv).performClick();
		assertEquals(6, rows(articles));
		articles.performItemClick(null, 6, 6);
		assertEquals(null, shadowOf(writer).getNextStartedActivity());

		MineSpaceActivity space = open("k13700000260");
		ListView loves = space.findViewById(R.id.activity_minespace_postlovelistview);
		// The collection list behaves the same way: position 4 is its footer while collapsed.
		loves.performItemClick(null, 4, 4);
		assertEquals(null, shadowOf(space).getNextStartedActivity());
	}

	@Test
	public void checkedCollectionsAreDeleted() throws Exception {
		MineSpaceActivity space = open("k13700000266");
		View delete = space.findViewById(R.id.activity_minespace_postlove_deltv);
		// The edit icon shows the delete button; pressing delete before any box is checked only
		// asks for a selection.
		space.findViewById(R.id.activity_minespace_postlove_basiceditoriv).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals("请先选择要删除的博文", toastAfter(delete));

		ListView loves = space.findViewById(R.id.activity_minespace_postlovelistview);
		// getView builds a fresh row with no convertView; in delete mode its checkbox is visible,
		// and checking it is enough for the screen to count one selection, shown as 删除(1).
		View row = loves.getAdapter().getView(1, null, loves);
		CheckBox box = row.findViewById(R.id.postlove_listviewitem_cb);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setChecked(true);
		Backend.until(() -> "删除(1)".equals(((TextView) delete).getText().toString()));

		// Deleting removes the checked row, leaves edit mode and removes forum_store row 264 on
		// the server.
		assertEquals("成功删除1条收藏", toastAfter(delete));
		// The list refresh follows the server reply, so the row count is waited for rather than
		// read at once.
		Backend.until(() -> rows(loves) == 1);
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals("非科班转行做产品经理需要哪些准备？", rowText(loves, 0, R.id.postlove_listviewitem_titletv));
		assertEquals(null, Backend.start().find("forum_store", "id", "264"));
	}

	@Test
	public void profileIsEditedAndTheSpaceReloads() throws Exception {
		MineSpaceActivity space = open("k13700000267");
		space.findViewById(R.id.activity_minespace_basiceditoriv).performClick();
		// The edit icon passes the current profile as extras; the editor built from that intent
		// prefills its fields, and this member's signature field starts empty.
		Intent edit = shadowOf(space).getNextStartedActivity();
		assertEquals("郑浩然", edit.getStringExtra("nickname"));
		MineSpaceBasicInformationActivity info = Robolectric.buildActivity(MineSpaceBasicInformationActivity.class, edit).setup().get();
		assertEquals("郑浩然", field(info, R.id.activity_minespacebasicinformation_nicknameet));
		assertEquals("", field(info, R.id.activity_minespacebasicinformation_signatureet));
		// The spaces around the signature are dropped before saving: the reloaded space shows it
		// without them.
		type(info, R.id.activity_minespacebasicinformation_signatureet, " 脚踏实地 ");
		type(info, R.id.activity_minespacebasicinformation_professionalet, "数据分析师");
		type(info, R.id.activity_minespacebasicinformation_schoolet, "湖北大学");
		type(info, R.id.activity_minespacebasicinformation_schoolprofessionalet, "统计学");
		type(info, R.id.activity_minespacebasicinformation_nicknameet, "浩然");
		View save = info.findViewById(R.id.activity_minespacebasicinformation_saveiv);
		// Every text field is filled but no birth date has been picked, so the save is refused.
		assertEquals("资料填写不完整", toastAfter(save));

		info.findViewById(R.id.activity_minespacebasicinformation_agetv).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(SelectTimeActivity.class.getName(), pick.getComponent().getClassName());
		// The date comes back from SelectTimeActivity as the time extra and is written straight
		// into the age label.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("time", "1997-06-01"));
		assertEquals("1997-06-01", text(info, R.id.activity_minespacebasicinformation_agetv));
		assertEquals("资料保存成功", toastAfter(save));
		assertTrue(info.isFinishing());

		// onWindowFocusChanged(true) stands in for returning to the space; after a successful save
		// it reloads the profile and leaves the static flag false.
		space.onWindowFocusChanged(true);
		Backend.until(() -> "浩然".equals(text(space, R.id.activity_minespace_hosttv)));
		assertEquals("脚踏实地", text(space, R.id.activity_minespace_hosttitletv));
		assertEquals("1997-06-01", text(space, R.id.activity_minespace_agetv));
		assertEquals("数据分析师", text(space, R.id.activity_minespace_professionaltv));
		assertEquals("湖北大学", text(space, R.id.activity_minespace_schooltv));
		assertEquals("统计学", text(space, R.id.activity_minespace_schoolprofessionaltv));
		assertFalse(MineSpaceBasicInformationActivity.issuccess);
		// The new nickname is stored in the user table for member 267.
		assertEquals("浩然", Backend.start().find("user", "member_id", "267").get("nick_name"));
	}

	// after a reload the long list is collapsed again, and its footer says so
	@Test
	public void reloadAfterSavingTheProfileCollapsesTheExpandedList() throws Exception {
		MineSpaceActivity space = open("k13700000260");
		ListView loves = space.findViewById(R.id.activity_minespace_postlovelistview);
		TextView more = space.findViewById(R.id.minespace_listview_bottoms_moretv);
		// Expands the collections before editing, so the reload can be seen to collapse them.
		more.performClick();
		assertEquals("收起更多", more.getText().toString());

		space.findViewById(R.id.activity_minespace_basiceditoriv).performClick();
		MineSpaceBasicInformationActivity info = Robolectric.buildActivity(MineSpaceBasicInformationActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.activity_minespacebasicinformation_agetv).performClick();
		// Only a birth date is picked; the other required fields come prefilled from the intent,
		// so the save succeeds.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("time", "1996-03-12"));
		assertEquals("资料保存成功", toastAfter(info.findViewById(R.id.activity_minespacebasicinformation_saveiv)));
		space.onWindowFocusChanged(true);
		// After the reload the list is back to four rows, the footer label reads expand again, and
		// expanding still shows six.
		Backend.until(() -> rows(loves) == 4);
		assertEquals("展开更多", more.getText().toString());
		more.performClick();
		assertEquals(6, rows(loves));
	}

	@Test
	public void profileEditorRejectsATakenNicknameAndSurvivesNoNetwork() throws Exception {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000265");
		// Extras are passed directly; a signature holding the text null is shown as an empty
		// field.
		MineSpaceBasicInformationActivity info = Robolectric.buildActivity(MineSpaceBasicInformationActivity.class,
				new Intent().putExtra("nickname", "周明轩").putExtra("signature", "null")).setup().get();
		assertEquals("", field(info, R.id.activity_minespacebasicinformation_signatureet));
		type(info, R.id.activity_minespacebasicinformation_signatureet, "你好");
		type(info, R.id.activity_minespacebasicinformation_professionalet, "学生");
		type(info, R.id.activity_minespacebasicinformation_schoolet, "武汉大学");
		// A field holding only spaces and a newline counts as empty, so the save below is refused
		// even though a date is chosen.
		type(info, R.id.activity_minespacebasicinformation_schoolprofessionalet, " \n ");
		View save = info.findViewById(R.id.activity_minespacebasicinformation_saveiv);
		info.findViewById(R.id.activity_minespacebasicinformation_agetv).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("time", "1999-01-01"));
		assertEquals("资料填写不完整", toastAfter(save));
		type(info, R.id.activity_minespacebasicinformation_schoolprofessionalet, "法学");
		// With every field filled, the server rejects the nickname as already taken, and the
		// editor stays open.
		assertEquals("该昵称已被使用", toastAfter(save));
		assertFalse(info.isFinishing());

		closePort();
		// With the server unreachable, the save shows the failure text, and member 265's stored
		// nickname is unchanged.
		assertEquals(StringUtils.getFailureString(), toastAfter(save));
		assertEquals("刘思远", Backend.start().find("user", "member_id", "265").get("nick_name"));
	}

	/** Logs in with the key and opens the space once its data is shown. */
	private static MineSpaceActivity open(String key) throws Exception {
		// Login is set before building because the space loads for this key during setup.
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(key);
		MineSpaceActivity space = Robolectric.buildActivity(MineSpaceActivity.class).setup().get();
		// The scroll view becomes visible only after the data is shown; on a load failure it stays
		// hidden.
		Backend.until(() -> space.findViewById(R.id.activity_minespace_scrollview).getVisibility() == View.VISIBLE);
		return space;
	}

	/** Rows of a list without its footer. */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with a footer wraps its adapter so that the count includes the footer: six
		// collections shown collapsed give 5 - 1 - 0 = 4 rows when there are no headers.
		return a.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds the row view straight from the adapter, so a row can be read even if the list
		// never laid it out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private void closePort() throws Exception {
		// Port 0 yields a free port that is closed again when the try ends, so requests to this
		// URL find nothing listening and fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String field(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String toastAfter(View button) throws Exception {
		// Clears earlier toasts so that only one raised after this click, possibly after a server
		// reply, ends the wait.
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
