package com.tech.bridgebetweencolleges;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.net.URI;
import java.util.concurrent.Callable;

import org.xutils.http.HttpManager;

/** Starts the backend stand-in once per test JVM and waits for the app's callbacks. */
public final class Backend {

	private Backend() {
	}

	public static BackendServer start() {
		try {
			return BackendServer.startOnce(URI.create(System.getProperty("bridge.url")).getPort());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
}
