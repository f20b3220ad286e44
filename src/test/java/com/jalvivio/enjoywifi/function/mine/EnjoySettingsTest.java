/*
 * Covers the settings screen and the status-bar service it starts. The three toggles are stored in
 * SpUtil under toogle_state, top_link_view and status_bar. Turning status_bar on makes the screen
 * start EnjoyWifiService. The service posts the Wi-Fi notification and runs WiFiNotifyTask scans
 * on a scheduled executor. A scan that finds open networks, with no internet, posts the free Wi-Fi
 * notification. On mobile data the scan goes to the server instead. Turning status_bar off removes
 * the notification and stops the service; destroying the service ends the scans and takes it off
 * the bus. Every test ends by checking that no bus handler failed.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.MineScreens.busErrors;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.idleUntil;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.EnjoyWifiService;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.WiFiNotifyTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The settings screen (EnjoySettings) and the status-bar service it starts (EnjoyWifiService). */
@RunWith(AppTestRunner.class)
public class EnjoySettingsTest {

	/**
	 * The notification ids the service uses for the Wi-Fi status and for free Wi-Fi nearby.
	 */
	private static final int WIFI_NOTIFICATION = 100, FREE_WIFI_NOTIFICATION = 2;

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		MineScreens.setUp();
		app = RuntimeEnvironment.getApplication();
		// The shadow records posted notifications by id, so the tests can read them back or see
		// that one was cancelled.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The system's sticky broadcast: Wi-Fi is on (not connected).
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
	}

	@After
	public void tearDown() {
		// MineScreens collects failures thrown by bus handlers; any entry fails the test, even
		// when its assertions passed.
		assertTrue("handler failures: " + busErrors, busErrors.isEmpty());
	}

	@Test
	public void togglesAreStoredAndTheStatusBarServiceShowsTheWifiNotification() throws Exception {
		EnjoySettings settings = openSettings();
		settings.findViewById(R.id.iv_setting_togger).performClick();
		settings.findViewById(R.id.tb_link_notify).performClick();
		assertTrue(SpUtil.getSp().getBoolean("toogle_state", false));
		assertTrue(SpUtil.getSp().getBoolean("top_link_view", false));

		settings.findViewById(R.id.iv_show_status_bar).performClick();
		assertTrue(SpUtil.getSp().getBoolean("status_bar", false));
		// The screen only asks for the service to start; startedService builds it from that intent
		// and runs onStartCommand.
		ServiceController<EnjoyWifiService> service = startedService();
		// Before any connection the notification shows the no-connection text in place of a
		// network name.
		assertEquals(app.getString(R.string.no_connection), wifiNotificationText(R.id.tv_wifi_name));

		// The first scan runs at once, the next 120 s later: no internet, two open networks
		// nearby (FreeAirport, @wifi.id), so the free Wi-Fi notification shows.
		idleUntil("the free Wi-Fi notification", () -> notifications.getNotification(FREE_WIFI_NOTIFICATION) != null);
		assertEquals("Find  Free WiFi nearby",
				notifications.getNotification(FREE_WIFI_NOTIFICATION).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The cast gives access to the executor's queue, which holds the planned scans.
		ScheduledThreadPoolExecutor scans = (ScheduledThreadPoolExecutor) WiFiNotifyTask.service;
		// Waits until the first scan has run and planned its successor, leaving exactly one task
		// queued.
		idleUntil("the next scan is planned", () -> scans.getQueue().size() == 1);
		long next = ((ScheduledFuture<?>) scans.getQueue().peek()).getDelay(TimeUnit.SECONDS);
		// The scan was planned 120 s ahead and getDelay counts down in real time. For example, 3 s
		// spent idling gives 117, so the window allows up to 10 s of waiting.
		assertTrue("next scan in " + next + " s", next > 110 && next <= 120);

		// Connected to FreeAirport, which reaches the internet: the notification follows.
		connect("FreeAirport");
		// Both texts change after the broadcast and the app's connection check, so the test waits
		// for the name and the subtitle together.
		idleUntil("the notification shows the connection",
				() -> "FreeAirport".equals(wifiNotificationText(R.id.tv_wifi_name))
						&& app.getString(R.string.internet_connected).equals(wifiNotificationText(R.id.tv_sub_head_title)));
		// The connection check sets this flag once the network reaches the internet.
		assertTrue(GloableParams.HAS_NET_WORK);

		settings.findViewById(R.id.iv_show_status_bar).performClick();
		// Reads with a default of true, so the assertion only passes if false was stored.
		assertFalse(SpUtil.getSp().getBoolean("status_bar", true));
		assertNull(notifications.getNotification(WIFI_NOTIFICATION));
		// The screen stops the service through stopService, which the shadow records. The service
		// is then destroyed by hand, as Robolectric does not do it.
		assertEquals(EnjoyWifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void withMobileDataTheScanAsksTheServerForSharedNetworks() {
		// Set directly, since this test starts the service without the screen.
		SpUtil.putBoolean("status_bar", true);
		SpUtil.putBoolean("top_link_view", true);
		// On mobile data, as the connection check leaves it: the scan list goes to the server (GET_WIFI_LIST).
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		// A scan only asks the server for shared networks while this is true and the active
		// network is mobile.
		GloableParams.HAS_NET_WORK = true;
		// Remembers where the log ends now, so only the requests made in this test are searched.
		int logged = StubServer.LOG.size();
		// As MainActivity starts it at launch when the status bar is on.
		Robolectric.buildService(EnjoyWifiService.class, new Intent(app, EnjoyWifiService.class)).create();
		idleUntil("the free Wi-Fi notification", () -> notifications.getNotification(FREE_WIFI_NOTIFICATION) != null);
		boolean asked = false;
		// A snapshot of the log, so lines the server appends meanwhile do not disturb the loop.
		List<String> log = new ArrayList<String>(StubServer.LOG);
		for (String line : log.subList(logged, log.size())) {
			// Any one POST to the Wi-Fi list API that names CafeShared is enough.
			asked |= line.startsWith("POST api.example/v1/wifi/list") && line.contains("CafeShared");
		}
		assertTrue("the scan was sent to the server", asked);
	}

	@Test
	public void turningTheBarOffInALaterVisitRemovesTheNotificationAndEndsTheScan() {
		EnjoySettings first = openSettings();
		first.findViewById(R.id.iv_show_status_bar).performClick();
		ServiceController<EnjoyWifiService> service = startedService();
		assertNotNull(notifications.getNotification(WIFI_NOTIFICATION));
		first.finish();

		EnjoySettings later = openSettings();
		later.findViewById(R.id.iv_show_status_bar).performClick();
		assertNull(notifications.getNotification(WIFI_NOTIFICATION));
		// Drains the stop request the screen recorded, so it is not left for later checks.
		shadowOf(app).getNextStoppedService();
		service.destroy();
		// Destroying the service clears WiFiNotifyTask.service, so no scan is planned any more.
		assertNull("no scan is left running", WiFiNotifyTask.service);
		assertFalse("the service left the bus", Controller.eventBus.isRegistered(service.get()));

		// Stopped through its own stopService, which lets go of its receiver, then destroyed.
		ServiceController<EnjoyWifiService> again = Robolectric.buildService(EnjoyWifiService.class).create();
		// The service's own stopService (not the app's) must release its receiver without failing
		// before destroy.
		again.get().stopService(new Intent(app, EnjoyWifiService.class));
		again.destroy();
		assertFalse(Controller.eventBus.isRegistered(again.get()));
	}

	/** Opens the settings as the drawer's settings row does. */
	private EnjoySettings openSettings() {
		return Robolectric.buildActivity(EnjoySettings.class, new Intent(app, EnjoySettings.class)).setup().get();
	}

	/** Creates the service that the screen asked to start. */
	private ServiceController<EnjoyWifiService> startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EnjoyWifiService.class.getName(), started.getComponent().getClassName());
		ServiceController<EnjoyWifiService> service = Robolectric.buildService(EnjoyWifiService.class, started).create();
		// Flags 0 and start id 1, as the system would deliver the first start.
		service.startCommand(0, 1);
		return service;
	}

	private String wifiNotificationText(int id) {
		Notification n = notifications.getNotification(WIFI_NOTIFICATION);
		// Inflates the notification's RemoteViews to read a text. Returns null while the
		// notification is absent, so the waits above can poll it safely.
		return n == null ? null : text(n.contentView.apply(app, null), id);
	}

	/** The device joins the network ssid: connection info, active network and the broadcast. */
	private void connect(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:10");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The active network must already be Wi-Fi when the broadcast arrives, because the app's
		// check reads it.
		NetworkInfo network = setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	private NetworkInfo setActiveNetwork(int type) {
		// Connected and available, with subtype 0, for the given network type.
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		return network;
	}
}
