/*
 * Runs the Wi-Fi check screen end to end on Robolectric, with the speed download served by the
 * stub server. The check is started from the main screen's header icon and runs through the
 * safety, signal and speed steps to the finish screen. The first test follows the measured speed
 * into CheckWifiFragment.testMap, the check screen and the main header, and checks that a second
 * check of the same network downloads nothing. The second test swaps the download route for one
 * that stalls and checks that the speed step still ends. setUp resets the device and the shared
 * app state, so one test's stored result does not leak into the next.
 */
package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class CheckWifiActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		resetAppState();
	}

	@Test
	public void headerIconOpensTheCheckWhichMeasuresTheSpeedAndTheHeaderShowsIt() {
		// The device is already on CafeShared at -50 dBm when the main screen opens.
		joined("CafeShared", "00:11:22:33:44:01", -50);
		ActivityController<MainActivity> main = openMain();
		main.get().findViewById(R.id.list_item_img_wifitype).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call sees only
		// activities started after this one.
		Intent check = shadowOf(app()).getNextStartedActivity();
		assertEquals(CheckWifiActivity.class.getName(), check.getComponent().getClassName());

		// Paused as when the check screen covers it; the resume further down brings it back to the
		// front.
		main.pause();
		// Built from the header's own intent, so it starts exactly as the icon tap would.
		CheckWifiActivity checking = Robolectric.buildActivity(CheckWifiActivity.class, check).setup().get();
		TextView progress = checking.findViewById(R.id.tv_check_progress);
		// The safety and signal steps start by themselves; the speed step shows KB/s.
		idleUntil(() -> progress.getText().toString().endsWith("KB/s"));
		// The speed is measured against the looper's clock: keep it at real-time pace.
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda hand the found intent out to the test.
		idleRealTimeUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(CheckWifiFinishActivity.class.getName(), next[0].getComponent().getClassName());
		// 206 is HTTP Partial Content, so the logged download was a range request and it
		// completed.
		assertTrue(StubServer.LOG.stream().anyMatch(l -> l.startsWith("GET speedtest.example/testfile.apk") && l.endsWith("206")));

		String speed = CheckWifiFragment.testMap.get("speed");
		assertTrue(speed, Integer.parseInt(CheckWifiFragment.testMap.get("average")) > 0);
		// The speed text is the average followed by "KB/s": an average of "350" gives "350KB/s".
		assertEquals(CheckWifiFragment.testMap.get("average") + "KB/s", speed);
		assertEquals(speed, ((TextView) checking.findViewById(R.id.tv_progress_speed)).getText().toString());

		// Back on the main screen the header shows the result.
		main.resume();
		assertEquals(speed, ((TextView) main.get().findViewById(R.id.tv_speed)).getText().toString());
		assertEquals("100%", ((TextView) main.get().findViewById(R.id.tv_safe)).getText().toString());
		assertEquals(main.get().getString(R.string.tested_safe_wifi),
				((TextView) main.get().findViewById(R.id.tv_connect_sata)).getText().toString());

		// Checking the same network again shows the stored result and does not test again.
		long downloads = StubServer.LOG.stream().filter(l -> l.startsWith("GET speedtest.example")).count();
		CheckWifiActivity again = Robolectric.buildActivity(CheckWifiActivity.class, check).setup().get();
		// Five seconds of looper time, enough for a fresh check to have started its download if it
		// were going to.
		idle(5000);
		assertEquals(again.getString(R.string.text_speed_check_finish),
				((TextView) again.findViewById(R.id.tv_des_test)).getText().toString());
		assertEquals(downloads, StubServer.LOG.stream().filter(l -> l.startsWith("GET speedtest.example")).count());
	}

	/**
	 * The speed-test download starts, then stalls: the speed step ends after its samples all the
	 * same, with the speed measured so far, and the result opens.
	 */
	@Test
	public void aStalledSpeedTestEndsAfterItsSamples() {
		joined("CafeShared", "00:11:22:33:44:01", -50);
		openMain().pause();
		// Drains the start queue so the later poll only sees what the check starts.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// what the main screen started on its own
		}
		// Announces 2 MiB but sends only two 64 KiB chunks, 700 ms apart, then holds the
		// connection 12 s without more data.
		StubServer.route("speedtest.example/testfile.apk", call -> {
			call.exchange.sendResponseHeaders(200, 2 * 1024 * 1024);
			// The handler sends the headers itself, so the call's status field is set directly.
			ReflectionHelpers.setField(call, "status", 200);
			OutputStream out = call.exchange.getResponseBody();
			for (int i = 0; i < 2; i++) {
				out.write(new byte[64 * 1024]);
				out.flush();
				Thread.sleep(700);
			}
			Thread.sleep(12000);
		});
		try {
			Robolectric.buildActivity(CheckWifiActivity.class, new Intent(app(), CheckWifiActivity.class)).setup();
			Intent[] next = new Intent[1];
			idleRealTimeUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
			assertEquals(CheckWifiFinishActivity.class.getName(), next[0].getComponent().getClassName());
			// About 128 KiB arrived before the stall, so the average stays above zero.
			assertTrue(Integer.parseInt(CheckWifiFragment.testMap.get("average")) > 0);
		} finally {
			// Restores the default download for later tests even when an assertion fails.
			StubServer.unroute("speedtest.example/testfile.apk");
		}
	}
}
