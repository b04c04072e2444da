package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.util.Bridge_URL;

import backend.BackendServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowToast;

/** What the elite circle tests share: the session, the stand-in's state, reading screens. */
final class Elite {

	/** Tables the elite endpoints write; put back after each test. */
	private static final String[] TABLES = { "user", "store", "resume", "elite_banner", "elite_type", "elite_lecturer_type",
			"elite_score", "elite_member", "elite_lecturer", "elite_post", "elite_reply", "elite_feed", "elite_praise",
			"elite_image", "elite_report" };

	private final Map<String, List<Map<String, String>>> saved = new HashMap<String, List<Map<String, String>>>();
	final BackendServer backend = Backend.start();
	private final String baseUrl = Bridge_URL.BASE_URL;

	/** Logged out, with the stand-in's state saved. */
	Elite() {
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setPhone(null);
		synchronized (backend) {
			for (String t : TABLES) {
				saved.put(t, copy(backend.table(t)));
			}
		}
	}

	/** Puts the state and the server address back. */
	void restore() throws Exception {
		Bridge_URL.BASE_URL = baseUrl;
		settle();
		synchronized (backend) {
			for (String t : TABLES) {
				backend.table(t).clear();
				backend.table(t).addAll(copy(saved.get(t)));
			}
		}
	}

	/** Seeded users of this area: 137300003NN, password 123456. */
	static void login(int id) {
		String phone = String.format("137300003%02d", id - 300);
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k" + phone);
		BridgeApplication.setPhone(phone);
	}

	/** The next request fails as without a network. */
	static void offline() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
	}

	void online() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	Map<String, String> row(String table, String id) {
		return backend.find(table, "id", id);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks and waits for a toast (a request's answer or a check). */
	static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent next(Activity from, Class<?> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps a picker label and hands its screen's answer back. */
	static void pick(Activity screen, int label, Class<?> picker, Intent answer) {
		screen.findViewById(label).performClick();
		shadowOf(screen).receiveResult(next(screen, picker), Activity.RESULT_OK, answer);
	}

	/** Lets requests still in flight come back. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 200;
		Backend.until(() -> System.currentTimeMillis() > end);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			out.add(new LinkedHashMap<String, String>(r));
		}
		return out;
	}
}
