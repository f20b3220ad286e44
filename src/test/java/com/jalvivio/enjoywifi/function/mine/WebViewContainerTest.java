/*
 * Opens WebViewContainer on the points pages and drives its JavaScript bridge and its WebView
 * clients. It checks the URLs the container loads, the screens its bridge calls start, and the
 * dialogs and toasts it shows for account errors. open() builds the activity with a notify_url
 * extra, sets it as GloableParams.mAcitvity and idles the main looper. The Mine helpers then read
 * the WebView, call bridge methods and take the next started intent. Facebook login and share
 * results are fed back through receiveResult, using the Facebook SDK's own classes. setUp resets
 * PromptManager's static dialog_hide to null before each test.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginManager;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class WebViewContainerTest {

	/**
	 * The addresses passed in as notify_url. They are plain http, while the loaded pages use
	 * https.
	 */
	static final String EARN = "http://wifipage.example/site/earn_poins";
	static final String MALL = "http://wifipage.example/index.php/pointmall/index";
	/** The pages as loaded, with the user's parameters: over https. */
	static final String EARN_PAGE = "https://wifipage.example/site/earn_poins";
	static final String MALL_PAGE = "https://wifipage.example/index.php/pointmall/index";

	/**
	 * The device IMEI returned by Mine.setUp, which the pages get as their imei parameter.
	 */
	private String imei;

	@Before
	public void setUp() {
		imei = Mine.setUp();
		// PromptManager's static dialog field is cleared so each test starts with none.
		ReflectionHelpers.setStaticField(PromptManager.class, "dialog_hide", null);
	}

	@Test
	public void earnPointsAndPointsMallPagesGetTheUsersParameters() {
		WebViewContainer earn = open(EARN);
		// Logged out, the earn page gets id=-1 and the device's imei. The mall page gets no
		// user_id or token.
		assertEquals(EARN_PAGE + "?language=en_US&id=-1&imei=" + imei + "&v=308", Mine.lastUrl(Mine.web(earn)));
		assertEquals("Earn Points", title(earn));
		WebViewContainer mall = open(MALL);
		assertEquals(MALL_PAGE + "?language=en_US&imei=" + imei + "&v=308", Mine.lastUrl(Mine.web(mall)));

		Mine.login("6281234567890", "123456");
		String token = GloableParams.userInfo.access_token;
		mall = open(MALL);
		// Logged in, the mall page adds user_id and the current access_token.
		assertEquals(MALL_PAGE + "?language=en_US&user_id=1&imei=" + imei + "&access_token=" + token + "&v=308", Mine.lastUrl(Mine.web(mall)));
		assertEquals("Points Mall", title(mall));
		earn = open(EARN);
		WebView web = Mine.web(earn);
		// Logged in, the earn page is the other way round: the user's id, with imei=-1.
		String url = EARN_PAGE + "?language=en_US&id=1&imei=-1&v=308";
		assertEquals(url, Mine.lastUrl(web));
		// Once loaded, the page is given the user's points.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// onPageFinished on the earn page calls the page's integral() function with the score.
		assertEquals("javascript:integral('" + GloableParams.userInfo.getScore() + "')", Mine.lastUrl(web));
		// Other pages are loaded as they are.
		assertEquals("http://wifipage.example/site/other", Mine.lastUrl(Mine.web(open("http://wifipage.example/site/other"))));
	}

	@Test
	public void bridgeCallsOpenTheirScreens() {
		WebViewContainer page = open(MALL);
		WebView web = Mine.web(page);
		expect(page, web, FacebookLoginActivity.class, "goToLogin");
		expect(page, web, EarnPointContainer.class, "goToEarnPoins");
		expect(page, web, MysharedWifiActivity.class, "chooseIntent", 1);
		// Logged out, choices 3 to 6 all start the Facebook login, choice 7 opens the login screen
		// with to_register=1, and choice 2 shows the share dialog instead of starting a screen.
		for (int loginFirst : new int[]{3, 4, 5, 6}) {
			expect(page, web, FacebookLoginActivity.class, "chooseIntent", loginFirst);
		}
		assertEquals(1, expect(page, web, LoginActivity.class, "chooseIntent", 7).getIntExtra("to_register", 0));
		expect(page, web, BridetiaAppWall.class, "chooseIntent", 8);
		assertEquals("http://portal.example/site/guidance",
				expect(page, web, EarnPointContainer.class, "chooseIntent", 11).getStringExtra("notify_url"));
		Mine.js(web, "chooseIntent", 2);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_facebook));

		// Logged in, with no phone number bound yet.
		Mine.facebookLogin();
		// Logged in through Facebook, with no phone bound, both bindPhone and choice 5 open the
		// login screen with to_bind_phone=2.
		assertEquals(2, expect(page, web, LoginActivity.class, "bindPhone").getIntExtra("to_bind_phone", 0));
		assertEquals(2, expect(page, web, LoginActivity.class, "chooseIntent", 5).getIntExtra("to_bind_phone", 0));
		// The first_photo flag is true only on the first call, so the repeat gets false. Choice 4
		// sets first_edit_info.
		assertTrue(expect(page, web, UserInfoEdit.class, "chooseIntent", 3).getBooleanExtra("first_photo", false));
		assertFalse(expect(page, web, UserInfoEdit.class, "chooseIntent", 3).getBooleanExtra("first_photo", true));
		assertTrue(expect(page, web, UserInfoEdit.class, "chooseIntent", 4).getBooleanExtra("first_edit_info", false));
		// While logged in, goToLogin starts nothing.
		Mine.js(web, "goToLogin");
		assertNull(Mine.next(page));

		Mine.js(web, "chooseIntent", 12);
		assertTrue(page.isFinishing());
	}

	@Test
	public void refreshCardListAndReload() {
		Mine.login("6281234567890", "123456");
		WebViewContainer page = open(MALL);
		WebView web = Mine.web(page);
		CardInfoDaoImpl cards = new CardInfoDaoImpl();
		// The stored cards are cleared first, so the three found afterwards must come from
		// refreshCardList.
		cards.deleteAll();
		Mine.js(web, "refreshCardList");
		Mine.idleUntil("cards kept", () -> cards.findAllCard() != null && cards.findAllCard().size() == 3);

		web.loadUrl("http://wifipage.example/elsewhere");
		// After the WebView has moved to another address, refreshWeb loads the mall page again
		// with its parameters.
		Mine.js(web, "refreshWeb");
		assertTrue(Mine.lastUrl(web).startsWith(MALL_PAGE + "?"));
	}

	@Test
	public void shareToFacebookThenThePageIsTold() {
		// A normal permission of the manifest, granted at install.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		WebViewContainer page = open(MALL);
		WebView web = Mine.web(page);
		// The bridge arguments are the title, the description, the image URL and the link.
		Mine.js(web, "shareToFacebook", "Free Wi-Fi", "Free Wi-Fi cards for points", "http://wifipage.example/img/share.png", MALL);
		ShadowActivity.IntentForResult dialog = shadowOf(page).getNextStartedActivityForResult();
		assertNotNull(dialog);

		// The Facebook dialog answers: posted.
		Bundle posted = new Bundle();
		posted.putString("postId", "10_20");
		// The Facebook dialog's answer is built with NativeProtocol, carrying a postId as if the
		// post was made.
		shadowOf(page).receiveResult(dialog.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:shareFacebook()", Mine.lastUrl(web));
		assertEquals("Share success", toast());
	}

	@Test
	public void facebookBindThroughThirdBind() {
		// A user registered on this device's IMEI and logged in.
		Mine.login(Mine.registerOn(imei), "123456");
		WebViewContainer page = open(EARN);
		WebView web = Mine.web(page);
		String uid = "fb-" + imei;
		facebookAnswers(page, web, uid);
		Mine.idleUntil("bound", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_points_num) != null);
		// The bind awards 50 points and keeps the Facebook user id in SharedPreferences. The earn
		// page is reloaded afterwards.
		assertEquals("Points  50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_points_num)).getText().toString());
		assertEquals(uid, SpUtil.getSp().getString("third_user_id", ""));
		assertTrue(Mine.lastUrl(web).startsWith(EARN_PAGE + "?"));

		// A second account cannot be bound.
		facebookAnswers(page, web, uid + "-2");
		Mine.idleUntil("refused", () -> "This account is already bound".equals(toast()));
	}

	@Test
	public void tokenExpiredAndLoggedInElsewhereDialogs() {
		String phone = Mine.registerOn(imei);
		Mine.login(phone, "123456");
		WebViewContainer page = open(MALL);
		// Code 30009 shows the "Account notice" dialog. Its bt_sure button opens the login screen,
		// logs out, closes the page and deletes the kept login.
		Mine.js(Mine.web(page), "chooseIntent", 30009);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Account notice", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.bt_sure).performClick();
		assertEquals(LoginActivity.class.getName(), Mine.next(page).getComponent().getClassName());
		assertFalse(GloableParams.isLogin);
		assertTrue(page.isFinishing());
		assertFalse("the kept login is gone", kept().exists());

		// Or the dialog's log-out button: logged out, and the page closes.
		Mine.login(phone, "123456");
		page = open(MALL);
		Mine.js(Mine.web(page), "chooseIntent", 30009);
		dialog = ShadowDialog.getLatestDialog();
		// The bt_cancle button gives the same logout without opening the login screen.
		dialog.findViewById(R.id.bt_cancle).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(GloableParams.isLogin);
		assertFalse(kept().exists());
		assertTrue(page.isFinishing());

		// Token expired: the kept credentials log in again by themselves.
		Mine.login(phone, "123456");
		page = open(MALL);
		// Code 30008 shows the expired toast. Its bt_sure button closes the page, and the kept
		// credentials log in again.
		Mine.js(Mine.web(page), "chooseIntent", 30008);
		assertEquals("Your login has expired, please log in again", toast());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(page.isFinishing());
		Mine.idleUntil("logged in again", () -> GloableParams.isLogin);
	}

	/** The bridge is for the points pages' own site: a link to another site opens in the browser. */
	@Test
	public void linksToOtherSitesOpenInTheBrowser() {
		WebViewContainer page = open(MALL);
		WebView web = Mine.web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Only https links on the points site stay in the WebView. The http form of the same
		// address counts as another site and goes to an ACTION_VIEW intent.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://wifipage.example/index.php/pointmall/gift?id=3"));
		assertNull(Mine.next(page));

		for (String elsewhere : new String[]{"https://ads.example/offer", "http://wifipage.example/index.php/pointmall/gift?id=3"}) {
			assertTrue(elsewhere, client.shouldOverrideUrlLoading(web, elsewhere));
			Intent browser = Mine.next(page);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(elsewhere, browser.getDataString());
		}
	}

	@Test
	public void backLinkGoesBackAndAFailedLoadShowsRetry() {
		WebViewContainer page = open(MALL);
		WebView web = Mine.web(page);
		shadowOf(web).setCanGoBack(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back"));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// A load error hides the WebView and shows the retry panel.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", MALL);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		page.findViewById(R.id.iv_refresh_discover).performClick();
		// The looper is run three seconds ahead for the retry. The reload calls
		// loadDataWithBaseURL and then loads the mall page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());
		assertTrue(Mine.lastUrl(web).startsWith(MALL_PAGE + "?"));
		// Any progress report swaps the retry panel back for the WebView.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
		assertEquals(View.GONE, page.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		shadowOf(web).setCanGoBack(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "backapp://back");
		assertTrue(page.isFinishing());
	}

	/** Where the app keeps the login for autoLogin. */
	private static File kept() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "info.properties");
	}

	static WebViewContainer open(String url) {
		// The page to load goes in the notify_url extra.
		Intent intent = new Intent().putExtra("notify_url", url);
		WebViewContainer page = Robolectric.buildActivity(WebViewContainer.class, intent).setup().get();
		// Registered as GloableParams.mAcitvity before the looper is idled.
		GloableParams.mAcitvity = page;
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString();
	}

	/** The bridge call opens a screen of that type; its intent. */
	private static Intent expect(Activity page, WebView web, Class<?> screen, String method, Object... args) {
		// Fails if the call started nothing or started another screen. Otherwise returns the
		// started intent for checks on its extras.
		Mine.js(web, method, args);
		Intent intent = Mine.next(page);
		assertNotNull(method + " opened nothing", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String toast() {
		// Returns null when no toast has been shown. Otherwise reads the toast's toast_tv text.
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	/** chooseIntent(6) starts the Facebook login; Facebook answers with a token for uid. */
	private static void facebookAnswers(WebViewContainer page, WebView web, String uid) {
		Mine.js(web, "chooseIntent", 6);
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertNotNull(login);
		// Takes the login manager's pending request by reflection and builds a token result for
		// it. Passing that back as the login result makes the container act as if Facebook logged
		// in uid.
		Object request = ReflectionHelpers.callInstanceMethod(LoginManager.getInstance(), "getPendingLoginRequest");
		AccessToken token = new AccessToken("token-" + uid, FacebookSdk.getApplicationId(), uid,
				Arrays.asList("public_profile", "user_friends"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
		Object result = ReflectionHelpers.callStaticMethod(page.getClassLoader(), "com.facebook.login.LoginClient$Result", "createTokenResult",
				ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
		Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result);
		shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
