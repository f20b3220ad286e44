/*
 * Opens the details of the connected network from the main screen's header, then checks what the
 * details screen shows and what its two actions do. Setup joins CafeShared at -50 dBm and opens
 * the main screen. openDetails taps the header title, checks that the started intent targets
 * WifiStateInfo and builds that screen from it. The connection count is compared with what the
 * stub server reports at that moment, because every connection made during the run adds one.
 * Disconnect keeps the saved network and forget removes it. Both clear WifiInfoMgr.connectWifi,
 * and after the simulated drop the network shows up again in the main list.
 */
package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class WifiStateInfoTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Device.setUp();
		resetAppState();
		// A -50 dBm level is what the details screen shows as 72%.
		joined("CafeShared", "00:11:22:33:44:01", -50);
		main = openMain().get();
	}

	/** Taps the header's title: the details of the connected network open. */
	private WifiStateInfo openDetails() {
		main.findViewById(R.id.rl_link_wifi_title).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(WifiStateInfo.class.getName(), intent.getComponent().getClassName());
		// Failing here means the title opened some other screen.
		return Robolectric.buildActivity(WifiStateInfo.class, intent).setup().get();
	}

	private static String text(WifiStateInfo screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean saved(String ssid) {
		for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
			// Saved configurations hold the SSID in quotes, so the search adds them.
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void titleOpensTheDetailsOfTheSharedNetworkAndDisconnects() throws Exception {
		WifiStateInfo details = openDetails();
		assertEquals("CafeShared", text(details, R.id.tv_wifi_name));
		assertEquals("72%", text(details, R.id.tv_head_level_percent));
		assertEquals("WPA/WPA2", text(details, R.id.tv_lock_style));
		// The speed is filled in later, so the test waits for it before reading any of the
		// server-backed fields.
		idleUntil(() -> !text(details, R.id.tv_avg_speed).isEmpty());
		// As the server counts them now (each connection of a test adds one).
		try (InputStream in = new URL("http://api.example/v1/wifi/detail?bssid=00:11:22:33:44:01").openStream()) {
			JSONObject wifi = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("result").getJSONObject("wifi");
			assertEquals(wifi.getString("connection_count"), text(details, R.id.tv_linked_num));
		}
		assertEquals("850KB/s", text(details, R.id.tv_avg_speed));

		details.findViewById(R.id.btn_dis_conn).performClick();
		// The disconnect button finishes the screen at once, before the network actually drops.
		assertTrue(details.isFinishing());
		assertNull(WifiInfoMgr.connectWifi);
		// Simulates the system dropping the network, then idles for a second so the main screen
		// can rebuild its list.
		disconnects();
		idle(1000);
		// Kept, and listed again with the other networks.
		assertTrue(saved("CafeShared"));
		assertTrue(rowOf(main, "CafeShared") >= 0);
	}

	@Test
	public void forgetRemovesTheSavedNetwork() {
		WifiStateInfo details = openDetails();
		details.findViewById(R.id.ib_state_del).performClick();
		// Forgetting only takes effect after the confirm button in the dialog is clicked.
		dialog().findViewById(R.id.tv_del_confirm).performClick();
		assertTrue(details.isFinishing());
		assertFalse(saved("CafeShared"));
		assertNull(WifiInfoMgr.connectWifi);
		disconnects();
		idle(1000);
		// Even after it is forgotten, the network is still listed among the scanned ones.
		assertTrue(rowOf(main, "CafeShared") >= 0);
	}
}
