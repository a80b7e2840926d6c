/*
 * Drives the first launch: it starts the practice server, builds and resumes the splash activity
 * through Robolectric, and waits through Host for the activity the splash starts. It then checks
 * the delay, that the splash is finishing and that the next screen is Setup.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belnofen.ortho.stubs.PracticeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app's launcher in the host with the practice server stand-in,
 * lets the splash timer run and prints the screen it reaches. On a first start that is Setup.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashReachesSetupOnFirstStart() throws Exception {
		// start() reuses a server already running in this JVM.
		PracticeServer.start();
		// Read before the build so that the elapsed-time check spans the whole splash delay, not
		// just the wait.
		long started = System.currentTimeMillis();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Host.awaitStartedActivity(10000);
		assertTrue("the splash waits its 1500 ms", System.currentTimeMillis() - started >= 1500);
		assertTrue(splash.isFinishing());
		Activity screen = Host.next(splash);
		System.out.println("Screen: " + screen.getClass().getName() + "\n" + Host.texts(screen));
		assertEquals(Setup.class, screen.getClass());
	}
}
