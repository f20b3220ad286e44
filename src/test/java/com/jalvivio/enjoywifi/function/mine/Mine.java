package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Small helpers shared by the tests of the "mine" screens. */
class Mine {

	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/**
	 * The device as the main screen leaves it (GloableParams.context set, logged out), with a
	 * device id of its own, so what the server keeps for this device is this test's only.
	 * Returns that id.
	 */
	static String setUp() {
		Device.setUp();
		Application app = RuntimeEnvironment.getApplication();
		String imei = "w6" + NEXT.incrementAndGet();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		GloableParams.context = app;
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.language = "English";
		GloableParams.IMEI = null;
		// Process-wide DAOs opened on an earlier test's application.
		ReflectionHelpers.setStaticField(MessageActivity.class, "dao", new MessageDaoImpl());
		MessageInfoManager.messageDao = new MessageDaoImpl();
		MessageActivity.isEidt = false;
		return imei;
	}

	/** Runs the main looper in small steps until the condition holds (at most 10 s). */
	static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in through the app's manager, as LoginView does. */
	static void login(String phone, String password) {
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
		info.phone_number = phone;
		info.password = password;
		UserInfoManager.userLogin(new HContext(RuntimeEnvironment.getApplication(), ReqEnum.LOGIN, "test"), info);
		idleUntil("login", () -> GloableParams.isLogin);
	}

	/** Logs in with a new Facebook account (no phone number), as FacebookLoginActivity does. */
	static void facebookLogin() {
		HContext h = new HContext(RuntimeEnvironment.getApplication(), ReqEnum.THIRD_LOGIN, "test");
		h.params.put("third_type", "2");
		h.params.put("third_uid", "fb" + NEXT.incrementAndGet());
		h.params.put("third_token", "fbtoken");
		UserInfoManager.thirdLogin(h);
		idleUntil("facebook login", () -> GloableParams.isLogin);
	}

	/** Registers a new phone number (password 123456) from device imei; returns the number. */
	static String registerOn(String imei) {
		String phone = "62899" + NEXT.incrementAndGet();
		post("user/send_code", "phone_number=" + phone);
		String code = null;
		Pattern p = Pattern.compile("sms code for " + phone + ": (\\d+)");
		synchronized (StubServer.LOG) {
			for (String line : StubServer.LOG) {
				Matcher m = p.matcher(line);
				if (m.find()) {
					code = m.group(1);
				}
			}
		}
		String answer = post("user/register", "phone_number=" + phone + "&password=e10adc3949ba59abbe56e057f20f883e&code=" + code
				+ "&imei=" + imei);
		assertTrue(answer, answer.contains("\"code\":0"));
		return phone;
	}

	/** POSTs a form to http://api.example/v1/path as another client would; the answer's text. */
	static String post(String path, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/v1/" + path).openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			return read(conn);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** GETs http://api.example/v1/pathAndQuery; the answer's text. */
	static String get(String pathAndQuery) {
		try {
			return read((HttpURLConnection) new URL("http://api.example/v1/" + pathAndQuery).openConnection());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(bytes);
		}
		return bytes.toString("UTF-8");
	}

	/** The WebView of the web screens (web_view_container). */
	static WebView web(Activity activity) {
		return (WebView) activity.findViewById(R.id.enjoy_wifi_find_webview);
	}

	/** Calls the page's bridge ("intent"), as the page's script would. */
	static void js(WebView web, String method, Object... args) {
		Object bridge = shadowOf(web).getJavascriptInterface("intent");
		ReflectionHelpers.ClassParameter<?>[] params = new ReflectionHelpers.ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			Class<?> type = args[i] instanceof Integer ? int.class : args[i].getClass();
			params[i] = ReflectionHelpers.ClassParameter.from((Class<Object>) type, args[i]);
		}
		ReflectionHelpers.callInstanceMethod(bridge, method, params);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastUrl(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The next activity the screen started, or null. */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Scrolls the list to its end and lets it come to rest, as a user's fling would. */
	static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
