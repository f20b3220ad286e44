/*
 * Drives the @wifi.id captive-portal login against the stub server in the order the link screen
 * uses. While WebApi.captivePortal is on, the probe URL is redirected, and that redirect feeds the
 * GET_WIFI_ID_DATA request. The Data it answers with supplies the switch URL, the form field names
 * and the card profile that the WIFI_ID_LOGIN request posts. Each request runs through
 * Posted.await and is judged by HContext.error. A good login turns the static flag off, so the
 * same probe then comes back unredirected.
 */
package com.jalvivio.enjoywifi.function.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.bean.Data;
import com.jalvivio.enjoywifi.bean.Profile;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.Posted;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.WebApi;

/** The @wifi.id portal login with a Wi-Fi card, in the steps LinkFragment takes. */
@RunWith(AppTestRunner.class)
public class WiFiIdConnectTest {

	@Before
	public void setUp() {
		Device.setUp();
		// The stub redirects the probe only while this static flag is on; without it the first
		// assertion fails.
		WebApi.captivePortal = true;
	}

	@After
	public void tearDown() {
		// The flag is shared by every test, and a failed login would leave it on.
		WebApi.captivePortal = false;
	}

	@Test
	public void loginWithASeededCard() throws Exception {
		// The referer is the portal address the probe was sent to, so it must differ from the
		// probe itself.
		String referer = WiFiIdConnect.getRedirectUrl("http://www.baidu.com");
		assertNotEquals("http://www.baidu.com", referer);

		HContext dataRequest = request(ReqEnum.GET_WIFI_ID_DATA);
		// The data is asked for on the welcome9.wifi.id host rather than the welcome2 one in the
		// redirect.
		dataRequest.params.put("redirectUrl", UrlUtils.getConnectionManagerUrl(referer).replace("welcome2.wifi.id", "welcome9.wifi.id"));
		dataRequest.params.put("referer", referer);
		Posted.await(dataRequest, () -> WiFiIdConnect.getWifiIdData(dataRequest));
		assertEquals(0, dataRequest.error);
		Data data = (Data) dataRequest.result;
		Profile card = null;
		// Picks the profile with id "4"; if none matches, card stays null and building the
		// username throws.
		for (Profile profile : data.getValidProfiles()) {
			if (profile.getId().equals("4")) {
				card = profile;
			}
		}

		HContext login = request(ReqEnum.WIFI_ID_LOGIN);
		// The post target and field names come from the portal's data, not from constants in the
		// test.
		login.params.put("loginUrl", data.getSwitchUrl());
		login.params.put("usernameKey", data.getUsername());
		login.params.put("passwordKey", data.getPassword());
		// Seeded card 502 of user 1 (the password as LinkFragment decrypts it from the card list).
		login.params.put("username", card.getPrefix() + "0812000502" + card.getRealm());
		login.params.put("password", "card502pw");
		Posted.await(login, () -> WiFiIdConnect.wifiIdLogin(login));
		assertEquals(0, login.error);
		// The portal is open now: the probe is no longer redirected.
		assertFalse(WebApi.captivePortal);
		assertEquals("http://www.baidu.com", WiFiIdConnect.getRedirectUrl("http://www.baidu.com"));
	}

	/**
	 * Each request carries the "LinkFragment" tag, as the screen's own requests do.
	 */
	private static HContext request(ReqEnum what) {
		return new HContext(RuntimeEnvironment.getApplication(), what, "LinkFragment");
	}
}
