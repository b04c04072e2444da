/*
 * Opens another member's space through its uid extra, under Robolectric and Backend's seeded data.
 * The tests check what a visitor sees, the error view shown for an unknown member or a dead
 * server, and the follow button. Login state and key are set only where a logged-in viewer is
 * needed; open builds the screen and waits until its scroll view becomes visible. Following
 * changes the button label and the member's fan count on the server, and a failed follow leaves
 * the button usable for a later try.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** Someone else's space (MineSpacesActivity): viewing it and following its owner. */
@RunWith(RobolectricTestRunner.class)
public class MineSpacesTest {

	/**
	 * Read before any test redirects the static URL, so tearDown can restore it.
	 */
	private final String baseUrl = Bridge_URL.BASE_URL;

	@Before
	public void setUp() {
		Backend.start();
		// Each test starts as a logged-out visitor; open does not log in, so a test sets the key
		// itself before opening a screen.
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
	}

	@After
	public void tearDown() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	@Test
	public void anotherUsersSpaceShowsTheProfileWithoutTheOwnersTools() throws Exception {
		MineSpacesActivity space = open("261");
		assertEquals("周明轩", text(space, R.id.activity_minespace_hosttv));
		assertEquals("前端路上的追光者", text(space, R.id.activity_minespace_signaturetv));
		assertEquals("粉丝   2", text(space, R.id.activity_minespace_fanstv));
		assertEquals("关注   1", text(space, R.id.activity_minespace_focustv));
		assertEquals("前端工程师", text(space, R.id.activity_minespace_professionaltv));
		assertEquals("新的一周，新的开始，实习第一天报到。", text(space, R.id.activity_minespace_dynamicstitletv));
		assertEquals("博文日志暂无", text(space, R.id.activity_minespace_postlistnodatetv));
		// A visitor sees the follow prompt and the follow layout, while the owner's header tools,
		// collection block and edit icon are hidden.
		assertEquals("关注他/她", text(space, R.id.activity_minespace_managementtvss));
		assertEquals(View.VISIBLE, space.findViewById(R.id.activity_minespace_hostrightlayoutss).getVisibility());
		assertEquals(View.GONE, space.findViewById(R.id.activity_minespace_hostrightlayout).getVisibility());
		assertEquals(View.GONE, space.findViewById(R.id.activity_minespace_postlovelayout).getVisibility());
		assertEquals(View.GONE, space.findViewById(R.id.activity_minespace_basiceditoriv).getVisibility());

		// a follower sees it marked
		BridgeApplication.setLoginState(true);
		// Logged in as a member who already follows 261, a freshly built screen shows the followed
		// label.
		BridgeApplication.setKey("k13700000260");
		assertEquals("已关注", text(open("261"), R.id.activity_minespace_managementtvss));
	}

	@Test
	public void unknownUserOrNoNetworkReplacesThePage() throws Exception {
		// Uid 999 matches no member, so the screen shows the not-found text in its error view and
		// hides the scroll view.
		MineSpacesActivity gone = Robolectric.buildActivity(MineSpacesActivity.class, new Intent().putExtra("uid", "999")).setup().get();
		Backend.until(() -> "该用户不存在".equals(text(gone, R.id.activity_minespace_errortv)));
		assertEquals(View.GONE, gone.findViewById(R.id.activity_minespace_scrollview).getVisibility());

		// Port 0 yields a free port that is closed when the try ends, so the next screen's
		// requests find nothing listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		MineSpacesActivity offline = Robolectric.buildActivity(MineSpacesActivity.class, new Intent().putExtra("uid", "261")).setup().get();
		Backend.until(() -> StringUtils.getFailureString().equals(text(offline, R.id.activity_minespace_errortv)));
	}

	// following, and the viewed member stays the one whose dynamics open afterwards
	@Test
	public void followingFromTheSpaceKeepsItsDynamicsOnTheViewedUser() throws Exception {
		MineSpacesActivity space = open("262");
		View follow = space.findViewById(R.id.activity_minespace_hostrightlayoutss);
		// Without a login, tapping follow sends the user to the login screen instead of the
		// server.
		follow.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());

		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000263");
		// Once logged in, the same button follows on the server; a freshly opened space then shows
		// one fan.
		assertEquals("关注成功", toastAfter(follow));
		assertEquals("已关注", text(space, R.id.activity_minespace_managementtvss));
		assertEquals("粉丝   1", text(open("262"), R.id.activity_minespace_fanstv));

		// The dynamics entry carries the viewed member's uid 262, not the logged-in member's.
		space.findViewById(R.id.activity_minespace_dynamiclayout).performClick();
		Intent dynamics = shadowOf(space).getNextStartedActivity();
		assertEquals(MineSpaceBasicDynamicListsActivity.class.getName(), dynamics.getComponent().getClassName());
		assertEquals("262", dynamics.getStringExtra("uid"));
	}

	// a follow that failed on the network goes through when tapped again
	@Test
	public void followGoesThroughAfterAFailedTry() throws Exception {
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k13700000263");
		MineSpacesActivity space = open("262");
		View follow = space.findViewById(R.id.activity_minespace_hostrightlayoutss);
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		// The first tap fails against the closed port; with the URL restored, the same tap
		// succeeds.
		assertEquals(StringUtils.getFailureString(), toastAfter(follow));
		Bridge_URL.BASE_URL = baseUrl;
		assertEquals("关注成功", toastAfter(follow));
		assertEquals("已关注", text(space, R.id.activity_minespace_managementtvss));
	}

	private static MineSpacesActivity open(String uid) throws Exception {
		// The uid travels as a String extra, and the scroll view turns visible once the member's
		// data is shown.
		MineSpacesActivity space = Robolectric.buildActivity(MineSpacesActivity.class, new Intent().putExtra("uid", uid)).setup().get();
		Backend.until(() -> space.findViewById(R.id.activity_minespace_scrollview).getVisibility() == View.VISIBLE);
		return space;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toastAfter(View button) throws Exception {
		// Clears earlier toasts, so only one raised after this click ends the wait, and returns
		// the newest text.
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}
