package com.tech.bridgebetweencolleges;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.xutils.http.HttpManager;

/**
 * The app's own application, as Robolectric takes a "Test" class beside it: after each test it lets
 * the requests that test sent finish and their callbacks run, so none reaches the next test.
 */
public class TestBridgeApplication extends BridgeApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = HttpManager.pending() == 0 ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
