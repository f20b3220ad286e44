package com.jalvivio.enjoywifi.function.map;

import static com.jalvivio.enjoywifi.BridetiaAppWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotspot list laid over the map, filled the way GoogleMapActivity fills it: the answer of
 * GET_WIFI_LIST_NEARBY_ALL for the current location, the operation texts of GET_OPERATION_INFO.
 */
@RunWith(AppTestRunner.class)
public class EnjoyMapListViewTest {

	/** Collects the answers and clicks posted on the app's event bus. */
	public static class Events {
		final List<HContext> seen = new ArrayList<>();

		public void onEventMainThread(HContext event) {
			seen.add(event);
		}

		HContext find(ReqEnum request) {
			for (HContext e : seen) {
				if (e.rquest_tag == request) {
					return e;
				}
			}
			return null;
		}
	}

	private final Events events = new Events();
	private GoogleMapActivity activity;

	@Before
	public void setUp() {
		Device.setUp();
		GloableParams.language = "English";
		Controller.eventBus.register(events);
		activity = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		// A fix in central Jakarta, near the shared hotspots of the server's seed.
		Location here = new Location("fused");
		here.setLatitude(-6.2000);
		here.setLongitude(106.8165);
		GloableParams.location = here;
	}

	@After
	public void tearDown() {
		Controller.eventBus.unregister(events);
		GoogleMapActivity.wifiInfosAll = null;
		GloableParams.messageMap = null;
	}

	@Test
	public void listRowsFromServerData() throws Exception {
		GloableParams.messageMap = request(ReqEnum.GET_OPERATION_INFO, "id", "[1,2]");
		GoogleMapActivity.wifiInfosAll = request(ReqEnum.GET_WIFI_LIST_NEARBY_ALL,
				"latitude", "" + GloableParams.location.getLatitude(), "longitude", "" + GloableParams.location.getLongitude());

		View overlay = new EnjoyMapListView(activity).getWifiMapView(LayoutInflater.from(activity));
		ListView list = (ListView) overlay.findViewById(R.id.lv_wifi_map);
		assertEquals(GoogleMapActivity.wifiInfosAll.size(), list.getAdapter().getCount());

		// A shared password (key icon): operation text "1" in its colour.
		View cafe = row(list, "CafeShared");
		assertEquals("Free, tap to connect", text(cafe, R.id.list_item_subTitle_text));
		assertEquals(Color.parseColor("#2DB7F5"), ((TextView) cafe.findViewById(R.id.list_item_subTitle_text)).getCurrentTextColor());
		assertDistance(cafe, -6.2001, 106.8167);
		// A password the server flags as unusable counts as locked: operation text "2".
		View hotel = row(list, "HotelOld");
		assertEquals("Locked, share the password for points", text(hotel, R.id.list_item_subTitle_text));
		assertEquals(Color.parseColor("#FF9900"), ((TextView) hotel.findViewById(R.id.list_item_subTitle_text)).getCurrentTextColor());
		// Open, web-login hotspot: "needs verification", no operation icon.
		View wifiId = row(list, "@wifi.id");
		assertEquals(activity.getString(R.string.wifi_need_verify), text(wifiId, R.id.list_item_subTitle_text));
		assertEquals(View.GONE, wifiId.findViewById(R.id.list_item_opsub_img).getVisibility());
		// Out of the server's radius.
		assertEquals(null, row(list, "BandungHome"));
		// With no operation text "2", a locked network shown in a reused row keeps none of the
		// text the row showed for a shared password.
		GloableParams.messageMap.remove("2");
		View reused = list.getAdapter().getView(position(list, "HotelOld"), cafe, list);
		assertEquals("HotelOld", text(reused, R.id.list_item_wifi_name));
		assertEquals(View.GONE, reused.findViewById(R.id.list_item_subTitle_text).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.list_item_opsub_img).getVisibility());

		// A tap on a row hands that hotspot to the map screen.
		int position = position(list, "StationShared");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		HContext click = events.find(ReqEnum.MAP_ITEM_CLICK);
		assertNotNull(click);
		assertEquals(GoogleMapActivity.TAG, click.tag);
		assertSame(GoogleMapActivity.wifiInfosAll.get(position), click.result);
	}

	@SuppressWarnings("unchecked")
	private <T> T request(ReqEnum request, String... params) throws InterruptedException {
		HContext hContext = new HContext(activity, request, "EnjoyMapListViewTest");
		for (int i = 0; i < params.length; i += 2) {
			hContext.params.put(params[i], params[i + 1]);
		}
		if (request == ReqEnum.GET_OPERATION_INFO) {
			WifiInfoMgr.getWifiOperation(hContext);
		} else {
			WifiInfoMgr.getWifiNearBy(hContext);
		}
		waitFor(() -> events.find(request) != null);
		HContext answer = events.find(request);
		assertEquals(0, answer.error);
		return (T) answer.result;
	}

	private static int position(ListView list, String ssid) {
		for (int i = 0; i < GoogleMapActivity.wifiInfosAll.size(); i++) {
			if (GoogleMapActivity.wifiInfosAll.get(i).getSsid().equals(ssid)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list, String ssid) {
		int i = position(list, ssid);
		if (i < 0) {
			return null;
		}
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(ssid, text(row, R.id.list_item_wifi_name));
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row's distance in whole metres, against Android's own geodesic distance. */
	private static void assertDistance(View row, double lat, double lng) {
		float[] metres = new float[1];
		Location.distanceBetween(GloableParams.location.getLatitude(), GloableParams.location.getLongitude(), lat, lng, metres);
		String shown = text(row, R.id.tv_distance);
		assertTrue(shown, shown.endsWith(" m"));
		assertEquals(metres[0], Integer.parseInt(shown.substring(0, shown.length() - 2)), 1.5);
	}
}
