package com.tech.bridgebetweencolleges;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.xutils.http.HttpManager;

/** Starts the backend stand-in once per test JVM and waits for the app's callbacks. */
public final class Backend {

	private Backend() {
	}

	private static Map<String, List<Map<String, String>>> seed;

	public static BackendServer start() {
		try {
			BackendServer server = BackendServer.startOnce(URI.create(System.getProperty("bridge.url")).getPort());
			if (seed == null) {
				seed = copy(server.tables);
			}
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the stand-in's data back as it was seeded, so that no test sees another's changes. */
	public static void reset() {
		if (seed != null) {
			BackendServer server = start();
			synchronized (server) { // as the server reads its tables
				List<Map<String, String>> pictures = server.table("picture");
				server.tables.clear();
				server.tables.putAll(copy(seed));
				// pictures stay served: a load of the test before may still be under way
				server.tables.put("picture", pictures);
			}
		}
	}

	private static Map<String, List<Map<String, String>>> copy(Map<String, List<Map<String, String>>> tables) {
		Map<String, List<Map<String, String>>> copy = new HashMap<String, List<Map<String, String>>>();
		for (Map.Entry<String, List<Map<String, String>>> t : tables.entrySet()) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : t.getValue()) {
				rows.add(new LinkedHashMap<String, String>(row));
			}
			copy.put(t.getKey(), rows);
		}
		return copy;
	}

	/**
	 * Waits until each picture in a text shows its placeholder: the code puts its own fixed host before
	 * such a picture's path, which can't be reached here, and the failed load must end while its view lives.
	 */
	public static void placeholders(ViewGroup text) throws Exception {
		until(() -> {
			for (int i = 0; i < text.getChildCount(); i++) {
				if (text.getChildAt(i) instanceof ImageView && text.getChildAt(i).getBackground() == null) {
					return false;
				}
			}
			return true;
		});
	}

	/** Runs the main looper until every request sent so far has finished and its callback has run. */
	public static void settle() throws Exception {
		until(() -> true);
	}

	/**
	 * Runs the main looper until the condition holds and the requests sent so far have finished and
	 * their callbacks have run (a screen sends from a thread of its own: a few quiet polls in a row
	 * let it start).
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0;; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = HttpManager.pending() == 0 ? quiet + 1 : 0;
			if (quiet >= 3 && condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
		}
	}

	/** Runs the step; returns what the stand-in logged meanwhile: each request's method, path and parameter names. */
	public static String log(Callable<?> step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			step.call();
		} finally {
			System.setOut(out);
		}
		return log.toString("UTF-8");
	}
}
