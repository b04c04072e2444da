/*
 * Checks that the Robolectric process runs the app's BridgeApplication and that xUtils was given
 * that same instance. It also checks that a CrashHandlerUtils is installed as the default
 * uncaught-exception handler.
 */
package com.tech.bridgebetweencolleges;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.tech.bridgebetweencolleges.util.CrashHandlerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class BridgeApplicationTest {

	@Test
	public void processStartsTheApplicationTheManifestNames() {
		BridgeApplication app = (BridgeApplication) RuntimeEnvironment.getApplication();
		assertSame(app, x.app());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandlerUtils);
	}
}
