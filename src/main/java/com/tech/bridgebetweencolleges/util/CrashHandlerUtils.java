package com.tech.bridgebetweencolleges.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the handler that was there before.
 */
public class CrashHandlerUtils implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandlerUtils INSTANCE = new CrashHandlerUtils();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandlerUtils() {
	}

	public static CrashHandlerUtils getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a second init must not chain to itself
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String pkg = context != null ? context.getPackageName() : "";
		Log.e(TAG, "Uncaught exception in thread \"" + thread.getName() + "\" " + pkg, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// as a thread group without a handler would
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace(System.err);
		}
	}
}
