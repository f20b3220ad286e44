/*
 * Checks the connectivity probes against the web stub's two modes. With WebApi.captivePortal
 * false, isConnect reports a connection and leaves GloableParams.isNetVerification false, and
 * NetworkService answers TRUE. With it true, isConnect still reports a connection but sets that
 * flag, and NetworkService answers FALSE. Each test starts from Device.setUp() with
 * NetworkService.ns cleared, and tearDown turns the portal off again.
 */
package com.jalvivio.enjoywifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.WebApi;

/** The connectivity probes, online and behind the wifi.id portal. */
@RunWith(AppTestRunner.class)
public class PhoneStateUtilTest {

	@Before
	public void setUp() {
		Device.setUp();
		NetworkService.ns = null;
	}

	@After
	public void tearDown() {
		// The flag is static and outlives each test, so it is reset here even when an assertion
		// above has failed.
		WebApi.captivePortal = false;
	}

	@Test
	public void isConnectTellsFreeInternetFromAPortal() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(PhoneStateUtil.isConnect(app));
		assertFalse(GloableParams.isNetVerification);

		WebApi.captivePortal = true;
		assertTrue(PhoneStateUtil.isConnect(app));
		assertTrue(GloableParams.isNetVerification);
	}

	@Test
	public void networkServiceAnswersTrueOnlyOnline() throws Exception {
		assertEquals(Boolean.TRUE, probe());
		WebApi.captivePortal = true;
		assertEquals(Boolean.FALSE, probe());
	}

	/** The obj of the message NetworkService sends back. */
	private static Object probe() throws InterruptedException {
		Object[] answer = new Object[1];
		// handleMessage runs on the main looper, so the loop below idles that looper for the
		// answer to be delivered.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.obj;
			}
		};
		NetworkService.getNetworkService(RuntimeEnvironment.getApplication()).getNetwork(handler, 666);
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s in 10 ms steps. A null return means no message arrived, and it
		// fails the assertEquals against TRUE or FALSE.
		while (answer[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return answer[0];
	}
}
