/*
 * Tests the help pages behind the Wi-Fi list's divider rows: each help icon starts LinkHelperWeb
 * with a helper_url extra carrying the app version and language. LinkHelperWeb loads that address
 * in a WebView, shows a fail panel when loading fails, loads it again on retry and closes when the
 * page's JavaScript bridge is called. The shadow WebView only records loads, so the test sends the
 * WebViewClient and WebChromeClient callbacks itself and fetches the page over HTTP to check its
 * button.
 */
package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class LinkHelperWebTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Device.setUp();
		resetAppState();
		// Joined before openMain, so the app finds the phone already on CafeShared when it starts.
		joined("CafeShared", "00:11:22:33:44:01", -50);
		main = openMain().get();
	}

	/** Taps the help icon of the list's divider row at position p; the help page it opens. */
	private Intent help(int p) {
		ListView list = main.findViewById(R.id.enjoy_wifi_link_listview);
		// A row view built fresh by the adapter is clicked, not the one on screen.
		list.getAdapter().getView(p, null, list).findViewById(R.id.iv_link_helper).performClick();
		// Each call takes the next intent off the shadow application's queue, so every help call
		// returns the intent of its own tap.
		return shadowOf(app()).getNextStartedActivity();
	}

	private static String page(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void helpIconsOpenTheHelpPageWhichRetriesAfterAFailureAndClosesFromThePage() throws Exception {
		String query = "?v=" + VersonUtil.getVersionCode(main) + "&language=" + Util.getLanguage();
		// The password divider follows the free rows.
		int passwordDivider = LinkFragment.mAdapter.getNumFreeWifi() + 2;
		assertEquals("http://wifipage.example/share" + query, help(passwordDivider).getStringExtra("helper_url"));
		// Row 1, the free networks' title, carries the icon for the find page.
		Intent intent = help(1);
		assertEquals("http://wifipage.example/find" + query, intent.getStringExtra("helper_url"));

		// setup() runs create, start and resume, so the page is already loading when the activity
		// is returned.
		LinkHelperWeb helper = Robolectric.buildActivity(LinkHelperWeb.class, intent).setup().get();
		WebView web = helper.findViewById(R.id.link_helper_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(intent.getStringExtra("helper_url"), shadow.getLastLoadedUrl());
		assertEquals(helper.getString(R.string.helper_find_wifi_title), ((TextView) helper.findViewById(R.id.tv_title_name)).getText().toString());

		// The page cannot load: the fail panel; its retry loads the page again.
		shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, helper.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		// Clearing the shadow's last address makes the next check prove that retry loaded the page
		// again.
		ReflectionHelpers.setField(shadow, "lastUrl", null);
		helper.findViewById(R.id.iv_refresh_discover).performClick();
		assertEquals(intent.getStringExtra("helper_url"), shadow.getLastLoadedUrl());
		// The callbacks a real WebView sends on success; together they hide the fail panel and
		// show the page.
		shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals(View.GONE, helper.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// The page's button calls intent.shareIntent(): the help page closes.
		assertTrue(page(shadow.getLastLoadedUrl()).contains("onclick=\"intent.shareIntent()\""));
		// The bridge is looked up under the name the page's script uses.
		Object bridge = shadow.getJavascriptInterface("intent");
		// Called by name through reflection, as the page's onclick would call it.
		bridge.getClass().getMethod("shareIntent").invoke(bridge);
		assertTrue(helper.isFinishing());
	}
}
