package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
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

/** What the positions tests share: the session, the stand-in's state, reading screens. */
final class Positions {

	/** Tables the positions tests change; put back after each test. */
	private static final String[] TABLES = { "job", "company", "company_img", "job_banner", "job_hotkey", "job_collect",
			"job_apply", "job_msg", "course_group", "resume" };

	private final Map<String, List<Map<String, String>>> saved = new HashMap<String, List<Map<String, String>>>();
	final BackendServer backend = Backend.start();
	private final String baseUrl = Bridge_URL.BASE_URL;

	/** Logged out, with the stand-in's state saved. */
	Positions() {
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
		synchronized (backend) {
			for (String t : TABLES) {
				backend.table(t).clear();
				backend.table(t).addAll(copy(saved.get(t)));
			}
		}
	}

	/** Seeded users of this area: 13700000NNN (220-223), password 123456. */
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

	void set(String table, String id, String field, String value) {
		synchronized (backend) {
			row(table, "id", id).put(field, value);
		}
	}

	void empty(String table) {
		synchronized (backend) {
			backend.table(table).clear();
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
		return toastOf(button::performClick);
	}

	/** Does the action and waits for the toast it leads to. */
	static String toastOf(Runnable action) throws Exception {
		ShadowToast.reset();
		action.run();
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

	/** The rows of a list or grid, without header and footer rows. */
	static Adapter rowsOf(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(AdapterView<?> list) {
		Adapter a = rowsOf(list);
		return a == null ? 0 : a.getCount();
	}

	/** One row as the screen draws it. */
	static View rowView(AdapterView<?> list, int i) {
		return rowsOf(list).getView(i, null, list);
	}

	/** The text of a view in row i. */
	static String rowText(AdapterView<?> list, int i, int id) {
		return text(rowView(list, i).findViewById(id));
	}

	/** The texts of one view in every row. */
	static List<String> column(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			texts.add(rowText(list, i, id));
		}
		return texts;
	}

	/** Taps row i (a CustomListView counts its pull-down header as row 0). */
	static void tap(AdapterView<?> list, int i) {
		list.performItemClick(null, i, i);
	}

	/** The load-more footer of a list. */
	static View footer(ListView list) {
		Adapter a = list.getAdapter();
		return a.getView(a.getCount() - 1, null, list);
	}

	/** Drags the list down from its top and lets go: the pull-down refresh. */
	static void pullDown(ListView list) {
		list.setSelection(0);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		list.scrollListBy(-1000); // back up to the pull header
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	/** The popup the screen showed last. */
	static PopupWindow popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup shown", w);
		return w;
	}

	/** The screen started last, checked to be the expected one. */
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
