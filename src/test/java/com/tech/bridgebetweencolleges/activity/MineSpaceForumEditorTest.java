/*
 * Drives the personal-space article editor end to end under Robolectric against the Backend test
 * server. Each test logs in through BridgeApplication's static state, then clicks views and reads
 * the results from toasts, popup windows, started intents and Backend's tables. The first test
 * follows the full publish path: from the space to the editor, through the validation toasts, the
 * category popup, a text block and a camera picture, to publishing. It then reopens the space to
 * check the new article row and the intent it fires. The second test covers a cancelled album pick
 * and a dead server that leaves the category unset, so publishing stays blocked.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Writing a forum article from the personal space (MineSpaceBasicForumEditorActivity). */
@RunWith(RobolectricTestRunner.class)
public class MineSpaceForumEditorTest {

	/**
	 * Captured when JUnit builds the instance for each test, before any test redirects the static
	 * URL, so tearDown can put the real server address back.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		// Started before any activity is built, since the screens load from the server as soon as
		// they are set up; the later calls to Backend.start() are used only to get a handle for
		// looking rows up.
		Backend.start();
		// The editor and the space act for whoever the static key names, so login is set before
		// the first activity; the published post is later expected to carry member_id 265.
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000265");
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	// writing an article, then the article in the space
	@Test
	public void articleWithCategoryAndPictureIsPublishedToMySpace() throws Exception {
		MineSpaceActivity space = Robolectric.buildActivity(MineSpaceActivity.class).setup().get();
		// The scroll view becomes visible only once the space has loaded, so the test waits for it
		// before clicking anything on the page.
		Backend.until(() -> space.findViewById(R.id.activity_minespace_scrollview).getVisibility() == View.VISIBLE);
		space.findViewById(R.id.activity_minespace_postlist_basiceditoriv).performClick();
		// The editor is built from the intent the space tried to start, so it receives whatever
		// extras the space put into it.
		MineSpaceBasicForumEditorActivity editor = Robolectric.buildActivity(MineSpaceBasicForumEditorActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		View publish = editor.findViewById(R.id.activity_minespacebasicforumeditor_textview);
		// With nothing filled in, the title check answers first; once a title is typed, the
		// category check answers, so the title is validated before the category.
		assertEquals("文章标题输入不可为空", toastAfter(publish));
		type(editor, R.id.activity_minespacebasicforumeditor_forumtitleet, "春招复盘：三个月的准备");
		assertEquals("请先选择分类", toastAfter(publish));

		editor.findViewById(R.id.activity_minespacebasicforumeditor_releaselayout).performClick();
		// The category list lives in a popup window, and the application shadow returns the newest
		// popup, which is the one this click just opened.
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.salaryppw_listview);
		// The adapter is set only after the categories come back from the server, which supplies
		// five of them.
		Backend.until(() -> types.getAdapter() != null);
		assertEquals(5, types.getAdapter().getCount());
		assertEquals("学习分享", ((TextView) types.getAdapter().getView(2, null, types)
				.findViewById(R.id.listtypeppw_listviewitem_titletv)).getText().toString());
		// Choosing position 2 fills the category label; for this choice the saved post later
		// carries pt_id 3 and the detail intent carries tid 3.
		types.performItemClick(null, 2, 2);
		assertEquals("学习分享", text(editor, R.id.activity_minespacebasicforumeditor_tv));

		// Adding a text block reveals the first position layout, whose EditText holds the
		// paragraph.
		editor.findViewById(R.id.activity_minespacebasicforumeditor_editortextlayout).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout1).getVisibility());
		type(editor, R.id.activity_minespacebasicforumeditor_editorpositionlayout1et, "每天刷两道算法题，周末做项目。");
		editor.findViewById(R.id.activity_minespacebasicforumeditor_editorimglayout).performClick();
		PopupWindow pictures = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The camera button starts an activity for result; the test reads that request back from
		// the shadow and answers it itself.
		pictures.getContentView().findViewById(R.id.userimagepopuview_camerabtn).performClick();
		IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		// Reset here so the wait below ends only on a toast raised by the upload, not on the
		// earlier validation toasts.
		ShadowToast.reset();
		// A camera result carries its picture as a Bitmap extra named data; an 80 by 60 ARGB_8888
		// bitmap is enough to start the upload.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// With title, category, text and uploaded picture all in place, publishing succeeds and
		// the editor finishes.
		assertEquals("文章发布成功", toastAfter(publish));
		assertTrue(editor.isFinishing());
		Map<String, String> post = Backend.start().find("forum_post", "title", "春招复盘：三个月的准备");
		assertEquals("3", post.get("pt_id"));
		assertEquals("265", post.get("member_id"));
		// The body is the paragraph followed directly by the uploaded picture's server path.
		assertTrue(post.get("body"), post.get("body").matches("每天刷两道算法题，周末做项目。/xiaoqiqiao/forum/\\d+\\.jpg"));
		// The paragraph is 15 characters long (8, a full-width comma, 5, a full stop), so
		// substring(15) gives a path such as /xiaoqiqiao/forum/123.jpg, which must also exist as a
		// forum_image row.
		assertTrue(Backend.start().find("forum_image", "path", post.get("body").substring(15)) != null);

		// A freshly built space lists the new article first; clicking it opens the forum detail
		// with the category as tid and the post's id as rid.
		MineSpaceActivity again = Robolectric.buildActivity(MineSpaceActivity.class).setup().get();
		ListView articles = again.findViewById(R.id.activity_minespace_postlistlistview);
		Backend.until(() -> articles.getAdapter() != null);
		assertEquals("春招复盘：三个月的准备", ((TextView) articles.getAdapter().getView(0, null, articles)
				.findViewById(R.id.postlist_listviewitem_titletv)).getText().toString());
		articles.performItemClick(null, 0, 0);
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(CommunicationSquareDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("tid"));
		assertEquals(post.get("id"), open.getStringExtra("rid"));
	}

	@Test
	public void categoriesNeedTheNetworkAndPicturesNeedAPick() throws Exception {
		// Built without an intent or extras, under the login that setUp left in place.
		MineSpaceBasicForumEditorActivity editor = Robolectric.buildActivity(MineSpaceBasicForumEditorActivity.class).setup().get();
		editor.findViewById(R.id.activity_minespacebasicforumeditor_editorimglayout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.userimagepopuview_localbtn).performClick();
		IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
		ShadowToast.reset();
		// A cancelled album pick with no data intent only shows a toast and adds no picture.
		shadowOf(editor).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
		assertEquals("未选取任何手机相册作为头像", ShadowToast.getTextOfLatestToast());

		// Binding port 0 gets a free port from the OS, and leaving the try closes the socket
		// again, so the URL points at a local port with nothing listening and every request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		// The category popup cannot load its list, so the failure text is shown and no category is
		// ever set.
		assertEquals(StringUtils.getFailureString(), toastAfter(editor.findViewById(R.id.activity_minespacebasicforumeditor_releaselayout)));
		type(editor, R.id.activity_minespacebasicforumeditor_forumtitleet, "标题");
		// With a title but still no category, publishing stops at the category check and the
		// editor stays open.
		assertEquals("请先选择分类", toastAfter(editor.findViewById(R.id.activity_minespacebasicforumeditor_textview)));
		assertFalse(editor.isFinishing());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Clears the recorded toasts, clicks, waits until at least one toast appears and returns the
	 * newest one; the wait is needed because the toast can follow a server reply rather than the
	 * click itself.
	 */
	private static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
