/*
 * Tests the update check at startup and from the drawer, and the APK download that follows. Each
 * test lowers the installed version code through MineScreens, starts MainActivity and polls with
 * idleUntil until a dialog holding the confirm button bt_cancle is shown. It then checks that
 * dialog, the saved preferences, the download notification and the started service or activity.
 * After every test, tearDown fails the test if anything was added to the shared
 * MineScreens.busErrors list, even when all assertions passed.
 */
package com.jalvivio.enjoywifi;

import static com.jalvivio.enjoywifi.function.mine.MineScreens.busErrors;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.idleUntil;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.shownDialogWith;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvivio.enjoywifi.function.mine.MineScreens;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.DownLoadNotify;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The update check (CHECK_ENJOY_WIFI_VERSION) on start and from the drawer, and the download.
 * The seed's latest version is 3.0.8 (308, forced 305 before it): an older install is set up
 * by lowering the installed version code.
 */
@RunWith(AppTestRunner.class)
public class MainActivityUpdateTest {

	/**
	 * Id of the download progress notification: it is present while the APK downloads and is
	 * cancelled once the installer is asked.
	 */
	private static final int DOWNLOAD_NOTIFICATION = 102;

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		MineScreens.setUp();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Every test reports external storage as mounted; the download test reads the saved APK
		// back from a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Turns errors that the event handlers collected during the test into a failure here.
		assertTrue("handler failures: " + busErrors, busErrors.isEmpty());
	}

	@Test
	public void newerVersionAtStartIsDownloadedAndHandedToTheInstaller() {
		// 306 is at least the forced 305 but below 308, so the update is optional and the cancel
		// row ll_cancel stays visible.
		MineScreens.installedVersion(306);
		MineScreens.startMain();
		Dialog dialog = awaitUpdateDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_cancel).getVisibility());
		assertTrue(SpUtil.getSp().getBoolean("new_version", false));
		assertEquals("http://api.example/apk/EnjoyWifi-3.0.8.apk", SpUtil.getSp().getString("down_app", null));

		// Confirm: progress dialog and notification, then the DownLoadNotify service downloads.
		dialog.findViewById(R.id.bt_cancle).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(MainActivity.down_load_dialog.isShowing());
		assertNotNull(notifications.getNotification(DOWNLOAD_NOTIFICATION));
		// Robolectric only records the service start, so the test creates DownLoadNotify itself
		// from the recorded intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadNotify.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DownLoadNotify.class, started).create();

		Intent[] install = new Intent[1];
		// Drains each started activity on every poll and keeps the ACTION_VIEW one; any other
		// activity started meanwhile is dropped.
		idleUntil("the installer is asked", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The APK on disk and the progress bar's maximum are both expected to be 64 × 1024 bytes.
		assertEquals(64 * 1024, new File(install[0].getData().getPath()).length());
		ProgressBar progress = (ProgressBar) MainActivity.down_load_dialog.findViewById(R.id.pb_container_load);
		assertEquals(64 * 1024, progress.getMax());
		assertFalse(MainActivity.down_load_dialog.isShowing());
		assertNull(notifications.getNotification(DOWNLOAD_NOTIFICATION));
		// The flag has to be cleared after the download, because a set flag makes the drawer check
		// refuse with a toast.
		assertFalse(GloableParams.isDownloadApk);
	}

	@Test
	public void aForcedUpdateCannotBeDismissed() {
		// 3.0.0 skipped the forced 3.0.5.
		MineScreens.installedVersion(300);
		MineScreens.startMain();
		Dialog dialog = awaitUpdateDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_cancel).getVisibility());
		assertEquals(app.getString(R.string.to_update), text(dialog.getWindow().getDecorView(), R.id.title_show_message));
		// A back press must leave the forced dialog showing.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void checkingByHandFromTheDrawer() {
		// The version is not lowered here, so the first check from the drawer answers with the
		// no-new-version toast.
		MainActivity main = MineScreens.startMain();
		MineScreens.openDrawer(main);
		View row = main.findViewById(R.id.rl_check_version);
		row.performClick();
		idleUntil("the answer", () -> app.getString(R.string.no_new_version_toast).equals(ShadowToast.getTextOfLatestToast()));

		// Refused while an update is downloading.
		GloableParams.isDownloadApk = true;
		row.performClick();
		assertEquals(app.getString(R.string.down_load_progress_exit), ShadowToast.getTextOfLatestToast());
		GloableParams.isDownloadApk = false;

		// An older install gets the update dialog from the drawer.
		MineScreens.installedVersion(306);
		row.performClick();
		awaitUpdateDialog();
	}

	/**
	 * shownDialogWith is looked up once while waiting and once more for the result; both calls
	 * find the same shown dialog.
	 */
	private static Dialog awaitUpdateDialog() {
		idleUntil("the update dialog", () -> shownDialogWith(R.id.bt_cancle) != null);
		return shownDialogWith(R.id.bt_cancle);
	}
}
