package com.jalvivio.enjoywifi;

import static com.jalvivio.enjoywifi.BridetiaAppWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import stubserver.WifiApi;

@RunWith(AppTestRunner.class)
public class PushTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		Device.setUp();
		GloableParams.gcmToken = "";
		GloableParams.pushUrl = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** Three seconds after the main screen opens the push id is registered; the next call sends it. */
	@Test
	public void pushIdRegisteredAndSent() throws Exception {
		assertFalse(GCMRegistrar.isRegistered(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		String regId = GCMRegistrar.getRegistrationId(main);
		assertTrue(regId.startsWith("stub-"));

		// As LinkFragment does once the network answers while no token is known.
		MainActivity.getPushId();
		assertEquals(regId, GloableParams.gcmToken);
		String imei = PhoneStateUtil.getIMEI_OR_MAC(main);
		waitFor(() -> serverToken(imei) != null && regId.equals(serverToken(imei)));
	}

	/** The notifications' intents carry an int "code"; MainActivity acts on it when it resumes. */
	@Test
	public void notificationIntentsOpenWhatTheirCodeSays() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the main screen started on its own
		}
		ShadowLog.clear();

		// The "free Wi-Fi nearby" notification (EnjoyWifiService): code 9 is counted.
		Intent nearby = new Intent(main, MainActivity.class);
		nearby.putExtra("code", 9);
		nearby.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		deliver(nearby);
		assertTrue(flurryLogged("NEAR_WIFI_CLICK_OPEN"));

		// Code 5 opens the points mall once.
		Intent mall = new Intent(main, MainActivity.class);
		mall.putExtra("code", 5);
		deliver(mall);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewContainer.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://wifipage.example/index.php/pointmall/index", opened.getStringExtra("notify_url"));
		controller.pause().resume();
		assertNull(shadowOf(main).getNextStartedActivity());

		// A push message's intent: counted as a GCM open.
		Intent push = new Intent(main, MainActivity.class);
		push.putExtra("isgcm", true);
		deliver(push);
		assertTrue(flurryLogged("LINK_CLICK_GCM"));
	}

	/** As a tap on a notification does: the running main screen is paused, gets the intent, resumes. */
	private void deliver(Intent intent) {
		controller.pause().newIntent(intent).resume();
	}

	private static boolean flurryLogged(String event) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith("event " + event + " ")) {
				return true;
			}
		}
		return false;
	}

	private static String serverToken(String imei) {
		// The server's own (fastjson) classes are outside the sandbox: read its entries as maps.
		Map<String, Map<String, Object>> tokens = ReflectionHelpers.getStaticField(WifiApi.class, "GCM_TOKENS");
		Map<String, Object> entry = tokens.get(imei);
		return entry == null ? null : (String) entry.get("token");
	}
}
