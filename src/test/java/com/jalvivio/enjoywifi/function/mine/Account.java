package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.MD5Util;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.view.widget.FindPwdCodeView;
import com.jalvivio.enjoywifi.view.widget.LoginView;
import com.jalvivio.enjoywifi.view.widget.ReceiveCodeView;
import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.SubscriberExceptionEvent;
import stubserver.StubServer;

/**
 * What the account tests share: a logged-out device with the app's statics reset, the main
 * screen and its drawer, following the activities the app starts, waiting for the server's
 * answers, and reading toasts, dialogs and the SMS codes the server replacement "sent".
 */
public class Account {

	/** Seeded accounts (stubs/server/seed.json). */
	public static final String PHONE = "6281234567890", PASSWORD = "123456";

	private static int phones;
	/** Per phone: the log lines before this index hold no SMS code a test still waits for. */
	private static final Map<String, Integer> smsRead = new HashMap<String, Integer>();
	/** What the app's bus subscribers threw (EventBus catches and only logs it). */
	private static final List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();

	public static class FailureWatch {
		public void onEvent(SubscriberExceptionEvent event) {
			// Not the answers to requests an earlier test left running.
			Object cause = event.causingEvent;
			if (!(cause instanceof HContext) || ((HContext) cause).context == null
					|| ((HContext) cause).context.getApplicationContext() == RuntimeEnvironment.getApplication()) {
				failures.add(event.throwable);
			}
		}
	}

	/** Logged out, no saved credentials, no countdown or dialog left over from another test. */
	public static void reset() {
		Device.setUp();
		GloableParams.context = RuntimeEnvironment.getApplication();
		failures.clear();
		Controller.eventBus.register(new FailureWatch());
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.USERID = "";
		GloableParams.userHead = null;
		GloableParams.isLoginNoConnection = false;
		GloableParams.ThirdUid = "";
		GloableParams.ThirdToken = "";
		// The app sets it once a Wi-Fi link is through; the account screens send only then.
		GloableParams.isConnection = true;
		stop(ReceiveCodeView.class);
		stop(FindPwdCodeView.class);
		ReceiveCodeView.isFirst = false;
		FindPwdCodeView.isFirst = false;
		FacebookLoginActivity.mInstance = null;
		LoginView.checkNumber = null;
		ReflectionHelpers.setStaticField(PromptManager.class, "dialog_hide", null);
		ReflectionHelpers.setStaticField(PromptManager.class, "transparentDialog", null);
		ReflectionHelpers.setStaticField(PromptManager.class, "toast", null);
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "info.properties").delete();
	}

	/** Ends the SMS code countdown of that page. */
	private static void stop(Class<?> page) {
		ScheduledExecutorService service = ReflectionHelpers.getStaticField(page, "service");
		if (service != null) {
			service.shutdownNow();
		}
		ReflectionHelpers.setStaticField(page, "service", null);
	}

	/** A local phone number (11 digits, without country code) nobody has registered yet. */
	public static String newNumber() {
		return "8" + String.format("%010d", (System.nanoTime() / 1000 + phones++) % 10000000000L);
	}

	/** The main screen, started and resumed, with its drawer open. */
	public static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		main.get().findViewById(R.id.rl_mine_message_tip).performClick();
		idle();
		return main;
	}

	/** From the open drawer of the main screen (logged out): its login entry, then the phone login. */
	public static ActivityController<LoginActivity> openLogin(ActivityController<MainActivity> main) {
		SettingFragment.bt_login.performClick();
		main.pause();
		ActivityController<FacebookLoginActivity> entry = follow(main.get(), FacebookLoginActivity.class);
		entry.get().findViewById(R.id.bt_phone_login).performClick();
		entry.pause();
		return follow(entry.get(), LoginActivity.class);
	}

	/** Page i of the login screen (0 login, 1 register, 2 find password, 3 SMS code, 4 reset code, 5 new password). */
	public static View page(ActivityController<LoginActivity> login, int i) {
		List<View> pages = ReflectionHelpers.getField(login.get(), "listView");
		return pages.get(i);
	}

	public static int currentPage(ActivityController<LoginActivity> login) {
		return ((ViewPager) login.get().findViewById(R.id.login_vp)).getCurrentItem();
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The activity `from` started last, as that type, created and resumed. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		idle();
		return next;
	}

	/** Runs the main looper 100 ms on; fails if a bus subscriber threw meanwhile. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		if (!failures.isEmpty()) {
			throw new AssertionError("a bus subscriber threw", failures.get(0));
		}
	}

	/** Runs the main looper (the app's other threads run meanwhile) until the condition holds; gives up after 200 rounds. */
	public static void until(String what, BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Lets the app's requests to the server end and their answers arrive, so that none lands in
	 * the next test (its bus and its logged-out state). For @After.
	 */
	public static void settle() {
		final Ion ion = Ion.getDefault(RuntimeEnvironment.getApplication());
		final int[] quiet = new int[1];
		until("the app's requests to end", () -> {
			quiet[0] = ion.getPendingRequestCount(RuntimeEnvironment.getApplication()) == 0 ? quiet[0] + 1 : 0;
			return quiet[0] == 3;
		});
	}

	/** The text of the app's last toast (PromptManager shows it in its own view), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for the toast with that string. */
	public static void untilToast(int id) {
		final String text = string(id);
		until("toast \"" + text + "\"", () -> text.equals(toast()));
	}

	/** The content of the prompt dialog (PromptManager.showDisMissDialog) while it shows, else null. */
	public static View promptDialog() {
		Dialog dialog = ReflectionHelpers.getStaticField(PromptManager.class, "dialog_hide");
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The SMS code the server replacement wrote to its log for that phone, waiting for one newer
	 * than those this method returned before.
	 */
	public static String smsCode(final String phone) {
		final String prefix = "sms code for " + phone + ": ";
		final String[] code = new String[1];
		until("an SMS code for " + phone, () -> {
			List<String> log = new ArrayList<String>(StubServer.LOG);
			int read = smsRead.containsKey(phone) ? smsRead.get(phone) : 0;
			for (int i = log.size() - 1; i >= read; i--) {
				if (log.get(i).startsWith(prefix)) {
					code[0] = log.get(i).substring(prefix.length());
					smsRead.put(phone, i + 1);
					return true;
				}
			}
			return false;
		});
		return code[0];
	}

	public static boolean savedLogin() {
		return SpUtil.getSp().getBoolean("isAutoLogin", false);
	}

	/** Another device creates an account on the server (code by SMS); the app knows nothing of it. */
	public static void signUp(String phone, String password) {
		post("send_code", "phone_number", phone);
		String answer = post("register", "phone_number", phone, "password", MD5Util.generate(password.getBytes()),
				"code", smsCode(phone));
		assertEquals(0, JSON.parseObject(answer).getIntValue("code"));
	}

	/** The app logs in through its manager (as LoginView does) and keeps the session. */
	public static void logIn(String phone, String password) {
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
		info.phone_number = phone;
		info.password = password;
		UserInfoManager.userLogin(new HContext(RuntimeEnvironment.getApplication(), ReqEnum.LOGIN, "Account"), info);
		until("the login", () -> GloableParams.isLogin && phone.equals(GloableParams.userInfo.getPhone_number()));
	}

	/** The app logs in with a Facebook account (as FacebookLoginActivity does once Facebook answered). */
	public static void facebookLogIn(String uid) {
		HContext hContext = new HContext(RuntimeEnvironment.getApplication(), ReqEnum.THIRD_LOGIN, "Account");
		hContext.params.put("third_type", "2");
		hContext.params.put("third_uid", uid);
		hContext.params.put("third_token", "token-" + uid);
		UserInfoManager.thirdLogin(hContext);
		until("the Facebook login", () -> GloableParams.isLogin);
	}

	/** POSTs form params (name, value, ...) to the server's /v1/user/ API; the answer's text. */
	public static String post(String path, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.ENJOY_WIFI_URL_USER + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static void assertLoggedIn(String phone) {
		assertTrue(GloableParams.isLogin);
		assertEquals(phone, GloableParams.userInfo.getPhone_number());
	}
}
