/*
 * Exercises WifiInfoMgr's server requests against the stub server, each built as a fresh HContext,
 * run through Posted.await and expected to end with error 0. The first test walks one network
 * through its life on the server: share it, find it in the list answered for a two-network scan,
 * read its detail, delete it, then find the list empty. The password comes back encrypted and is
 * read with DesPlus. The second test asks for operation texts by a JSON array of ids and gets a
 * map keyed by id strings. Setup clears the login flags, so every request runs without a user.
 */
package com.jalvivio.enjoywifi.function.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.Posted;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.DesPlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Wi-Fi requests against the server replacement. */
@RunWith(AppTestRunner.class)
public class WifiInfoMgrTest {

	/**
	 * The one shared network: share answers with this BSSID, and detail and delete look it up by
	 * it.
	 */
	private static final String BSSID = "02:1a:11:00:01:01";

	@Before
	public void setUp() {
		Device.setUp();
		// These flags are static and may be left set by an earlier test.
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
	}

	@Test
	public void shareThenListDetailDelete() throws Exception {
		WifiInfoMgr.EnjoyWifiInfo wifi = new WifiInfoMgr.EnjoyWifiInfo();
		// The scan entry gives the SSID, BSSID, security capabilities, a -55 dBm level and a 2437
		// MHz frequency.
		wifi.setScanData(ShadowScanResult.newInstance("W1Shared", BSSID, "[WPA2-PSK-CCMP][ESS]", -55, 2437));
		wifi.password = "w1 secret pass";
		wifi.latitude = -6.2;
		wifi.longitude = 106.8;
		HContext share = request(ReqEnum.SHARE_WIFI_ITEM);
		share.setObj(wifi);
		Posted.await(share, () -> WifiInfoMgr.shareEnjoyWifiItem(share));
		assertEquals(0, share.error);
		// A successful share answers with the shared BSSID.
		assertEquals(BSSID, share.result);

		JSONArray listed = list();
		// Only one row comes back: W1Unknown was never shared, so the server has nothing for it.
		assertEquals(1, listed.size());
		JSONObject shared = listed.getJSONObject(0);
		assertEquals(BSSID, shared.getString("bssid"));
		// The server returns the password encrypted; decrypting it must give back the text that
		// was shared.
		assertEquals("w1 secret pass", new DesPlus().decrypt(shared.getString("password")));
		assertEquals(-6.2, shared.getDoubleValue("latitude"), 1e-9);

		HContext detail = request(ReqEnum.GET_WIFI_DETAIL);
		detail.params.put("bssid", BSSID);
		Posted.await(detail, () -> WifiInfoMgr.getWifiDetail(detail));
		assertEquals(0, detail.error);
		assertEquals("W1Shared", ((JSONObject) detail.result).getString("ssid"));
		// The count is 0 because nothing has connected to this network yet.
		assertEquals(0, ((JSONObject) detail.result).getIntValue("connection_count"));

		HContext delete = request(ReqEnum.DEL_WIFI_ITEM);
		delete.params.put("bssid", BSSID);
		delete.params.put("ssid", "W1Shared");
		Posted.await(delete, () -> WifiInfoMgr.delEnjoyWifi(delete));
		// After the delete, the same two-network scan lists nothing.
		assertEquals("success", delete.result);
		assertEquals(0, list().size());
	}

	@Test
	public void operationInfoMapById() throws Exception {
		HContext hContext = request(ReqEnum.GET_OPERATION_INFO);
		// The ids are sent as the text of a JSON array.
		hContext.params.put("id", "[1,2]");
		Posted.await(hContext, () -> WifiInfoMgr.getWifiOperation(hContext));
		assertEquals(0, hContext.error);
		// The answer is keyed by id strings such as "1" and "2", not by numbers.
		Map<String, WifiOperationInfo> operations = (Map<String, WifiOperationInfo>) hContext.result;
		assertEquals(2, operations.size());
		assertEquals("Free, tap to connect", operations.get("1").title);
		assertEquals("#FF9900", operations.get("2").color_value);
		assertTrue(operations.get("2").getPicUrl().endsWith("/img/op_2.png"));
	}

	/** The list for a scan of the shared network and one unknown to the server. */
	private static JSONArray list() throws Exception {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(ShadowScanResult.newInstance("W1Shared", BSSID, "[WPA2-PSK-CCMP][ESS]", -55, 2437));
		scan.add(ShadowScanResult.newInstance("W1Unknown", "02:1a:11:00:01:02", "[ESS]", -70, 2412));
		HContext hContext = request(ReqEnum.GET_WIFI_LIST);
		hContext.setObj(scan);
		Posted.await(hContext, () -> WifiInfoMgr.getEnjoyWifi(hContext));
		assertEquals(0, hContext.error);
		// The rows sit in the "wifis" array inside the answer's "result" object.
		return ((JSONObject) hContext.result).getJSONObject("result").getJSONArray("wifis");
	}

	private static HContext request(ReqEnum what) {
		return new HContext(RuntimeEnvironment.getApplication(), what, "WifiInfoMgrTest");
	}
}
