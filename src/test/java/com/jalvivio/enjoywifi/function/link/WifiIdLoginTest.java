package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;
import stubserver.UserApi;
import stubserver.WebApi;

@RunWith(AppTestRunner.class)
public class WifiIdLoginTest {

	/** The seeded user's first card: 2 hours of wifi.id. */
	private static final String ACCOUNT = "0812000501";

	private Map<String, Object> card;
	private Map<String, Object> cardAsFound;

	@Before
	public void setUp() {
		Device.setUp();
		resetAppState();
		// The server keeps its cards for the whole run: start from a fresh card, restore it after.
		card = serverCard(ACCOUNT);
		cardAsFound = new HashMap<>(card);
		card.put("status", 18);
		card.put("useDate", 0);
		card.put("endTime", 0);
		card.put("surplusSecond", 0);
	}

	/** The server's record of the card (its classes are not the sandbox's fastjson: read as a Map). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> serverCard(String account) {
		try {
			return (Map<String, Object>) UserApi.class.getMethod("findCardByAccount", String.class).invoke(null, account);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private int serverStatus() {
		return ((Number) card.get("status")).intValue();
	}

	@After
	public void tearDown() {
		WebApi.captivePortal = false;
		card.putAll(cardAsFound);
	}

	/** The seeded user logs in; the main screen opens and fetches the user's cards, as on return from the points mall. */
	private MainActivity logInAndFetchCards() {
		UserInfoManager.UserInfo user = new UserInfoManager.UserInfo();
		user.phone_number = "6281234567890";
		user.password = "123456";
		UserInfoManager.userLogin(new HContext(app(), ReqEnum.LOGIN, "WifiIdLoginTest"), user);
		idleUntil(() -> GloableParams.isLogin);
		MainActivity main = openMain().get();
		main.onActivityResult(10, Activity.RESULT_OK, null);
		idleUntil(() -> "Update wifi card success!Try connect again".equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	/** Taps @wifi.id, accepts the first-time tip and the phone joins it behind the portal. */
	private static void connectWifiId(MainActivity main) {
		tapNetwork(main, "@wifi.id");
		dialog().findViewById(R.id.btn_connect_confirm).performClick();
		WebApi.captivePortal = true;
		connects("@wifi.id", "00:11:22:33:44:04", -70);
	}

	private static WiFiCardInfo localCard() {
		for (WiFiCardInfo c : new CardInfoDaoImpl().findAllCard()) {
			if (c.getAccount().equals(ACCOUNT)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void freeCardLogsInThroughThePortalAndTheHeaderCountsDown() {
		// A card of more than a day: its remaining time is counted in hours, past 24.
		card.put("duration", 25);
		MainActivity main = logInAndFetchCards();
		connectWifiId(main);
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connect successfully."));
		assertTrue(ShadowToast.getTextOfLatestToast(),
				ShadowToast.getTextOfLatestToast().matches("Connect successfully\\.Total remaining: 2[45]:\\d\\d:\\d\\d"));
		// The portal was found through the probe's redirect and opened with the card.
		assertTrue(StubServer.LOG.stream().anyMatch(l -> l.startsWith("GET welcome9.wifi.id/cm2/")));
		assertTrue(StubServer.LOG.stream().anyMatch(l -> l.startsWith("POST welcome9.wifi.id/wifiid/check_login")
				&& l.contains("username=card." + ACCOUNT + "@wifi.id") && l.contains("password=card501pw")));
		assertFalse(WebApi.captivePortal);

		// The card is in use, on the server and in the cards fetched again.
		idleUntil(() -> serverStatus() == 15 && localCard().getStatus() == 15);
		assertTrue(((Number) card.get("useDate")).longValue() > 0);
		TextView left = main.findViewById(R.id.tv_head_time_remaining);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(left.getText().toString(), left.getText().toString().matches("2[45]:\\d\\d:\\d\\d"));
	}

	@Test
	public void cardUsedUpMeanwhileShowsTheCardError() {
		card.put("status", 15);
		card.put("useDate", System.currentTimeMillis() - 3600 * 1000);
		MainActivity main = logInAndFetchCards();
		// Used up since the app fetched it (on another phone).
		card.put("status", 20);
		connectWifiId(main);
		idleUntil(() -> "This card is used up,try to connect with a new card".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, localCard().getStatus());
		// A second later the app gives up: the failure tip, and @wifi.id is left.
		idleUntil(() -> dialog().findViewById(R.id.tv_content) != null && main.getString(R.string.connect_wifi_id_error)
				.equals(((TextView) dialog().findViewById(R.id.tv_content)).getText().toString()));
		assertFalse(shadowOf(wifi()).isNetworkEnabled(savedNetwork("@wifi.id")));
	}

	@Test
	public void withoutACardTheExchangeTipOpensThePointsMall() {
		MainActivity main = openMain().get();
		tapNetwork(main, "@wifi.id");
		dialog().findViewById(R.id.bt_exchange_confirm).performClick();
		Intent mall = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebViewContainer.class.getName(), mall.getComponent().getClassName());
		assertEquals("http://pointmall.example/index.php/pointmall/index", mall.getStringExtra("notify_url"));
		assertNull(WifiInfoMgr.connectWifi);
	}
}
