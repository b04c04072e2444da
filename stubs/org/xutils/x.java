/*
 * Stand-in for xUtils3's entry class (the library is not served): only what the app calls.
 * x.http().get/post send real HTTP requests on a worker thread and deliver the callback on the
 * main looper.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {

	private static Application app;
	private static final HttpManager HTTP = new HttpManager();

	private x() {
	}

	public static HttpManager http() {
		return HTTP;
	}

	public static Application app() {
		return app;
	}

	public static class Ext {
		public static void init(Application application) {
			app = application;
		}
	}

}
