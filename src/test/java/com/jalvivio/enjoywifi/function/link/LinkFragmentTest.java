package com.jalvivio.enjoywifi.function.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.map.GoogleMapActivity;
import com.jalvivio.enjoywifi.function.mine.FeedbackActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.view.widget.DisclaimersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.WifiApi;

/**
 * The main Wi-Fi screen (MainActivity's LinkFragment) against the server replacement, with the
 * device played through Robolectric's shadows. A tall screen keeps every list row on it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LinkFragmentTest {

	private Application app;
	private WifiManager wifi;
	private ActivityController<MainActivity> main;
	private MainActivity activity;
	private int logMark;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Static state of earlier tests in this JVM.
		WifiInfoMgr.connectWifi = null;
		LinkFragment.isConnecting = false;
		LinkFragment.isShare = false;
		LinkFragment.upload_num = 0;
		LinkFragment.is_show_banner = true;
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		ReflectionHelpers.setStaticField(PromptManager.class, "dialog_hide", null);
		logMark = StubServer.LOG.size();
	}

	@After
	public void tearDown() {
		// The fragment leaves the event bus only when destroyed; later tests start their own.
		if (LinkFragment.getmInstance() != null && Controller.eventBus.isRegistered(LinkFragment.getmInstance())) {
			Controller.eventBus.unregister(LinkFragment.getmInstance());
		}
		WifiInfoMgr.connectWifi = null;
		LinkFragment.isConnecting = false;
		LinkFragment.isShare = false;
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
	}

	@Test
	public void nearbyListMergesSharedPasswordsIntoSortedSectionsAndUploadsTheScan() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-6.2001);
		here.setLongitude(106.8167);
		here.setTime(System.currentTimeMillis());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		startMain();

		// Shared passwords make CafeShared (WPA) and LibraryWEP free; the open ones follow; HomeNet
		// stays locked. Within a section the stronger signal comes first.
		assertEquals(Arrays.asList("Free Wi-Fi (4)", "CafeShared", "LibraryWEP", "FreeAirport", "@wifi.id",
				"Wi-Fi with password", "HomeNet"), rows());
		// The closed refresh row above them takes no room.
		assertEquals(0, LinkFragment.mListView.getChildAt(1).getTop());
		assertEquals("cafe1234", entry("CafeShared").password);
		assertEquals(0, entry("CafeShared").type);
		assertEquals(1, entry("LibraryWEP").type);
		// @wifi.id is a web-login hotspot on the server.
		assertEquals(9, entry("@wifi.id").type);
		// A row's entry is the network the row shows; the section rows have none.
		for (int p = 0; p < LinkFragment.mAdapter.getCount(); p++) {
			TextView name = (TextView) LinkFragment.mAdapter.getView(p, null, LinkFragment.mListView).findViewById(R.id.list_item_wifi_name);
			Object item = LinkFragment.mAdapter.getItem(p);
			assertEquals(name == null ? null : name.getText().toString(), item == null ? null : ((WifiInfoMgr.EnjoyWifiInfo) item).ssid);
		}
		// The scan goes up with the device's position.
		waitFor(() -> logged("/v1/wifi/upload") != null);
		String upload = logged("/v1/wifi/upload");
		assertTrue(upload, upload.contains("\"bssid\":\"00:11:22:33:44:11\"") && upload.contains("\"latitude\":-6.2001"));
	}

	@Test
	public void connectingToAnOpenNetworkShowsConnectingThenConnected() {
		startMain();

		clickRow("FreeAirport");
		assertEquals(app.getString(R.string.wifi_state_connecting), header());
		// An open configuration for it is saved and enabled.
		WifiConfiguration config = savedConfig("FreeAirport");
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		deviceConnects("FreeAirport", "00:11:22:33:44:10");
		waitFor(() -> app.getString(R.string.connected_did_not_test).equals(header()));
		assertEquals("FreeAirport", ((TextView) activity.findViewById(R.id.tv_connect_wifi_name)).getText().toString());
		waitFor(() -> logged("/v1/wifi/detail") != null);
		// The first connection that reaches the internet is the one counted as the install's.
		waitFor(() -> SpUtil.getSp().getBoolean("first_success", false));
	}

	/** Two access points of one network with the same signal: one row, not none. */
	@Test
	public void oneRowForTwoAccessPointsOfANetwork() {
		nearbyAlso(ShadowScanResult.newInstance("TwinCafe", "00:11:22:33:72:11", "[ESS]", -60, 2437),
				ShadowScanResult.newInstance("TwinCafe", "00:11:22:33:72:12", "[ESS]", -60, 2412));
		startMain();
		assertEquals(1, Collections.frequency(rows(), "TwinCafe"));
	}

	/** The keyboard's done key in the password dialog connects as its button does, keeping the server's networks. */
	@Test
	public void thePasswordDialogsDoneKeyConnects() {
		startMain();
		clickRow("HomeNet");
		EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_input_password);
		password.setText("home-pass-1");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("\"home-pass-1\"", savedConfig("HomeNet").preSharedKey);
		List<?> fromServer = ReflectionHelpers.getStaticField(LinkFragment.class, "serverList");
		assertFalse(fromServer.isEmpty());
	}

	@Test
	public void connectingToASharedNetworkUsesTheServerPasswordAndCountsTheJoin() {
		startMain();

		clickRow("CafeShared");
		assertEquals(app.getString(R.string.wifi_state_connecting), header());
		assertEquals("\"cafe1234\"", savedConfig("CafeShared").preSharedKey);

		deviceConnects("CafeShared", "00:11:22:33:44:01");
		waitFor(() -> app.getString(R.string.connected_did_not_test).equals(header()));
		waitFor(() -> logged("/v1/wifi/join") != null && logged("/v1/wifi/detail") != null);
		assertTrue(logged("/v1/wifi/join").contains("bssid=00:11:22:33:44:01"));
		// The server counted the connection (seeded with 12), and its details reached the app.
		waitFor(() -> connections("00:11:22:33:44:01", "356938035643801") > 12);
		waitFor(() -> WifiInfoMgr.connectWifi.speed == 850);
	}

	@Test
	public void pullingTheListDownRescansAndAsksTheServerAgain() {
		startMain();
		nearbyAlso(ShadowScanResult.newInstance("LateComer", "00:11:22:33:72:09", "[ESS]", -40, 2437));
		int mark = StubServer.LOG.size();

		pullDown(LinkFragment.mListView);

		waitFor(() -> rows().contains("LateComer"));
		assertEquals(Arrays.asList("Free Wi-Fi (5)", "CafeShared", "LibraryWEP", "LateComer", "FreeAirport", "@wifi.id",
				"Wi-Fi with password", "HomeNet"), rows());
		// Rows moved down one: only @wifi.id's row has the connect button, also where the list
		// reused the row @wifi.id had before.
		for (int i = 0; i < LinkFragment.mListView.getChildCount(); i++) {
			View row = LinkFragment.mListView.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.list_item_wifi_name);
			if (name != null) {
				assertEquals(name.getText().toString(), name.getText().toString().equals("@wifi.id"),
						row.findViewById(R.id.ll_right_share_wifi).getVisibility() == View.VISIBLE);
			}
		}
		// The list request of the rescan holds the new network (a startup request may still end after the mark).
		waitFor(() -> loggedSince(mark, "/v1/config/operation") != null && StubServer.LOG.stream().skip(mark)
				.anyMatch(line -> line.contains("/v1/wifi/list") && line.contains("00:11:22:33:72:09")));
	}

	@Test
	public void aNetworkSavedOnTheDeviceIsFreeAndJoinsThroughItsSavedConfiguration() {
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"HomeNet\"";
		saved.preSharedKey = "\"home-secret\"";
		int netId = wifi.addNetwork(saved);
		startMain();

		assertEquals(Arrays.asList("Free Wi-Fi (5)", "CafeShared", "LibraryWEP", "HomeNet", "FreeAirport", "@wifi.id",
				"Wi-Fi with password", app.getString(R.string.no_password_wifi)), rows());
		clickRow("HomeNet");
		// The saved configuration is enabled as it is; no other one is added.
		assertEquals(netId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals(app.getString(R.string.wifi_state_connecting), header());
	}

	@Test
	public void enteringAPasswordWithShareTickedSharesItForPointsAndTheNextUserGetsIt() {
		String bssid = "00:11:22:33:72:01";
		nearbyAlso(ShadowScanResult.newInstance("CornerCafe", bssid, "[WPA2-PSK-CCMP][ESS]", -55, 2437));
		registerNewUser("6289900072001");
		startMain();

		clickRow("CornerCafe");
		Dialog input = ShadowDialog.getLatestDialog();
		assertEquals("CornerCafe", ((TextView) input.findViewById(R.id.password_input_wifiname)).getText().toString());
		((EditText) input.findViewById(R.id.password_input_password)).setText("corner2016");
		input.findViewById(R.id.password_input_connect).performClick();
		assertEquals("\"corner2016\"", savedConfig("CornerCafe").preSharedKey);

		deviceConnects("CornerCafe", bssid);
		waitFor(() -> logged("/v1/wifi/share") != null && app.getString(R.string.share_wifi_success).equals(ShadowToast.getTextOfLatestToast()));
		Dialog points = ShadowDialog.getLatestDialog();
		assertEquals("Points  10", ((TextView) points.findViewById(R.id.tv_points_num)).getText().toString());

		// Another user, next time: the list holds it as a free network with its password.
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		deviceDisconnects();
		restartMain();
		waitFor(() -> entry("CornerCafe") != null && entry("CornerCafe").type == 0);
		assertEquals("corner2016", entry("CornerCafe").password);
	}

	@Test
	public void anEnterpriseNetworkJoinsWithUserNameAndPassword() {
		String bssid = "00:11:22:33:72:08";
		nearbyAlso(ShadowScanResult.newInstance("CorpNet", bssid, "[WPA2-EAP-CCMP][ESS]", -52, 5180));
		startMain();
		assertTrue(rows().indexOf("CorpNet") > rows().indexOf("Wi-Fi with password"));

		clickRow("CorpNet");
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.company_wifi_input_username)).setText("alice");
		((EditText) input.findViewById(R.id.company_wifi_input_password)).setText("corp-pass-1");
		input.findViewById(R.id.company_wifi_input_connect).performClick();
		WifiConfiguration config = savedConfig("CorpNet");
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
		assertEquals("alice", config.enterpriseConfig.getIdentity());
		assertEquals("corp-pass-1", config.enterpriseConfig.getPassword());

		deviceConnects("CorpNet", bssid);
		waitFor(() -> app.getString(R.string.connected_did_not_test).equals(header()));
	}

	@Test
	public void aWrongSharedPasswordIsDeletedOnTheServerAndThePasswordIsAskedFor() throws Exception {
		String bssid = "00:11:22:33:72:06";
		serverHasShared("OldRouter", bssid, "stale-pass-9");
		nearbyAlso(ShadowScanResult.newInstance("OldRouter", bssid, "[WPA2-PSK-CCMP][ESS]", -45, 2412));
		startMain();
		waitFor(() -> entry("OldRouter") != null && entry("OldRouter").type == 0);

		clickRow("OldRouter");
		assertEquals("\"stale-pass-9\"", savedConfig("OldRouter").preSharedKey);
		deviceRejectsPassword("OldRouter", bssid);

		waitFor(() -> logged("/v1/wifi/delete") != null);
		assertEquals(app.getString(R.string.pass_is_wrong), ShadowToast.getTextOfLatestToast());
		Dialog input = ShadowDialog.getLatestDialog();
		assertTrue(input.isShowing());
		assertEquals("OldRouter", ((TextView) input.findViewById(R.id.password_input_wifiname)).getText().toString());
		// Once the server dropped it, the saved configuration goes and the list locks it again.
		waitFor(() -> !hasSavedConfig("OldRouter"));
		waitFor(() -> entry("OldRouter") != null && entry("OldRouter").type == 6);
	}

	@Test
	public void theSwitchTurnsWifiOffAndTheOpenButtonOnAgain() {
		startMain();
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.enjoy_wifi_switch);
		assertTrue(toggle.isChecked());

		toggle.performClick();
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_link_off).getVisibility());
		assertEquals(View.INVISIBLE, LinkFragment.mListView.getVisibility());

		activity.findViewById(R.id.wifi_no_btn).performClick();
		// The opening animation runs 6 s, then the switch goes on and turns the radio on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(toggle.isChecked());
		assertEquals(View.VISIBLE, LinkFragment.mListView.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.wifi_link_off).getVisibility());
	}

	@Test
	public void theMenuEntriesOpenTheirScreens() {
		startMain();

		assertEquals(FeedbackActivity.class.getName(), menu(R.id.ll_menu_feedback).getComponent().getClassName());
		assertEquals(GoogleMapActivity.class.getName(), menu(R.id.ll_menu_wifi_map).getComponent().getClassName());
		Intent help = menu(R.id.ll_menu_help);
		assertEquals(DisclaimersActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("type", 0));
		assertEquals(BridetiaAppWall.class.getName(), menu(R.id.ll_point_mall).getComponent().getClassName());
		Intent rate = menu(R.id.ll_menu_rate_us);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi", rate.getDataString());

		// The screen closed, its list stops listening to the app's bus.
		LinkFragment fragment = LinkFragment.getmInstance();
		main.pause().stop().destroy();
		assertFalse(Controller.eventBus.isRegistered(fragment));
	}

	@Test
	public void theBannersFromTheServerFlipAndOpenTheirPages() {
		startMain();
		ViewPager banners = (ViewPager) activity.findViewById(R.id.find_vp);
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, banners.getVisibility());

		bannerPage(banners, "Points mall").performClick();
		Intent mall = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewContainer.class.getName(), mall.getComponent().getClassName());
		assertEquals("http://wifipage.vendor.example/index.php/pointmall/index", mall.getStringExtra("notify_url"));

		// The carousel moves on by itself 5 s after the screen opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, banners.getCurrentItem());
		bannerPage(banners, "How to earn points").performClick();
		assertEquals("http://wifipage.example/site/guidance", shadowOf(activity).getNextStartedActivity().getStringExtra("notify_url"));

		bannerPage(banners, "How to earn points").findViewById(R.id.push_close).performClick();
		assertEquals(View.GONE, banners.getVisibility());
	}

	@Test
	public void theRatePromptComesOnTheFourthLaunchAndOpensTheStorePage() {
		SpUtil.putInt("rate_us", 2);
		startMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, SpUtil.getSp().getInt("rate_us", 0));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_us) != null);

		restartMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btn_rate_us).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi", store.getDataString());
		assertFalse(prompt.isShowing());
		assertEquals(4, SpUtil.getSp().getInt("rate_us", 0));
	}

	@Test
	public void theDrawerButtonOpensTheSettingsDrawer() {
		startMain();
		int mark = StubServer.LOG.size();

		activity.findViewById(R.id.rl_mine_message_tip).performClick();

		frames();
		assertTrue(LinkFragment.id_drawerlayout.isDrawerOpen(Gravity.START));
		// Opening it checks for a new version.
		waitFor(() -> loggedSince(mark, "/v1/config/version") != null);
	}

	// ---- helpers ----

	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		activity = main.get();
		waitFor(() -> LinkFragment.mAdapter != null && entry("CafeShared") != null && entry("CafeShared").type == 0);
	}

	/** The list as shown: section header texts (with their empty-state text) and network names. */
	private List<String> rows() {
		ListView list = LinkFragment.mListView;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.list_item_wifi_name);
			TextView divide = (TextView) row.findViewById(R.id.list_item_divide_text);
			if (name != null && row.getVisibility() == View.VISIBLE) {
				rows.add(name.getText().toString());
			} else if (divide != null) {
				rows.add(divide.getText().toString());
				View empty = row.findViewById(R.id.no_free_item);
				if (empty.getVisibility() == View.VISIBLE) {
					rows.add(((TextView) row.findViewById(R.id.list_divide_item_text)).getText().toString());
				}
			}
		}
		return rows;
	}

	/** Adds networks to the device's scan results. */
	private void nearbyAlso(ScanResult... more) {
		List<ScanResult> all = new ArrayList<ScanResult>(Device.nearby());
		all.addAll(Arrays.asList(more));
		shadowOf(wifi).setScanResults(all);
	}

	/** The main screen opened again, as on the next launch. */
	private void restartMain() {
		Controller.eventBus.unregister(LinkFragment.getmInstance());
		ReflectionHelpers.setStaticField(PromptManager.class, "dialog_hide", null);
		WifiInfoMgr.connectWifi = null;
		startMain();
	}

	/**
	 * Registers (and so logs in) a new account through the app's manager with the SMS code the
	 * server sent, as the register screen does.
	 */
	private void registerNewUser(String phone) {
		HContext send = new HContext(app, ReqEnum.GET_REGISTER_CODE, "LinkFragmentTest");
		send.params.put("phone_number", phone);
		UserInfoManager.getRegisterCode(send);
		waitFor(() -> logged("sms code for " + phone + ":") != null);
		String sms = logged("sms code for " + phone + ":");
		HContext register = new HContext(app, ReqEnum.REGISTER, "LinkFragmentTest");
		register.params.put("code", sms.substring(sms.lastIndexOf(' ') + 1));
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
		info.phone_number = phone;
		info.password = "share-pass-1";
		UserInfoManager.registerUser(register, info);
		waitFor(() -> GloableParams.isLogin);
	}

	/** Another device shared ssid with password on the server earlier. */
	private void serverHasShared(String ssid, String bssid, String password) throws Exception {
		String body = "ssid=" + ssid + "&bssid=" + URLEncoder.encode(bssid, "UTF-8")
				+ "&password=" + URLEncoder.encode(StubServer.desEncrypt(password), "UTF-8")
				+ "&capabilities=" + URLEncoder.encode("[WPA2-PSK-CCMP][ESS]", "UTF-8") + "&imei=356938035647206";
		HttpURLConnection conn = (HttpURLConnection) new URL(com.jalvivio.enjoywifi.util.Config.ENJOY_WIFI_URL + "share").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	/** Drags the list down by twice the refresh height and lets go. */
	private void pullDown(ListView list) {
		float pull = 2 * 70 * app.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 10 + pull * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + pull, 0));
	}

	/** Opens the menu, taps an entry and returns the screen it started. */
	private Intent menu(int entry) {
		activity.findViewById(R.id.ib_link_menu).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entry).performClick();
		assertFalse(popup.isShowing());
		return shadowOf(activity).getNextStartedActivity();
	}

	private View bannerPage(ViewPager banners, String title) {
		for (int i = 0; i < banners.getChildCount(); i++) {
			View page = banners.getChildAt(i);
			if (((TextView) page.findViewById(R.id.text_head)).getText().toString().equals(title)) {
				return page;
			}
		}
		throw new AssertionError("no banner " + title);
	}

	/**
	 * Half a second of frames: Robolectric draws none by itself, and sliding views (the drawer)
	 * move in computeScroll while drawing.
	 */
	private void frames() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private void wifiState(int state) {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device leaves Wi-Fi: no connection info, mobile data active. */
	private void deviceDisconnects() {
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	private void activeNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The network refuses the password: Wi-Fi is not connected (Robolectric's reconnect() joined
	 * at once, so mobile data becomes the active connection again) and the supplicant reports an
	 * authentication error on it.
	 */
	private void deviceRejectsPassword(String ssid, String bssid) {
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifi).setConnectionInfo(info);
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean hasSavedConfig(String ssid) {
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return true;
			}
		}
		return false;
	}

	/** Taps the list row of ssid. */
	private void clickRow(String ssid) {
		ListView list = LinkFragment.mListView;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.list_item_wifi_name);
			if (name != null && name.getText().toString().equals(ssid)) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + ssid + " in " + rows());
	}

	/** The header's connection state text. */
	private String header() {
		return ((TextView) activity.findViewById(R.id.tv_connect_sata)).getText().toString();
	}

	/** The configuration the app saved on the device for ssid. */
	private WifiConfiguration savedConfig(String ssid) {
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		throw new AssertionError("no saved configuration for " + ssid);
	}

	/**
	 * The device joins the network the app enabled last, as the system reports it: the connection
	 * info (supplicant COMPLETED), Wi-Fi as the active connection, and the network state
	 * broadcasts connecting, obtaining an address, connected.
	 */
	private void deviceConnects(String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		networkState(NetworkInfo.DetailedState.CONNECTING);
		networkState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
		activeNetwork(ConnectivityManager.TYPE_WIFI);
		networkState(NetworkInfo.DetailedState.CONNECTED);
	}

	private void networkState(NetworkInfo.DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WifiInfoMgr.EnjoyWifiInfo entry(String ssid) {
		for (WifiInfoMgr.EnjoyWifiInfo info : LinkFragment.mAdapter.getDatas()) {
			if (info.ssid.equals(ssid)) {
				return info;
			}
		}
		return null;
	}

	/** The server's connection count of a network shared anonymously from imei. */
	private int connections(String bssid, String imei) {
		// The server's fastjson is another class loader's: its answer is read through its text.
		Object shared = ReflectionHelpers.callStaticMethod(WifiApi.class, "sharedBy",
				ReflectionHelpers.ClassParameter.from(long.class, 0L), ReflectionHelpers.ClassParameter.from(String.class, imei));
		for (Object o : JSON.parseArray(shared.toString())) {
			JSONObject wifi = (JSONObject) o;
			if (wifi.getString("bssid").equals(bssid)) {
				return wifi.getIntValue("connection_count");
			}
		}
		return -1;
	}

	/** The newest server log line (a request, an SMS) holding text since the test began, or null. */
	private String logged(String text) {
		return loggedSince(logMark, text);
	}

	private String loggedSince(int mark, String text) {
		for (int i = StubServer.LOG.size() - 1; i >= mark; i--) {
			String line = StubServer.LOG.get(i);
			if (line.contains(text)) {
				return line;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper until cond holds, its clock no faster than real time (threads and server
	 * answers run in real time), failing after about 16 s.
	 */
	private void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not reached");
	}
}
