/*
 * Checks GoogleMapActivity in a sandbox that has no Play services. The path from the main menu
 * falls back to a layout that opens the Play Store page for Play services and closes with its back
 * button. The map branch's layout still inflates in the screen's context, and getWifiText falls
 * back to grey for a colour that Color.parseColor refuses. Opening the screen sets
 * GloableParams.HAS_NET_WORK. Setup clears that flag and NetworkService.ns, so the last test sees
 * the flag raised by the screen itself and not left over from an earlier one.
 */
package com.jalvivio.enjoywifi.function.map;

import static com.jalvivio.enjoywifi.BridetiaAppWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.link.WifiOperationInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.NetworkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(AppTestRunner.class)
public class GoogleMapActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		// The flag is static; clearing it here means only the screen's own check can set it again.
		GloableParams.HAS_NET_WORK = false;
		NetworkService.ns = null;
	}

	/** Main screen menu → map: no Play services here, so the screen offers the Play Store page. */
	@Test
	public void mapFromMenuWithoutPlayServices() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main looper so the main screen's startup work finishes before the menu button
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ib_link_menu).performClick();
		// The menu opens as a popup window, so its entry is looked up in the latest popup's
		// content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_menu_wifi_map).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleMapActivity.class.getName(), open.getComponent().getClassName());

		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, open).setup().get();
		Button getServices = (Button) map.findViewById(R.id.down_service);
		// down_service exists only in the layout shown when the map cannot be used.
		assertNotNull("the no-map layout", getServices);

		getServices.performClick();
		Intent store = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.google.android.gms", store.getDataString());

		map.findViewById(R.id.iv_back_view).performClick();
		assertTrue(map.isFinishing());
	}

	/** The map branch's layout inflates in the screen's context: the map fragment's view and the list button. */
	@Test
	public void mapLayoutInflates() {
		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		// Inflated with no parent, only to check that the map view and the list button ids
		// resolve.
		View layout = map.getLayoutInflater().inflate(R.layout.enjoy_google_map, null);
		assertNotNull("the map view", layout.findViewById(R.id.map));
		assertNotNull("the list button", layout.findViewById(R.id.iv_map_list));
	}

	/** A locked hotspot's text from the server with a short colour ("#F80", which Color.parseColor refuses) shows in grey. */
	@Test
	public void aLockedHotspotsTextWithAShortColour() {
		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		WifiOperationInfo locked = new WifiOperationInfo();
		locked.title = "Locked, share the password for points";
		// A three-digit colour; the test expects the text to fall back to the app's grey.
		locked.color_value = "#F80";
		GloableParams.language = "English";
		GloableParams.messageMap = new HashMap<>();
		GloableParams.messageMap.put("2", locked);
		try {
			TextView text = new TextView(map);
			// With these arguments the text chosen is operation text "2", as the title assertion
			// shows.
			map.getWifiText(6, 6, new ImageView(map), new ImageView(map), text);
			assertEquals(locked.title, text.getText().toString());
			assertEquals(map.getResources().getColor(R.color.text_color_gray), text.getCurrentTextColor());
		} finally {
			// messageMap is static, so it is cleared even when an assertion fails.
			GloableParams.messageMap = null;
		}
	}

	/** The screen checks the network when it opens; the refresh and list buttons rely on the flag. */
	@Test
	public void networkCheckedOnOpen() throws Exception {
		Robolectric.buildActivity(GoogleMapActivity.class).setup();
		// waitFor polls until the check started by the screen raises the flag.
		waitFor(() -> GloableParams.HAS_NET_WORK);
	}
}
