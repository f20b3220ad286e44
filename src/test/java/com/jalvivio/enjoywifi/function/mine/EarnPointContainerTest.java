package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.find.SecondaryWebAcitvity;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class EarnPointContainerTest {

	/**
	 * The address as the bridge hands it on to the second page: unchanged, over http.
	 */
	private static final String GUIDANCE = "http://portal.example/site/guidance";
	/** The page as loaded, with the user's parameters: over https. */
	private static final String GUIDANCE_PAGE = "https://portal.example/site/guidance";

	private String imei;

	@Before
	public void setUp() {
		// `Mine.setUp` returns the IMEI the app reports; the URL assertions below expect it.
		imei = Mine.setUp();
	}

	@Test
	public void guidanceWithTheUsersParametersAndItsBridgeOpensTheSecondPage() {
		// Registers a new account on this device, then logs in with it, so the user_id and
		// access_token in the URL are fresh.
		Mine.login(Mine.registerOn(imei), "123456");
		EarnPointContainer guidance = fromPointsMall();
		WebView web = Mine.web(guidance);
		// Parameter order when logged in: language, user_id, v, imei, access_token. Logged out,
		// only language, imei and v remain (see the last test).
		assertEquals(GUIDANCE_PAGE + "?language=en_US&user_id=" + GloableParams.userInfo.getId() + "&v=308&imei=" + imei
				+ "&access_token=" + GloableParams.userInfo.access_token, Mine.lastUrl(web));

		Mine.js(web, "goToEarnPoins");
		Intent second = Mine.next(guidance);
		assertEquals(SecondaryWebAcitvity.class.getName(), second.getComponent().getClassName());
		SecondaryWebAcitvity page = Robolectric.buildActivity(SecondaryWebAcitvity.class, second).setup().get();
		WebView secondWeb = (WebView) page.findViewById(R.id.wv_secondary);
		assertEquals(GUIDANCE, Mine.lastUrl(secondWeb));
		// Returning true means the WebView does not load the link itself; the second page handles
		// it by finishing.
		assertTrue(shadowOf(secondWeb).getWebViewClient().shouldOverrideUrlLoading(secondWeb, "backapp://back"));
		assertTrue(page.isFinishing());

		// Back link on the guidance page: back through its pages, then closed; the WebView does not
		// load the link itself.
		shadowOf(web).setCanGoBack(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back"));
		// While the history allows it, the link goes back one page instead of closing the screen.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back"));
		assertTrue(guidance.isFinishing());
	}

	/** Opened on the earn-points page, the page is given the user's points once loaded. */
	@Test
	public void earnPointsPageGetsTheUsersPointsAndTheScreenLetsGoOfTheBus() {
		Mine.login("6281234567890", "123456");
		Intent intent = new Intent().putExtra("notify_url", "http://portal.example/site/earn_poins");
		ActivityController<EarnPointContainer> controller = Robolectric.buildActivity(EarnPointContainer.class, intent).setup();
		WebView web = Mine.web(controller.get());
		// Robolectric's WebView loads no page, so the test calls onPageFinished itself to trigger
		// the injection.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://portal.example/site/earn_poins");
		assertEquals("javascript:integral('" + GloableParams.userInfo.getScore() + "')", Mine.lastUrl(web));
		// A positive score shows that the injected value comes from the logged-in user, not from a
		// default of zero.
		assertTrue(GloableParams.userInfo.getScore() > 0);

		// After the full teardown the screen must be unregistered from Controller.eventBus, or
		// later events would still reach it.
		controller.pause().stop().destroy();
		assertFalse(Controller.eventBus.isRegistered(controller.get()));
	}

	@Test
	public void loggedOutTheGuidanceGetsTheDeviceOnly() {
		EarnPointContainer guidance = fromPointsMall();
		assertEquals(GUIDANCE_PAGE + "?language=en_US&imei=" + imei + "&v=308", Mine.lastUrl(Mine.web(guidance)));
	}

	/** "How to earn points" on the points mall page. */
	private static EarnPointContainer fromPointsMall() {
		// Opens the points mall page as WebViewContainerTest does, then takes the intent its
		// bridge call started.
		WebViewContainer mall = WebViewContainerTest.open(WebViewContainerTest.MALL);
		Mine.js(Mine.web(mall), "goToEarnPoins");
		Intent intent = Mine.next(mall);
		assertEquals(EarnPointContainer.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EarnPointContainer.class, intent).setup().get();
	}
}
