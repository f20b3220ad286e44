package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.link.LinkFragment;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.DownLoadNotify;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.SubscriberExceptionEvent;

/**
 * Steps shared by the tests of the "mine" drawer and the screens it opens: a fresh device and
 * app state, the main screen, the drawer, a login by the app's own path and the waiting loop.
 */
public final class MineScreens {

	/** The seeded user (stubs/server/seed.json). */
	public static final String PHONE = "6281234567890", PASSWORD = "123456";

	/** Exceptions thrown by event handlers: EventBus only logs them, so the tests collect them. */
	public static final List<Throwable> busErrors = new ArrayList<Throwable>();

	public static class BusErrors {
		public void onEvent(SubscriberExceptionEvent event) {
			busErrors.add(event.throwable);
		}
	}

	private MineScreens() {
	}

	/** A device with the nearby networks, no session, and the app's statics as a new process has them. */
	public static void setUp() {
		Device.setUp();
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.userHead = null;
		// As the splash leaves it on an English device.
		GloableParams.language = "English";
		GloableParams.listMessage = null;
		GloableParams.isDownloadApk = false;
		GloableParams.TAG = "MainActivity";
		GloableParams.HAS_NET_WORK = false;
		GloableParams.isNetVerification = false;
		GloableParams.isLoginNoConnection = false;
		GloableParams.IMEI = null;
		WifiInfoMgr.connectWifi = null;
		ReflectionHelpers.setStaticField(MainActivity.class, "is_force_update", false);
		ReflectionHelpers.setStaticField(SettingFragment.class, "is_force_update", false);
		ReflectionHelpers.setStaticField(DownLoadNotify.class, "isFirst", true);
		MainActivity.down_load_dialog = null;
		SettingFragment.down_load_dialog = null;
		EnjoySettings.statusBarUtil = null;
		busErrors.clear();
		Controller.eventBus.register(new BusErrors());
	}

	/** Sets the version code of the installed app (the manifest's is 308, the seed's latest). */
	public static void installedVersion(int code) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.setLongVersionCode(code);
	}

	public static MainActivity startMain() {
		return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	public static MainActivity startMain(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the header's "mine" button and waits until the drawer is open (SettingFragment resumed). */
	public static void openDrawer(MainActivity main) {
		main.findViewById(R.id.rl_mine_message_tip).performClick();
		settleDrawer(true);
	}

	/** Closes the drawer as Back does (SettingFragment paused). */
	public static void closeDrawer() {
		LinkFragment.id_drawerlayout.closeDrawer(Gravity.START);
		settleDrawer(false);
	}

	private static void settleDrawer(boolean open) {
		// Robolectric draws no frames: each step runs the drawer's per-frame scroll as a drawn frame would.
		for (int i = 0; i < 200 && LinkFragment.id_drawerlayout.isDrawerOpen(Gravity.START) != open; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			LinkFragment.id_drawerlayout.computeScroll();
		}
		assertEquals("drawer open", open, LinkFragment.id_drawerlayout.isDrawerOpen(Gravity.START));
	}

	/** Opens the main screen's menu (the header's menu button) and returns its content. */
	public static View openMenu(MainActivity main) {
		main.findViewById(R.id.ib_link_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Logs the seeded user in the way LoginView does. */
	public static void logIn(Context context) {
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
		info.phone_number = PHONE;
		info.password = PASSWORD;
		UserInfoManager.userLogin(new HContext(context, ReqEnum.LOGIN, "LoginActivity"), info);
		idleUntil("the login", () -> GloableParams.isLogin);
	}

	/** Runs the main looper in small steps until done holds (answers come on other threads); fails after 10 s. */
	public static void idleUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting until " + what, done.getAsBoolean());
	}

	/** Clicks v and returns the activity intent that the click started (null if none). */
	public static Intent clickOpens(View v) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The shown dialog whose content holds the view id, or null. */
	public static Dialog shownDialogWith(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
