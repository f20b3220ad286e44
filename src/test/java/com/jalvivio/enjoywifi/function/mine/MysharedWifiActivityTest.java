/*
 * Checks the screen listing the networks the logged-in user has shared. With shares on the server,
 * it fills a list 20 rows at a time, newest first, each row showing points, connections, share
 * date and an icon. In the second test nobody logs in, so the list is hidden and a help web page
 * shows; its script bridge finishes the screen and restarts the main screen. Answers arrive off
 * the main thread into the static MysharedWifiActivity.infosTotal, so each check waits with
 * Mine.idleUntil.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MysharedWifiActivityTest {

	/**
	 * Identifier returned by Mine.setUp; share sends it as the imei field and uses it as the
	 * prefix of every bssid, e.g. imei + ":7".
	 */
	private String imei;

	@Before
	public void setUp() {
		imei = Mine.setUp();
	}

	@Test
	public void sharedNetworksWithPointsConnectionsAndDateMorePagesOnScrolling() {
		// share reads the session's id and access token from GloableParams.userInfo, so the login
		// must come before any share.
		Mine.login(Mine.registerOn(imei), "123456");
		// 21 shares plus the newest make 22, two more than a 20-row page, so the second page is
		// told apart by the total.
		for (int i = 1; i <= 21; i++) {
			share("W6Net" + i, imei + ":" + i);
		}
		String newest = imei + ":99";
		// Puts the newest share's creation date after the other 21, so it sorts to the first row.
		Mine.sleep(2);
		share("W6Newest", newest);
		// One join on the newest share is what makes its row read "Connections: 1".
		Mine.post("wifi/join", "bssid=" + newest);

		MysharedWifiActivity activity = Robolectric.buildActivity(MysharedWifiActivity.class).setup().get();
		// infosTotal grows page by page; waiting for 20 means exactly the first page has arrived.
		Mine.idleUntil("first page", () -> MysharedWifiActivity.infosTotal.size() == 20);
		ListView list = (ListView) activity.findViewById(R.id.lv_my_shared_wifi);
		View row = list.getChildAt(0);
		assertEquals("W6Newest", text(row, R.id.tv_myshared_wifi_name));
		// "10" is the point value each share answer is checked for in share.
		assertEquals("10", text(row, R.id.tv_core));
		assertEquals("Connections: 1", text(row, R.id.tv_count));
		// Formatting the loaded item's own date with TimeUtil.getTime keeps this check independent
		// of the clock and time zone.
		assertEquals(TimeUtil.getTime(MysharedWifiActivity.infosTotal.get(0).getCreationDate()), text(row, R.id.share_date));
		assertEquals(R.drawable.enjoy_wifi_headview_level4,
				shadowOf(row.findViewById(R.id.iv_wifi_icon).getBackground()).getCreatedFromResId());

		// Reaching the list's end requests the next page, which adds the remaining 2 for a total
		// of 22.
		Mine.scrollToEnd(list);
		Mine.idleUntil("second page", () -> MysharedWifiActivity.infosTotal.size() == 22);
	}

	@Test
	public void noneShowsTheHelpPageWhichClosesThroughItsBridge() {
		// The main screen is built but not set up and stored as mInstance, so the bridge has a
		// main screen to finish and restart.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		ReflectionHelpers.setStaticField(MainActivity.class, "mInstance", main);
		MysharedWifiActivity activity = Robolectric.buildActivity(MysharedWifiActivity.class).setup().get();
		View help = activity.findViewById(R.id.ll_web_no_shared);
		Mine.idleUntil("help page", () -> help.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.lv_my_shared_wifi).getVisibility());
		assertEquals("How to share Wi-Fi", text(activity.getWindow().getDecorView(), R.id.my_shared_wifi_title));
		WebView web = (WebView) activity.findViewById(R.id.link_helper_webview);
		// The help page's address carries the app version 308 and the en_US language.
		assertEquals("http://page.wifi-sample.example/share?v=308&language=en_US", Mine.lastUrl(web));

		// Calls the page's shareIntent bridge method, as the help page's script would.
		Mine.js(web, "shareIntent");
		assertTrue(activity.isFinishing());
		// The main screen starts again (in the language chosen meanwhile).
		Intent restart = Mine.next(main);
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** Shares a network from this device as the logged-in user, as the share dialog does. */
	private void share(String ssid, String bssid) {
		// The password goes as the share dialog sends it: encrypted with StubServer.desEncrypt,
		// then URL-encoded; "pw" + ssid gives each network its own password.
		String answer = Mine.post("wifi/share", "ssid=" + ssid + "&bssid=" + bssid + "&capabilities=[WPA2-PSK-CCMP]&password="
				+ URLEncoder.encode(StubServer.desEncrypt("pw" + ssid), StandardCharsets.UTF_8)
				+ "&imei=" + imei + "&user_id=" + GloableParams.userInfo.getId() + "&access_token=" + GloableParams.userInfo.access_token);
		// The server's answer is the failure message, so a refused share shows why.
		assertTrue(answer, answer.contains("\"point\":10"));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
