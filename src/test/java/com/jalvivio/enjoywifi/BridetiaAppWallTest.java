/*
 * Drives the app wall against the stub server from start to end: the ad list minus installed apps,
 * pull to refresh, click tracking, the APK download service, the one-time reward dialog and the
 * installer intent, the mobile-data question and a failed load. Tests build activities and
 * services by hand from the intents the app records, because Robolectric starts none itself, and
 * poll with waitFor, which idles the main looper while the app's worker threads run. The private
 * helpers send touch events, tap rows, read rows and dialogs, and read the stub server's click
 * counts and the tracking log.
 */
package com.jalvivio.enjoywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.DownLoadApk;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.WifiApi;

@RunWith(AppTestRunner.class)
public class BridetiaAppWallTest {

	private Application app;

	@Before
	public void setUp() {
		// Gives the device its scan results and points SpUtil at this test's preferences before
		// any screen reads them.
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		// A mounted external storage lets the download write the APK to the external storage
		// directory, where the first test looks for it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These globals are static and outlive a test in the same process, so each test starts
		// them from known values.
		GloableParams.TAG = "MainActivity";
		GloableParams.isDownloadApk = false;
		GloableParams.downLoadPackage = null;
		GloableParams.language = "English";
		// Wi-Fi by default: on it the wall downloads without asking; the mobile-data test
		// overrides this.
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Menu → app wall: the server's ads less the installed ones; a tap tracks the click, downloads
	 * the APK, claims the reward once and hands the APK to the installer.
	 */
	@Test
	public void appWallFromMenuDownloadsAndRewards() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the work MainActivity posted during setup before its menu is used.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ib_link_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_point_mall).performClick();
		// The point mall entry only records an intent; the wall is built from that intent so it
		// gets the same extras.
		Intent open = shadowOf(main).getNextStartedActivity();
		ActivityController<BridetiaAppWall> controller = Robolectric.buildActivity(BridetiaAppWall.class, open).setup();
		BridetiaAppWall wall = controller.get();
		ListView list = (ListView) wall.findViewById(R.id.lv_bridetia_wall);
		// The count is one row more than the ads (2 here), and the first ad sits at position 1, as
		// title(list, 1) relies on.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		assertEquals("Sample Notes", title(list, 1));

		// Once Sample Notes is installed, a pull to refresh leaves only the other ad.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.samplenotes";
		// Registering the package with the shadow package manager makes the wall treat Sample
		// Notes as installed on the next load.
		shadowOf(app.getPackageManager()).installPackage(notes);
		pullToRefresh(list);
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("Sample Weather", title(list, 1));

		// The count is read before the tap, so the wait below compares against this baseline
		// rather than a fixed number; ad id "9002" is the one whose clicks the tap adds.
		int clicks = clicks("9002");
		tap(list, 1);
		// The APK address is in preferences right after the tap, before any download has run.
		assertEquals("https://cdn.adcfrom.com/apk_files/com.example.sampleweather.apk", SpUtil.getSp().getString("down_app", null));
		// The click is recorded on the ad server and its destination resolved to the APK.
		waitFor(() -> clicks("9002") == clicks + 1);
		waitFor(() -> logged("[TrackSuccessMsg][com.example.sampleweather, http://cdn.adcfrom.com/apk_files/com.example.sampleweather.apk]"));

		// On Wi-Fi the download starts at once; the points come when it has finished.
		download();
		// The APK is named after the ad's package and saved in the external storage directory.
		File apk = new File(Environment.getExternalStorageDirectory(), "com.example.sampleweather.apk");
		assertTrue(apk.length() > 0);
		waitFor(() -> pointsShown() != null);
		// The reward text is compared exactly, spaces included.
		assertEquals("Points  30", pointsShown());
		assertInstallerGets(apk);

		// The APK deleted, the wall left and opened again: a second download is not rewarded again.
		apk.delete();
		// The back button is tapped, and then the controller runs the lifecycle to destroy, since
		// Robolectric does not finish activities by itself.
		wall.findViewById(R.id.iv_back_view).performClick();
		controller.pause().stop().destroy();
		BridetiaAppWall again = Robolectric.buildActivity(BridetiaAppWall.class, open).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.lv_bridetia_wall);
		// Sample Notes is still installed in this test, so the reopened wall also shows one ad.
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 1 + 1);
		tap(list2, 1);
		download();
		// The second download is refused a reward: the repeat-download toast shows instead of the
		// points dialog, while the installer still gets the APK.
		waitFor(() -> again.getString(R.string.error_repeat_down).equals(ShadowToast.getTextOfLatestToast()));
		assertInstallerGets(apk);
	}

	/** On mobile data the wall asks first; only "sure" starts the download. */
	@Test
	public void mobileDataAsksBeforeDownloading() throws Exception {
		// Replaces the Wi-Fi network that setUp set with mobile data before the wall is built.
		network(ConnectivityManager.TYPE_MOBILE);
		BridetiaAppWall wall = Robolectric.buildActivity(BridetiaAppWall.class).setup().get();
		ListView list = (ListView) wall.findViewById(R.id.lv_bridetia_wall);
		// More than one row means at least one ad besides the extra row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		tap(list, 1);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.bt_cancle_down).performClick();
		// Cancel must start no service at all; any started service would be the download.
		assertNull(shadowOf(app).getNextStartedService());

		tap(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		// The main screen's push registration has started the app's GCM service meanwhile.
		if (GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals(DownLoadApk.class.getName(), service.getComponent().getClassName());
	}

	/** The ad server fails: the waiting dialog closes with a message, and a pull to refresh loads again. */
	@Test
	public void aFailedLoadSaysSoAndARefreshTriesAgain() throws Exception {
		// The route answers the ad list with a 503 and an empty body; the finally block removes
		// it, because the stub server is one instance for the whole run and the next load and the
		// other test classes must see the normal answer.
		StubServer.route("api.example/v1/ads/list", call -> call.send(503, "text/plain", new byte[0]));
		BridetiaAppWall wall;
		try {
			wall = Robolectric.buildActivity(BridetiaAppWall.class).setup().get();
			// The wall is set as the app's global current activity for this failing load.
			GloableParams.mAcitvity = wall;
			waitFor(() -> app.getString(R.string.no_data_of_wall_list).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.unroute("api.example/v1/ads/list");
		}
		// The waiting dialog is a private static of PromptManager, so it is read by reflection.
		Dialog waiting = ReflectionHelpers.getStaticField(PromptManager.class, "transparentDialog");
		assertFalse(waiting.isShowing());

		ListView list = (ListView) wall.findViewById(R.id.lv_bridetia_wall);
		pullToRefresh(list);
		// The route is gone by now, so the refresh loads the seeded ads.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's ConnectivityManager returns this info as the active network, connected and
		// of the given type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the download service the wall started, until it has stopped itself. */
	private void download() throws Exception {
		// Takes the next recorded service start; a GCMIntentService start ahead of it is skipped.
		Intent service = shadowOf(app).getNextStartedService();
		// The main screen's push registration has started the app's GCM service meanwhile.
		if (GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals(DownLoadApk.class.getName(), service.getComponent().getClassName());
		// Only create() is run on the service: it does its download from there; the test then
		// waits until a stop of DownLoadApk is recorded, which marks the download done.
		Robolectric.buildService(DownLoadApk.class, service).create();
		waitFor(() -> {
			Intent stopped = shadowOf(app).getNextStoppedService();
			return stopped != null && stopped.getComponent().getClassName().equals(DownLoadApk.class.getName());
		});
	}

	private void assertInstallerGets(File apk) throws Exception {
		// Started activities of other types at the head of the queue are dropped one per poll
		// until an intent with the APK MIME type is next; peek leaves that one in place for the
		// checks below.
		waitFor(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			if (next != null && !"application/vnd.android.package-archive".equals(next.getType())) {
				shadowOf(app).getNextStartedActivity();
			}
			return next != null && "application/vnd.android.package-archive".equals(next.getType());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent's data path must be the downloaded file's absolute path.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	private static String pointsShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null while no dialog is showing or the latest dialog has no points view, so waitFor can
		// poll it.
		TextView points = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_points_num);
		return points == null ? null : points.getText().toString();
	}

	private static String title(ListView list, int position) {
		// Builds a new row view with no view to reuse and reads its title, so it works without a
		// layout pass.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		// Position and row id are both the position, so position 1 is the first ad.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void pullToRefresh(ListView list) {
		// Pulls 200 dp converted to pixels; at density 1 the finger goes from y 10 to 110 and then
		// 210 before it lifts.
		float pull = 200 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// All four events share the down time t and go through dispatchTouchEvent, so the list
		// handles them as one gesture, as for a real finger.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + pull / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + pull, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + pull, 0));
	}

	private static boolean logged(String message) {
		// Only exact messages logged under the tag AdTrackingHandler count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdTrackingHandler")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private static int clicks(String adId) {
		Map<String, Integer> clicks = ReflectionHelpers.getStaticField(WifiApi.class, "AD_CLICKS");
		// An ad with no click yet counts 0 instead of null.
		return clicks.getOrDefault(adId, 0);
	}

	/** Idles the main looper until the condition holds (15 s at most); shared by the other screen tests. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 15 s limit is wall-clock time, because the awaited work runs on real background
		// threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The condition is checked before idling, so a condition already true returns at once.
			if (condition.getAsBoolean()) {
				return;
			}
			// Advances the main looper's clock by 100 ms to run its posted and delayed work, then
			// sleeps 20 ms of real time so the worker threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
