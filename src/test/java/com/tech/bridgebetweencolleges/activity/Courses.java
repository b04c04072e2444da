package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the course tests share: the session, the stand-in's state, reading screens. */
final class Courses {

	/** Tables the course tests change; put back after each test. */
	private static final String[] TABLES = { "course", "course_group", "course_store", "course_order", "course_comment",
			"course_report", "wallet_coupon" };

	private final Map<String, List<Map<String, String>>> saved = new HashMap<String, List<Map<String, String>>>();
	final BackendServer backend = Backend.start();
	private final String baseUrl = Bridge_URL.BASE_URL;

	/** Logged out, with the stand-in's state saved. */
	Courses() {
		BridgeApplication.setLoginState(false);
		BridgeApplication.setKey(null);
		BridgeApplication.setPhone(null);
		ShadowToast.reset();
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
		// what the screens' onDestroy would clear (the tests don't destroy them)
		CourseActivity.allcoursepositon = -1;
		CourseActivity.noopsychepositon = -1;
		CourseActivity.screeningpositon = -1;
		CourseActivity.screeningsonpositon = -1;
		CourseActivity.screeningson = "";
		VideosVideosActivity.f_positions = -1;
		VideosVideosActivity.positions = -1;
		VideosVideosActivity.replydialogs = false;
		synchronized (backend) {
			for (String t : TABLES) {
				backend.table(t).clear();
				backend.table(t).addAll(copy(saved.get(t)));
			}
		}
	}

	/** Seeded users of this area: 13700000NNN (200-205), password 123456. */
	static void login(int id) {
		String phone = "13700000" + id;
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey("k" + phone);
		BridgeApplication.setPhone(phone);
	}

	/** The next requests fail as without a network, until online(). */
	static void offline() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
	}

	void online() {
		Bridge_URL.BASE_URL = baseUrl;
	}

	Map<String, String> row(String table, String field, String value) {
		Map<String, String> r = backend.find(table, field, value);
		assertNotNull(table + " " + field + "=" + value, r);
		return r;
	}

	void add(String table, String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		synchronized (backend) {
			backend.table(table).add(r);
		}
	}

	/** Rows of a table whose field has the value. */
	List<Map<String, String>> rows(String table, String field, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (backend) {
			for (Map<String, String> r : backend.table(table)) {
				if (value.equals(r.get(field))) {
					found.add(r);
				}
			}
		}
		return found;
	}

	// ---- reading and using screens ----

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps and waits for the toast it leads to. */
	static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the text view shows the text. */
	static void untilText(View v, String text) throws Exception {
		try {
			Backend.until(() -> text.equals(text(v)));
		} catch (AssertionError e) {
			assertEquals(text, text(v));
		}
	}

	/** The rows of a list, without its header and footer rows. */
	static Adapter rowsOf(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView list) {
		Adapter a = rowsOf(list);
		return a == null ? 0 : a.getCount();
	}

	/** One row of a list as the screen draws it. */
	static View rowView(ListView list, int i) {
		return rowsOf(list).getView(i, null, list);
	}

	/** The text of a view in row i. */
	static String rowText(ListView list, int i, int id) {
		return text(rowView(list, i).findViewById(id));
	}

	/** The popup the screen showed last. */
	static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup shown", w);
		return w.getContentView();
	}

	/** The screen the activity started last, checked to be the expected one. */
	static Intent next(Activity from, Class<?> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Lets requests still in flight come back. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 300;
		Backend.until(() -> System.currentTimeMillis() > end);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> rows) {
		List<Map<String, String>> c = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			c.add(new LinkedHashMap<String, String>(r));
		}
		return c;
	}
}
