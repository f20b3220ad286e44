package com.jalvivio.enjoywifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Sets up the Robolectric device the way a phone in range of a few networks would be.
 */
public class Device {

	/** Nearby networks: two whose passwords the server's seed holds, open ones and a locked one. */
	public static List<ScanResult> nearby() {
		return Arrays.asList(
				ShadowScanResult.newInstance("CafeShared", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("LibraryWEP", "00:11:22:33:44:02", "[WEP][ESS]", -62, 2412),
				ShadowScanResult.newInstance("FreeAirport", "00:11:22:33:44:10", "[ESS]", -58, 2462),
				ShadowScanResult.newInstance("@wifi.id", "00:11:22:33:44:04", "[ESS]", -70, 2437),
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:11", "[WPA2-PSK-CCMP][ESS]", -75, 2422));
	}

	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// No Google Play services on this device: its advertising-id service cannot be bound.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(nearby());
		// SpUtil keeps the preferences of the first Application it saw; each test has a new one.
		ReflectionHelpers.setStaticField(SpUtil.class, "sp",
				app.getSharedPreferences(GloableParams.SP_NAME, Context.MODE_PRIVATE));
	}
}
