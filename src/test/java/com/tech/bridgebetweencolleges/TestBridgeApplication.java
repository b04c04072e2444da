package com.tech.bridgebetweencolleges;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's own application, as Robolectric takes a "Test" class beside it: each test starts on the
 * stand-in's seeded data, and after it the requests it sent finish and their callbacks run, so none
 * reaches the next test.
 */
public class TestBridgeApplication extends BridgeApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		Backend.reset();
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			Backend.settle();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
