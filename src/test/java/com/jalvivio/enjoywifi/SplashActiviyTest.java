/*
 * Starts the app from the launcher intent and checks where SplashActiviy goes. Without the guide
 * preference, it opens GuideActivity after 1.5 s on the looper clock, and Try now there opens the
 * main screen. With the preference stored as "false", it opens MainActivity directly.
 */
package com.jalvivio.enjoywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The launcher screen: the guide on the first launch, the main screen afterwards.
 */
@RunWith(AppTestRunner.class)
public class SplashActiviyTest {

	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theFirstLaunchShowsTheGuideWhoseTryNowOpensTheMainScreen() {
		Activity splash = launch();
		// No start by 1400 ms and a start by 1500 ms pins the splash delay between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The default is true, so passing proves the splash put false in the extra.
		assertFalse(guide.getBooleanExtra("is_tui_song", true));
		assertTrue(splash.isFinishing());

		// The guide is built from the recorded intent because Robolectric does not start it on its
		// own.
		Activity guidePages = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guidePages.findViewById(R.id.bt_try_now).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guidePages).getNextStartedActivity().getComponent().getClassName());
		// The guide is marked as seen for the next launch.
		assertEquals("false", app.getSharedPreferences(Config.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(Config.KEY_GUIDE_ACTIVITY, null));
	}

	@Test
	public void aLaterLaunchGoesStraightToTheMainScreen() {
		// commit writes the preference before the splash is created and reads it.
		app.getSharedPreferences(Config.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(Config.KEY_GUIDE_ACTIVITY, "false").commit();

		ActivityController<SplashActiviy> controller = launching();
		Activity splash = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Once gone, the splash no longer listens to the app's bus.
		controller.pause().stop().destroy();
		// After destroy, the splash must no longer be registered on Controller.eventBus.
		assertFalse(Controller.eventBus.isRegistered(splash));
	}

	/** Starts the app from its launcher intent. */
	private Activity launch() {
		return launching().get();
	}

	private ActivityController<SplashActiviy> launching() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher entry is SplashActiviy before it is built.
		assertEquals(SplashActiviy.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActiviy.class, launch).setup();
	}
}
