/*
 * Checks the server-pushed page across launches in one process. A launch with no saved page goes
 * to the main screen and saves the page in the background under its lastChangeDate, UPDATE. The
 * next launch opens SplashWebViewContainer on that file, which loads, counts down and then opens
 * the main screen. A third launch skips the page, so it is shown once. The countdown executor is a
 * static field of SplashWebViewContainer, so setUp shuts down and clears any executor left by an
 * earlier test. Background work is awaited in real time by waitFor, while the splash delay is
 * advanced on the looper clock.
 */
package com.jalvivio.enjoywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.function.mine.SplashWebViewContainer;
import com.jalvivio.enjoywifi.util.HtmlStorageHelper;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

/** The page the server pushes, shown once at start on the launch after it was saved. */
@RunWith(AppTestRunner.class)
public class SplashPushPageTest {

	/** lastChangeDate of the seeded push page. */
	private static final String UPDATE = "1458000000000";

	/**
	 * Looks up the page file and its saved state by lastChangeDate key.
	 */
	private HtmlStorageHelper pages;

	@Before
	public void setUp() {
		Device.setUp();
		Application app = RuntimeEnvironment.getApplication();
		// Not the first launch: the guide was seen.
		app.getSharedPreferences("wifi_pref", Context.MODE_PRIVATE).edit().putString("guide_activity", "false").commit();
		// Without this, an executor from an earlier test could pass the not-null check in
		// leavingThePageEndsItsCountdown.
		if (SplashWebViewContainer.service != null) {
			SplashWebViewContainer.service.shutdownNow();
			SplashWebViewContainer.service = null;
		}
		pages = new HtmlStorageHelper(app);
	}

	@Test
	public void newPageIsSavedThenShownOnceOnTheFollowingLaunch() throws Exception {
		// No page is saved yet, so the first launch goes to MainActivity and triggers the
		// download.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		waitFor("page saved", () -> pages.isHtmlSaved(UPDATE));
		assertTrue(read(pages.getHtmlFile(UPDATE)).contains("A page pushed to the app"));

		Intent push = launch();
		assertEquals(SplashWebViewContainer.class.getName(), push.getComponent().getClassName());
		assertEquals("file://" + pages.getHtmlFile(UPDATE), push.getStringExtra("notify_url"));
		showsThenGoesToMain(push);

		// The page was shown once, so a later launch goes straight to the main screen again.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void aNewPageReplacesTheOldOne() throws Exception {
		// An older page was saved and shown on earlier launches.
		File old = pages.getHtmlFile("1400000000000");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "<html><title>old</title></html>".getBytes(StandardCharsets.UTF_8));
		// An older lastChangeDate with push_show false marks the old page as already shown.
		SpUtil.putString("last_update", "1400000000000");
		SpUtil.putBoolean("push_show", false);

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// The stale file is gone by the time launch returns, before the new page has been saved.
		assertFalse(old.exists());
		waitFor("new page saved", () -> pages.isHtmlSaved(UPDATE));

		Intent push = launch();
		assertEquals(SplashWebViewContainer.class.getName(), push.getComponent().getClassName());
		showsThenGoesToMain(push);
	}

	/** The page's return link during the countdown: the page closes and its countdown ends. */
	@Test
	public void leavingThePageEndsItsCountdown() {
		// The intent is built directly with a remote URL, so no saved file is needed.
		Intent push = new Intent().putExtra("notify_url", "http://wifipage.example/push/week.html");
		ActivityController<SplashWebViewContainer> controller = Robolectric.buildActivity(SplashWebViewContainer.class, push).setup();
		WebView web = (WebView) controller.get().findViewById(R.id.enjoy_wifi_find_webview);
		// Reporting 100% progress starts the countdown, which puts an executor in the static
		// service field.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		ScheduledExecutorService countdown = SplashWebViewContainer.service;
		assertNotNull(countdown);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back"));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Destroying the page must shut down the captured executor and clear the static field.
		assertTrue(countdown.isShutdown());
		assertNull(SplashWebViewContainer.service);
	}

	/** Starts the app from its launcher icon; the screen the splash goes on to. */
	private static Intent launch() {
		// Built without an intent; the pushed-page request starts when the splash starts.
		SplashActiviy splash = Robolectric.buildActivity(SplashActiviy.class).setup().get();
		// The pushed pages are asked for at once; the splash moves on 1.5 s later.
		waitFor("push pages", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			// listPush is set once the request's answer reaches the splash; the looper is idled on
			// each poll so the answer can be delivered.
			return ReflectionHelpers.getField(splash, "listPush") != null;
		});
		// Only after the list arrives is the 1.5 s delay advanced, so the splash decides with the
		// list in hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The pushed page loads, counts down 3 s and opens the main screen. */
	private static void showsThenGoesToMain(Intent push) {
		SplashWebViewContainer page = Robolectric.buildActivity(SplashWebViewContainer.class, push).setup().get();
		WebView web = (WebView) page.findViewById(R.id.enjoy_wifi_find_webview);
		assertEquals(push.getStringExtra("notify_url"), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		TextView timer = (TextView) page.findViewById(R.id.tv_timer);
		waitFor("count down", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			// "2s" is the first tick of the 3 s countdown.
			return timer.getText().toString().equals("2s");
		});
		waitFor("main screen", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return page.isFinishing();
		});
		// When the countdown ends, the page finishes and starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Waits (real time, at most 10 s) without moving the main looper's clock. */
	private static void waitFor(String what, BooleanSupplier condition) {
		// Deadline of 10 s in wall-clock time, polled every 20 ms; an expired deadline fails with
		// the awaited step's name.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
