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

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.NetworkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


@RunWith(AppTestRunner.class)
public class GoogleMapActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		GloableParams.HAS_NET_WORK = false;
		NetworkService.ns = null;
	}

	/** Main screen menu → map: no Play services here, so the screen offers the Play Store page. */
	@Test
	public void mapFromMenuWithoutPlayServices() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ib_link_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_menu_wifi_map).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleMapActivity.class.getName(), open.getComponent().getClassName());

		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, open).setup().get();
		Button getServices = (Button) map.findViewById(R.id.down_service);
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
		View layout = map.getLayoutInflater().inflate(R.layout.enjoy_google_map, null);
		assertNotNull("the map view", layout.findViewById(R.id.map));
		assertNotNull("the list button", layout.findViewById(R.id.iv_map_list));
	}

	/** The screen checks the network when it opens; the refresh and list buttons rely on the flag. */
	@Test
	public void networkCheckedOnOpen() throws Exception {
		Robolectric.buildActivity(GoogleMapActivity.class).setup();
		waitFor(() -> GloableParams.HAS_NET_WORK);
	}
}
