package com.jalvivio.enjoywifi.function.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.PromptManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone for the Wi-Fi screen tests: which network it is joined to, and the broadcasts
 * the system sends while joining.
 */
class LinkTestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Clears what earlier tests in this JVM left in the screens' static state. Frames run on the
	 * looper's clock: the list's smooth scroll to the top would otherwise keep one idle() busy.
	 */
	static void resetAppState() {
		ShadowChoreographer.setPaused(true);
		WifiInfoMgr.connectWifi = null;
		CheckWifiFragment.testMap.clear();
		CheckWifiFinishActivity.isFromCheckFinish = false;
		LinkFragment.isShare = false;
		GloableParams.isNetVerification = false;
		GloableParams.messageMap = null;
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		// A dialog left by an earlier test belongs to a window that is gone: forget it.
		ReflectionHelpers.setStaticField(PromptManager.class, "dialog_hide", null);
	}

	/** Opens the main screen; 3 s of its clock let the first list, operator texts and probe come back. */
	static ActivityController<MainActivity> openMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle(3000);
		return main;
	}

	/** The saved configuration for ssid, as the phone's settings keep it; added when missing. */
	static int savedNetwork(String ssid) {
		for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
			if (("\"" + ssid + "\"").equals(c.SSID)) {
				return c.networkId;
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return wifi().addNetwork(config);
	}

	/** The nearby networks of Device plus more scan results. */
	static void nearbyToo(ScanResult... more) {
		List<ScanResult> scan = new ArrayList<>(Device.nearby());
		scan.addAll(Arrays.asList(more));
		shadowOf(wifi()).setScanResults(scan);
	}

	static ScanResult wpa(String ssid, String bssid) {
		return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -55, 2437);
	}

	/** The phone is joined to ssid (before the app looks): connection info and active network. */
	static void joined(String ssid, String bssid, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setNetworkId(savedNetwork(ssid));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi()).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone joins ssid while the app runs: the system's connecting and connected broadcasts. */
	static void connects(String ssid, String bssid, int rssi) {
		networkState(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
		joined(ssid, bssid, rssi);
		networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
	}

	/** The phone leaves its network: no connection info, no active network, the broadcast. */
	static void disconnects() {
		shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
	}

	static void networkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The position in the list of the row that shows ssid, or -1. */
	static int rowOf(MainActivity main, String ssid) {
		ListView list = main.findViewById(R.id.enjoy_wifi_link_listview);
		ListAdapter adapter = list.getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			TextView name = adapter.getView(p, null, list).findViewById(R.id.list_item_wifi_name);
			if (name != null && ssid.equals(name.getText().toString())) {
				return p;
			}
		}
		return -1;
	}

	/** Taps the list row that shows ssid. */
	static void tapNetwork(MainActivity main, String ssid) {
		ListView list = main.findViewById(R.id.enjoy_wifi_link_listview);
		int p = rowOf(main, ssid);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The dialog shown last (the app shows its dialogs through PromptManager). */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types password into the password dialog, sets its share box and taps its button. */
	static void typePassword(String password, boolean share) {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.password_input_password)).setText(password);
		if (LinkFragment.isShare != share) {
			dialog.findViewById(R.id.iv_share_check_box).performClick();
		}
		dialog.findViewById(R.id.password_input_connect).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the main looper for ms milliseconds of its clock, giving other threads time too. */
	static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(10);
		}
	}

	/** Runs the main looper in small steps until the condition holds, for up to 60 s of real time. */
	static void idleUntil(BooleanSupplier condition) {
		long deadline = System.nanoTime() + 60_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(10);
		}
	}

	/** As idleUntil, with the looper's clock kept at about the pace of real time (for timings). */
	static void idleRealTimeUntil(BooleanSupplier condition) {
		long deadline = System.nanoTime() + 60_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
