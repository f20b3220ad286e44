/*
 * Checks the main screen's drawer for a logged-in user, a logged-out user, and its red dots for
 * new messages and a new version. The logged-in test adds points on the server through UserApi; it
 * stores the user and the amount so tearDown can take them back, keeping the seeded user's score
 * for other tests. Rows are clicked through clickOpens, and the started intent's component names
 * the screen. tearDown also fails on any event handler exception.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.MineScreens.busErrors;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.clickOpens;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.idleUntil;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.openDrawer;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.shownDialogWith;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import stubserver.UserApi;

/** The "mine" drawer of the main screen (SettingFragment's views in LinkFragment's drawer_layout). */
@RunWith(AppTestRunner.class)
public class SettingFragmentTest {

	/**
	 * Set only by the logged-in test; earned stays 0 in the others, so tearDown leaves the score
	 * alone.
	 */
	private long userId;
	private int earned;

	@Before
	public void setUp() {
		MineScreens.setUp();
	}

	@After
	public void tearDown() {
		if (earned != 0) {
			UserApi.addScore(userId, -earned);
		}
		assertTrue("handler failures: " + busErrors, busErrors.isEmpty());
	}

	@Test
	public void loggedInDrawerShowsTheUserAndOpensEachRow() {
		MainActivity main = MineScreens.startMain();
		MineScreens.logIn(main);
		userId = Long.parseLong(GloableParams.userInfo.getId());
		// Points earned meanwhile on the server: the drawer asks for the score (GET_USER_INFO).
		earned = 7;
		// addScore returns the new total, from which the expected drawer label is built.
		int score = UserApi.addScore(userId, earned);
		// The seeded users have no avatar: the session gets one the server serves.
		GloableParams.userInfo.setAvatar("http://api.example/img/avatar_" + userId + ".png");

		openDrawer(main);
		// Three spaces separate the label from the score formatted by getScoreString.
		idleUntil("the score and the avatar arrive",
				() -> text(main.getWindow().getDecorView(), R.id.tv_point).equals("Points   " + SettingFragment.getScoreString(score))
						&& GloableParams.userHead != null);
		View drawer = main.findViewById(R.id.ll_setting_frag);
		assertEquals(View.GONE, drawer.findViewById(R.id.bt_login).getVisibility());
		ImageView head = (ImageView) drawer.findViewById(R.id.mycenter_tv_header);
		// A width of 64 shows the header holds the downloaded image, not a default one.
		assertEquals(64, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		assertEquals("English", text(drawer, R.id.tv_check_language));
		// Version name for the manifest's version code 308.
		assertEquals("3.0.8", text(drawer, R.id.tv_version));

		// The server's current activity (GET_ACTIVITIES) opens its page with the user's parameters.
		View activityRow = drawer.findViewById(R.id.rl_current_activity);
		// The answer to the request sent before the login may come first: wait for the logged-in one.
		SettingFragment drawerViews = main.link.settFrag;
		// Concatenating with "" turns a null notify_url into "null", so contains cannot throw
		// while the answer is pending.
		idleUntil("the activity row shows for the user", () -> activityRow.getVisibility() == View.VISIBLE
				&& ("" + ReflectionHelpers.<String>getField(drawerViews, "notify_url")).contains("&user_id="));
		String url = clickOpens(activityRow).getStringExtra("notify_url");
		// The page gets the language, the user's id, the device identifier, the access token and
		// v=308.
		assertEquals("http://wifipage.example/site/earn_poins?language=en_US&user_id=" + userId + "&imei=" + GloableParams.imei
				+ "&access_token=" + GloableParams.userInfo.access_token + "&v=308", url);

		assertOpens(UserInfoEdit.class, drawer, R.id.mycenter_tv_header);
		assertOpens(MessageActivity.class, drawer, R.id.btn_message);
		assertOpens(FreeWiFiCardActivity.class, drawer, R.id.rl_free_wifi_card);
		// Earn points: the page gets the user's parameters and, once loaded, the user's points.
		Intent earn = assertOpens(WebViewContainer.class, drawer, R.id.rl_mine_earn_points);
		// WebViewContainerTest.open starts the container on the row's address; Mine.web gets its
		// WebView.
		WebView page = Mine.web(WebViewContainerTest.open(earn.getStringExtra("notify_url")));
		String earnUrl = WebViewContainerTest.EARN_PAGE + "?language=en_US&id=" + userId + "&imei=-1&v=308";
		assertEquals(earnUrl, Mine.lastUrl(page));
		// No page really loads, so the client's page-finished step is run by hand; it then loads
		// the user's score through javascript.
		shadowOf(page).getWebViewClient().onPageFinished(page, earnUrl);
		assertEquals("javascript:integral('" + GloableParams.userInfo.getScore() + "')", Mine.lastUrl(page));
		assertOpens(MysharedWifiActivity.class, drawer, R.id.rl_mine_myshared_wifi);
		Intent language = assertOpens(UserInfoEidtActivity.class, drawer, R.id.rl_check_language);
		assertEquals(6, language.getIntExtra("current_view", 0));
		assertOpens(EnjoySettings.class, drawer, R.id.rl_mine_settings);
		assertOpens(AboutActivity.class, drawer, R.id.rl_mine_about_wifi);
		drawer.findViewById(R.id.rl_mine_share_friends).performClick();
		// Sharing shows a chooser dialog instead of starting a screen, so it is found by its
		// Facebook share view.
		assertNotNull("share chooser", shownDialogWith(R.id.ll_share_facebook));
	}

	@Test
	public void loggedOutHeaderOpensTheLogin() {
		MainActivity main = MineScreens.startMain();
		openDrawer(main);
		View drawer = main.findViewById(R.id.ll_setting_frag);
		// Logged out: the login button shows, the points are hidden, and both the button and the
		// header open FacebookLoginActivity.
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.bt_login).getVisibility());
		assertEquals(View.GONE, drawer.findViewById(R.id.tv_point).getVisibility());
		assertOpens(FacebookLoginActivity.class, drawer, R.id.bt_login);
		assertOpens(FacebookLoginActivity.class, drawer, R.id.mycenter_tv_header);
	}

	@Test
	public void redDotsShowANewMessageAndANewVersion() {
		// Every message seen and read, as the messages screen leaves it.
		SpUtil.putString("sinceId", "999999999");
		SpUtil.putBoolean("isShowed", false);
		// 306 is below 308, the latest on the server, so the version check finds an update.
		MineScreens.installedVersion(306);
		MainActivity main = MineScreens.startMain();
		openDrawer(main);
		View drawer = main.findViewById(R.id.ll_setting_frag);
		assertEquals(View.GONE, drawer.findViewById(R.id.iv_message_red_point).getVisibility());
		// The drawer's own check finds 3.0.8.
		idleUntil("the new version is flagged", () -> drawer.findViewById(R.id.tv_new_version).getVisibility() == View.VISIBLE);

		// Messages newer than the last one seen: the main screen's poll (every 5 s) flags them.
		SpUtil.putString("sinceId", "1");
		idleUntil("the poll finds new messages", () -> SpUtil.getSp().getBoolean("isShowed", false));
		// Closing and reopening resumes SettingFragment, which shows the dots again from the
		// stored flags.
		reopenDrawer(main);
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.iv_message_red_point).getVisibility());
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.iv_check_version_tip).getVisibility());
	}

	private static void reopenDrawer(MainActivity main) {
		MineScreens.closeDrawer();
		openDrawer(main);
	}

	private static Intent assertOpens(Class<?> screen, View drawer, int row) {
		Intent intent = clickOpens(drawer.findViewById(row));
		// The row's resource name in the message tells which row opened nothing.
		assertNotNull("row " + drawer.getResources().getResourceEntryName(row) + " opens nothing", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
