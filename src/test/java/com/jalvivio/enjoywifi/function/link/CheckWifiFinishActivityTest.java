/*
 * Tests the check's result screen: sharing the current network's password with the server, the
 * rate-us, like-us and earn-points buttons, and the operator banner from server message 20. Each
 * test first puts the device on a network through the LinkTestSupport helpers and opens the main
 * screen so the app knows the connection. It then opens the result screen over it with a plain
 * intent, as the check does. A share counts as done when the stub server's log holds a share POST
 * for that BSSID with status 200.
 */
package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class CheckWifiFinishActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		resetAppState();
	}

	/** The result screen, opened as the check opens it. */
	private static CheckWifiFinishActivity openResult(MainActivity main) {
		// The intent carries no extras, so the screen has to take everything from app state.
		return Robolectric.buildActivity(CheckWifiFinishActivity.class, new Intent(main, CheckWifiFinishActivity.class))
				.setup().get();
	}

	private static boolean shared(String bssid) {
		// A log line counts only if it is the share POST, its form holds the BSSID, and the server
		// answered 200.
		return StubServer.LOG.stream().anyMatch(l -> l.startsWith("POST api.example/v1/wifi/share {") && l.contains("bssid=" + bssid)
				&& l.endsWith("200"));
	}

	@Test
	public void shareSendsThePasswordTheUserTyped() {
		nearbyToo(wpa("OfficeNet", "00:11:22:33:55:01"));
		MainActivity main = openMain().get();
		tapNetwork(main, "OfficeNet");
		typePassword("office2016", false);
		connects("OfficeNet", "00:11:22:33:55:01", -55);
		idle(5000);
		// The password typed at connect time is kept on connectWifi, and that is what the share
		// sends.
		assertEquals("office2016", WifiInfoMgr.connectWifi.password);

		CheckWifiFinishActivity result = openResult(main);
		// The share box shows because the password is known here.
		assertEquals(View.VISIBLE, result.findViewById(R.id.ll_share_wifi).getVisibility());
		result.findViewById(R.id.bt_share_tested_wifi).performClick();
		// The share runs on a server round trip, so the test waits for the success toast instead
		// of asserting at once.
		idleUntil(() -> main.getString(R.string.share_wifi_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shared("00:11:22:33:55:01"));
	}

	@Test
	public void shareWithoutAKnownPasswordAsksForItThenSharesOnceConnected() {
		nearbyToo(wpa("OfficeNet2", "00:11:22:33:55:02"));
		// Joined outside the app, so the app has no password for OfficeNet2.
		joined("OfficeNet2", "00:11:22:33:55:02", -55);
		MainActivity main = openMain().get();

		CheckWifiFinishActivity result = openResult(main);
		// With no known password, the share tap opens the password dialog instead of sharing.
		result.findViewById(R.id.bt_share_tested_wifi).performClick();
		// The password dialog, with a share button instead of the share box.
		assertEquals(View.GONE, dialog().findViewById(R.id.operation_share).getVisibility());
		assertEquals(main.getString(R.string.check_finish_page_dia_share),
				((Button) dialog().findViewById(R.id.password_input_connect)).getText().toString());
		typePassword("office2017", true);
		connects("OfficeNet2", "00:11:22:33:55:02", -55);
		// The share goes out only after the device reports the connection with the typed password.
		idleUntil(() -> shared("00:11:22:33:55:02"));
	}

	@Test
	public void rateUsLikeUsEarnPointsAndTheOperatorBanner() throws Exception {
		joined("CafeShared", "00:11:22:33:44:01", -50);
		MainActivity main = openMain().get();
		CheckWifiFinishActivity result = openResult(main);

		// The banner from operation 20.
		TextView banner = result.findViewById(R.id.tv_default_wall_text);
		// Text and colour come from operation 20's message.
		assertEquals("Earn points with apps", banner.getText().toString());
		assertEquals(Color.parseColor("#19BE6B"), banner.getCurrentTextColor());
		assertEquals(View.VISIBLE, result.findViewById(R.id.iv_wall_default_icon).getVisibility());
		// A short colour ("#F80", which Color.parseColor refuses) leaves the banner's text colour.
		GloableParams.messageMap.get("20").color_value = "#F80";
		// A new result screen reads the changed message; the old one keeps its banner.
		TextView shortColour = openResult(main).findViewById(R.id.tv_default_wall_text);
		assertEquals("Earn points with apps", shortColour.getText().toString());

		result.findViewById(R.id.bt_rate_tested_wifi).performClick();
		Intent rate = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens the app's Play Store page by ACTION_VIEW.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi"), rate.getData());

		// Without the Facebook app the page opens in the browser; with it, in the app.
		result.findViewById(R.id.ll_like_us_on_facebook).performClick();
		assertEquals(Uri.parse("https://www.facebook.com/examplepage"), shadowOf(app()).getNextStartedActivity().getData());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Installing a package under the Facebook app's name switches the like button to the app's
		// fb: link.
		shadowOf(app().getPackageManager()).installPackage(facebook);
		result.findViewById(R.id.ll_like_us_on_facebook).performClick();
		Intent like = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("fb", like.getData().getScheme());
		// The fb: link still carries the web address of the page.
		assertTrue(like.getDataString().contains("https://www.facebook.com/"));

		result.findViewById(R.id.bt_earn_point).performClick();
		// Earn points opens the app wall screen directly.
		assertEquals(BridetiaAppWall.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
