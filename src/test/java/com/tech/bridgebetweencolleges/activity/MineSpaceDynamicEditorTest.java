/*
 * Covers MineSpaceBasicDynamicEditorActivity from the first tap on an empty picture slot through
 * upload, publishing, abandoning and sharing, under Robolectric against the Backend data. Pictures
 * enter through pick, which opens a slot's popup and returns the picker it started. receiveResult
 * then hands the activity either a camera bitmap or an album uri made by photo. Uploaded pictures
 * are checked in the backend's space_upload row through uploadOf: the row must hold them after an
 * upload and be gone after a publish or an abandon. The static issuccess flag and the shared base
 * URL are reset around every test, so no test sees another's state.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a dynamic: pictures, upload, publish, abandoning, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MineSpaceDynamicEditorTest {

	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		Backend.start();
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(null);
		// The flag is static on the editor class and outlives a single activity, so each test
		// starts from false.
		MineSpaceBasicDynamicEditorActivity.issuccess = false;
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void dynamicWithAPhotoIsPublishedAndListed() throws Exception {
		BridgeApplication.setKey("k13700000265");
		MineSpaceBasicDynamicListActivity list = Robolectric.buildActivity(MineSpaceBasicDynamicListActivity.class).setup().get();
		// The account starts with no dynamics, so the one published below is the only group the
		// list can show afterwards.
		Backend.until(() -> "个人动态列表暂为空".equals(text(list, R.id.activity_minespacebasicdynamiclist_nodatetv)));
		list.findViewById(R.id.activity_minespacebasicdynamiclist_release).performClick();
		MineSpaceBasicDynamicEditorActivity editor = Robolectric.buildActivity(MineSpaceBasicDynamicEditorActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		View save = editor.findViewById(R.id.activity_minespacebasicdynamiceditor_saveiv);
		View upload = editor.findViewById(R.id.activity_minespacebasicdynamiceditor_uploadtv);
		// Both guards answer before any request: empty text blocks saving, and having no pictures
		// blocks uploading.
		assertEquals("动态输入不可为空", toastAfter(save));
		assertEquals("您还没有选择任何图片", toastAfter(upload));

		IntentForResult camera = pick(editor, R.id.activity_minespacebasicdynamiceditor_iv1, R.id.userimagepopuview_camerabtn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		ShadowToast.reset();
		// A cancelled capture leaves the slot empty, so the upload button stays hidden.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals("未拍取任何图片作为头像", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, upload.getVisibility());

		// An 80 by 60 bitmap under the data extra is the capture result. Once a slot is filled,
		// the upload button shows and the next slot, iv2, becomes visible.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, upload.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.activity_minespacebasicdynamiceditor_iv2).getVisibility());
		assertEquals("上传成功", toastAfter(upload));
		// One picture was uploaded, so the stored url field splits into one entry.
		assertEquals(1, pictures(uploadOf("265")));

		type(editor, "第一次发动态，配一张图");
		assertEquals("动态发布成功", toastAfter(save));
		assertTrue(editor.isFinishing());
		// Publishing uses up the uploaded pictures, so the member's space_upload row no longer
		// exists.
		assertNull(uploadOf("265"));

		// The list reloads when it regains window focus, which is how the new dynamic appears
		// without rebuilding the activity.
		list.onWindowFocusChanged(true);
		ExpandableListView lv = list.findViewById(R.id.activity_minespacebasicdynamiclist_listview);
		Backend.until(() -> lv.getVisibility() == View.VISIBLE);
		// Read only after the list is visible again, so it reflects the state after the reload.
		assertFalse(MineSpaceBasicDynamicEditorActivity.issuccess);
		View group = lv.getExpandableListAdapter().getGroupView(0, true, null, lv);
		assertEquals("第一次发动态，配一张图", ((TextView) group.findViewById(R.id.dynamiclist_fatherlistview_titletv)).getText().toString());
		assertEquals(View.VISIBLE, group.findViewById(R.id.dynamiclist_fatherlistview_imageviewlayout).getVisibility());
	}

	@Test
	public void uploadedPicturesAreDroppedWhenTheDynamicIsAbandoned() throws Exception {
		BridgeApplication.setKey("k13700000267");
		MineSpaceBasicDynamicEditorActivity editor = Robolectric.buildActivity(MineSpaceBasicDynamicEditorActivity.class).setup().get();
		IntentForResult album = pick(editor, R.id.activity_minespacebasicdynamiceditor_iv1, R.id.userimagepopuview_localbtn);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo()));
		// Two album photos fill slots iv1 and iv2, and each photo call registers its own uri.
		album = pick(editor, R.id.activity_minespacebasicdynamiceditor_iv2, R.id.userimagepopuview_localbtn);
		shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo()));
		// a filled slot does not open the picker again
		editor.findViewById(R.id.activity_minespacebasicdynamiceditor_iv1).performClick();
		// The popup checked here is still the last one opened, for iv2, and it is not showing.
		// That shows the tap on the filled iv1 did not open a popup again.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("上传成功", toastAfter(editor.findViewById(R.id.activity_minespacebasicdynamiceditor_uploadtv)));
		// Both pictures went up in one upload, so the url field holds two comma-separated entries.
		assertEquals(2, pictures(uploadOf("267")));

		View back = editor.findViewById(R.id.activity_minespacebasicdynamiceditor_back);
		back.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("动态操作还未完成，确认要返回？", shadowOf(ask).getMessage().toString());
		// The negative button keeps the editor open with its uploads intact.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(editor.isFinishing());

		back.performClick();
		// Reset before the positive click, so the wait below ends only on the toast that
		// abandoning raises.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("已放弃本次动态", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// Abandoning removes the member's space_upload row, just as publishing does.
		assertNull(uploadOf("267"));
	}

	@Test
	public void publishingWithoutNetworkStaysAndTextIsCappedAt200() throws Exception {
		BridgeApplication.setKey("k13700000266");
		MineSpaceBasicDynamicEditorActivity editor = Robolectric.buildActivity(MineSpaceBasicDynamicEditorActivity.class).setup().get();
		StringBuilder longText = new StringBuilder();
		// Builds 201 digits, 0 through 9 repeated, one more than the 200-character cap.
		for (int i = 0; i < 201; i++) {
			longText.append(i % 10);
		}
		ShadowToast.reset();
		type(editor, longText.toString());
		// The 201 characters are cut to 200, the counter reads 200/, and a toast names the limit.
		assertEquals("动态内容长度不可超过200个字符", ShadowToast.getTextOfLatestToast());
		assertEquals(200, ((EditText) editor.findViewById(R.id.activity_minespacebasicdynamiceditor_dynamiceet)).getText().length());
		assertEquals("200/", text(editor, R.id.activity_minespacebasicdynamiceditor_lefttv));

		// Same closed-port step: bind a free port, close it, and aim the URL there so the save
		// request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		assertEquals(StringUtils.getFailureString(), toastAfter(editor.findViewById(R.id.activity_minespacebasicdynamiceditor_saveiv)));
		// A failed publish leaves the editor open with its text.
		assertFalse(editor.isFinishing());
		// nothing uploaded: back closes at once
		editor.findViewById(R.id.activity_minespacebasicdynamiceditor_back).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void sharingSendsTheTextToMomentsAndWeibo() throws Exception {
		BridgeApplication.setKey("k13700000266");
		MineSpaceBasicDynamicEditorActivity editor = Robolectric.buildActivity(MineSpaceBasicDynamicEditorActivity.class).setup().get();
		View wechat = editor.findViewById(R.id.activity_minespacebasicdynamiceditor_weixinpengyouiv);
		View weibo = editor.findViewById(R.id.activity_minespacebasicdynamiceditor_xinweiboiv);
		assertEquals("动态输入不可为空", toastAfter(wechat));
		assertEquals("动态输入不可为空", toastAfter(weibo));
		// Empty text stops both shares before anything is sent, so the sent fields of WXAPIFactory
		// and WeiboShareSDK are still null.
		assertNull(WXAPIFactory.sent);
		assertNull(WeiboShareSDK.sent);
		type(editor, "分享一下今天的收获");
		wechat.performClick();
		SendMessageToWX.Req moments = WXAPIFactory.sent;
		// The WeChat request targets the timeline scene. Its title is the fixed first line, a
		// newline, then the typed text, and it carries a thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("我在校企桥发布了动态\n分享一下今天的收获", moments.message.title);
		assertNotNull(moments.message.thumb);
		assertEquals("保存Token成功", toastAfter(weibo)); // signs in first
		// The second tap performs the share, and the Weibo request carries the typed text and an
		// image.
		assertEquals("分享成功", toastAfter(weibo));
		WeiboMultiMessage sent = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage;
		assertEquals("分享一下今天的收获", sent.textObject.text);
		assertNotNull(sent.imageObject.image);
	}

	/** Taps a picture slot and a button of the picture popup; returns the picker started. */
	private static IntentForResult pick(Activity editor, int slot, int button) {
		editor.findViewById(slot).performClick();
		// Popups are tracked on the application's shadow, so the latest popup window is the one
		// the slot tap just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Returns the picker that the button started for a result. Its intent is handed back later
		// through receiveResult.
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	/** A photo in the album: a content uri that opens a small PNG. */
	private static Uri photo() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 64 by 48 bitmap compressed at quality 100 gives real PNG bytes that the editor can
		// decode.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The nanoTime suffix keeps the uris distinct, so two photos picked in one test are
		// registered as separate streams.
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	private static Map<String, String> uploadOf(String member) {
		// Looks up the space_upload row whose member_id matches. The tests read a null result as
		// no row.
		return Backend.start().find("space_upload", "member_id", member);
	}

	private static int pictures(Map<String, String> upload) {
		// For a url field of "a,b", split gives two entries. A null map throws
		// NullPointerException here, so callers count only when a row exists.
		return upload.get("url").split(",").length;
	}

	private static void type(Activity editor, String text) {
		((EditText) editor.findViewById(R.id.activity_minespacebasicdynamiceditor_dynamiceet)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
