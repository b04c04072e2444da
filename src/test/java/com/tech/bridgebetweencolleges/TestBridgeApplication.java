package com.tech.bridgebetweencolleges;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's own application, as Robolectric takes a "Test" class beside it: each test starts on the
 * stand-in's seeded data with nothing yet shared to WeChat or Weibo, and after it the requests it sent
 * finish and their callbacks run, so none reaches the next test.
 */
public class TestBridgeApplication extends BridgeApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		Backend.reset();
		WXAPIFactory.sent = null;
		WeiboShareSDK.sent = null;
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
