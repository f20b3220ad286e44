/*
 * Tests the main screen's header after the phone joins the open network FreeAirport while the stub
 * web API reports either no internet or a login page. Each test resets the device and the static
 * app state, opens the main screen, joins the network through the shared helpers and then runs the
 * looper until the header shows the expected string resource. The stub's flags are static, so
 * tearDown clears them for the tests that run next in the same JVM.
 */
package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;
import stubserver.WebApi;

/** The main screen's header after joining a network that does not lead straight to the internet. */
@RunWith(AppTestRunner.class)
public class LinkHeaderStateTest {

	/**
	 * Built anew in setUp for each test; header() and the taps read their views from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		Device.setUp();
		// Must come before openMain, so the screen starts on cleared static state and not on what
		// an earlier test left.
		resetAppState();
		main = openMain().get();
	}

	@After
	public void tearDown() {
		// Leaving either flag set would make every later test see no internet or a login page.
		WebApi.noInternet = false;
		WebApi.captivePortal = false;
	}

	private String header() {
		// Read fresh on each call, so the idleUntil conditions see the latest header text.
		return ((TextView) main.findViewById(R.id.tv_connect_sata)).getText().toString();
	}

	/** Taps FreeAirport (open) in the list and the phone joins it. */
	private void joinFreeAirport() {
		tapNetwork(main, "FreeAirport");
		// tapNetwork only starts the join in the app; connects plays the system's side with its
		// broadcasts.
		connects("FreeAirport", "00:11:22:33:44:10", -58);
	}

	/** The app's background probes (https, a random "math" each; a dropped GET is sent twice). */
	private static long probes() {
		// Cutting each line at its first '}' keeps the request up to its math value, so both log
		// lines of a resent GET become one entry and distinct() counts that probe once.
		return StubServer.LOG.stream().filter(l -> l.startsWith("GET www.baidu.com/ {math="))
				.map(l -> l.substring(0, l.indexOf('}'))).distinct().count();
	}

	@Test
	public void noInternetIsProbedAgainEveryFiveSecondsUntilItComes() {
		WebApi.noInternet = true;
		joinFreeAirport();
		idleUntil(() -> header().equals(main.getString(R.string.wifi_link_no_net)));
		// Taken only after the header shows no internet, so the probes made while joining are not
		// counted.
		long before = probes();
		idle(5000);
		// Waits for exactly one more probe; if two came in this window, the equality would never
		// hold and idleUntil would fail after 60 s.
		idleUntil(() -> probes() == before + 1);
		idle(5000);
		idleUntil(() -> probes() == before + 2);

		// With the flag off, the next probe succeeds within the following 5 s and the header
		// changes.
		WebApi.noInternet = false;
		idle(5000);
		idleUntil(() -> header().equals(main.getString(R.string.connected_did_not_test)));
	}

	@Test
	public void tapOnTheHeaderWithoutInternetJoinsTheFirstFreeNetwork() {
		WebApi.noInternet = true;
		joinFreeAirport();
		idleUntil(() -> header().equals(main.getString(R.string.wifi_link_no_net)));
		ListView list = main.findViewById(R.id.enjoy_wifi_link_listview);
		// Row 0 is the list's header and row 1 the free networks' title.
		String first = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.list_item_wifi_name)).getText().toString();

		main.findViewById(R.id.list_item_img_wifitype).performClick();
		assertEquals(first, WifiInfoMgr.connectWifi.ssid);
		assertTrue(WifiInfoMgr.connectWifi.isConnecting);
		// The pair's first value is the id of the network the app enabled.
		int joining = shadowOf(wifi()).getLastEnabledNetwork().first;
		// Saved configurations keep the SSID in quotes, as savedNetwork writes them too.
		assertEquals("\"" + first + "\"", shadowOf(wifi()).getWifiConfiguration(joining).SSID);
	}

	@Test
	public void networkBehindALoginPageIsMarkedAndTheBrowserOpensOnTheProbe() {
		WebApi.captivePortal = true;
		joinFreeAirport();
		idleUntil(() -> header().equals(main.getString(R.string.wifi_link_authed)));
		// The login-page probe makes the app open the browser on the probe address.
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.baidu.com"), browser.getData());
		assertEquals(1, WifiInfoMgr.connectWifi.wifiType);

		// A tap on the same icon opens the browser on that address again.
		main.findViewById(R.id.list_item_img_wifitype).performClick();
		assertEquals(Uri.parse("http://www.baidu.com"), shadowOf(app()).getNextStartedActivity().getData());
	}
}
