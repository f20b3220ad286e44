package com.jalvivio.enjoywifi;

import static com.jalvivio.enjoywifi.BridetiaAppWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.jalvivio.enjoywifi.function.mine.Account;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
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

	/** The main screen's requests end within the test. */
	@After
	public void tearDown() {
		Account.settle();
	}

	/** A first launch: 3 s after the main screen opens the push id is registered, handed to the app and sent. */
	@Test
	public void firstLaunchSendsThePushId() throws Exception {
		assertFalse(GCMRegistrar.isRegistered(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		String regId = GCMRegistrar.getRegistrationId(main);
		assertTrue(regId.startsWith("stub-"));
		gcmServiceRuns();
		String imei = PhoneStateUtil.getIMEI_OR_MAC(main);
		waitFor(() -> regId.equals(serverToken(imei)));
		assertEquals(regId, GloableParams.gcmToken);

		// The main screen closed (or recreated): the device stays registered for push.
		controller.pause().stop().destroy();
		assertEquals(regId, GCMRegistrar.getRegistrationId(main));
	}

	/** Push messages as GCM delivers them post notifications; opening one opens its page. */
	@Test
	public void pushMessagesOpenTheirPage() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the main screen started on its own
		}
		ShadowLog.clear();
		Notification page = push("0", "Free Wi-Fi week", "http://wifipage.example/push/week.html");
		Notification mall = push("5", "New gifts in the points mall", null);

		deliver(shadowOf(page.contentIntent).getSavedIntent());
		assertEquals("http://wifipage.example/push/week.html", shadowOf(main).getNextStartedActivity().getStringExtra("notify_url"));
		assertTrue(flurryLogged("LINK_CLICK_GCM"));
		deliver(shadowOf(mall.contentIntent).getSavedIntent());
		assertEquals("http://wifipage.example/index.php/pointmall/index",
				shadowOf(main).getNextStartedActivity().getStringExtra("notify_url"));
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
	}

	/** GCM sends a message: a RECEIVE broadcast to the app's package, its data as strings. */
	private Notification push(String code, String title, String url) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.addCategory(main.getPackageName());
		message.putExtra("code", code);
		message.putExtra("title", title);
		message.putExtra("url", url);
		main.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		gcmServiceRuns();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification[] posted = new Notification[1];
		waitFor(() -> {
			for (Notification n : notifications.getAllNotifications()) {
				if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
					posted[0] = n;
				}
			}
			return posted[0] != null;
		});
		return posted[0];
	}

	/** The system runs the services GCM's receiver started. */
	private void gcmServiceRuns() {
		Intent started;
		while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
			if (GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
			}
		}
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
