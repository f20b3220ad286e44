/*
 * Checks that the main screen logs in by itself at start from what an earlier login saved: a phone
 * login, a kept Facebook session, and a start without network where the login waits until Wi-Fi is
 * back. setUp plays one logged-in run of MainActivity and destroys it, then clears the in-memory
 * login globals, so each test's new MainActivity can only succeed from persisted state. Each test
 * then waits with until on GloableParams flags before asserting, and tearDown calls settle after
 * each test.
 */
package com.jalvivio.enjoywifi;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The main screen logs in with the credentials the last login kept. */
@RunWith(AppTestRunner.class)
public class AutoLoginTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		reset();
		// An earlier run of the app logged in; then the app was closed.
		ActivityController<MainActivity> earlier = startMain();
		logIn(PHONE, PASSWORD);
		earlier.pause().stop().destroy();
		// Clearing the in-memory login makes the later until checks meaningful: left set, isLogin
		// would already be true and the test would pass without any automatic login.
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.USERID = "";
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void theAppLogsInAtStart() {
		startMain();
		until("the login", () -> GloableParams.isLogin);
		until("the drawer shows the points", () -> SettingFragment.tv_point.getVisibility() == View.VISIBLE);
		assertEquals(PHONE, GloableParams.userInfo.getPhone_number());
		// The expected text is matched exactly, spaces included.
		assertEquals("Points   120", SettingFragment.tv_point.getText().toString());
		assertEquals(View.GONE, SettingFragment.bt_login.getVisibility());
	}

	@Test
	public void aFacebookSessionLogsInAtStart() {
		// A nanoTime suffix gives each run a Facebook uid that no earlier test has used.
		String uid = "fb" + System.nanoTime();
		facebookLogIn(uid);
		// ThirdUid is cleared too, so the equality checked below can only come from the restored
		// session.
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.ThirdUid = "";
		startMain();
		until("the login", () -> GloableParams.isLogin);
		assertEquals(uid, GloableParams.ThirdUid);
		// The session belongs to a Facebook account, so its profile has an empty phone number
		// instead of PHONE.
		assertEquals("", GloableParams.userInfo.getPhone_number());
	}

	@Test
	public void withoutNetworkItLogsInWhenTheNetworkReturns() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start has no connection, which is the case under test.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The status-bar service (EnjoySettings) follows the network.
		SpUtil.putBoolean("status_bar", true);
		// Robolectric only records started services, so the test takes the recorded intent and
		// runs EnjoyWifiService itself with flags 0 and start id 1.
		ActivityController<MainActivity> main = startMain();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(EnjoyWifiService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(EnjoyWifiService.class, service).create().startCommand(0, 1);
		// isLoginNoConnection marks a login postponed for lack of network; isLogin stays false
		// until the network returns.
		until("the login marked for later", () -> GloableParams.isLoginNoConnection);
		assertFalse(GloableParams.isLogin);

		// Builds a connected Wi-Fi network; SSID and BSSID match the CafeShared entry of
		// Device.nearby, with the SSID in quotes as WifiInfo reports it.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"CafeShared\"");
		shadowOf(info).setBSSID("00:11:22:33:44:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The state-change broadcast is what tells the app the network is back.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		until("the login", () -> GloableParams.isLogin);
		until("the flag cleared", () -> !GloableParams.isLoginNoConnection);
		assertEquals(PHONE, GloableParams.userInfo.getPhone_number());
		// The postponed login completes on the same MainActivity instance the test started, not on
		// a new one.
		assertTrue(main.get() == MainActivity.getmInstance());
	}
}
