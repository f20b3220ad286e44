package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.find.SecondaryWebAcitvity;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EarnPointContainerTest {

	private static final String GUIDANCE = "http://portal.example/site/guidance";

	private String imei;

	@Before
	public void setUp() {
		imei = Mine.setUp();
	}

	@Test
	public void guidanceWithTheUsersParametersAndItsBridgeOpensTheSecondPage() {
		Mine.login(Mine.registerOn(imei), "123456");
		EarnPointContainer guidance = fromPointsMall();
		WebView web = Mine.web(guidance);
		assertEquals(GUIDANCE + "?language=en_US&user_id=" + GloableParams.userInfo.getId() + "&v=308&imei=" + imei
				+ "&access_token=" + GloableParams.userInfo.access_token, Mine.lastUrl(web));

		Mine.js(web, "goToEarnPoins");
		Intent second = Mine.next(guidance);
		assertEquals(SecondaryWebAcitvity.class.getName(), second.getComponent().getClassName());
		SecondaryWebAcitvity page = Robolectric.buildActivity(SecondaryWebAcitvity.class, second).setup().get();
		WebView secondWeb = (WebView) page.findViewById(R.id.wv_secondary);
		assertEquals(GUIDANCE, Mine.lastUrl(secondWeb));
		assertTrue(shadowOf(secondWeb).getWebViewClient().shouldOverrideUrlLoading(secondWeb, "backapp://back"));
		assertTrue(page.isFinishing());

		// Back link on the guidance page: back through its pages, then closed.
		shadowOf(web).setCanGoBack(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back");
		assertTrue(guidance.isFinishing());
	}

	@Test
	public void loggedOutTheGuidanceGetsTheDeviceOnly() {
		EarnPointContainer guidance = fromPointsMall();
		assertEquals(GUIDANCE + "?language=en_US&imei=" + imei + "&v=308", Mine.lastUrl(Mine.web(guidance)));
	}

	/** "How to earn points" on the points mall page. */
	private static EarnPointContainer fromPointsMall() {
		WebViewContainer mall = WebViewContainerTest.open(WebViewContainerTest.MALL);
		Mine.js(Mine.web(mall), "goToEarnPoins");
		Intent intent = Mine.next(mall);
		assertEquals(EarnPointContainer.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EarnPointContainer.class, intent).setup().get();
	}
}
