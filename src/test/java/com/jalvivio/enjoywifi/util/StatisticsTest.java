package com.jalvivio.enjoywifi.util;

import static com.jalvivio.enjoywifi.BridetiaAppWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.db.base.user.impl.UserActionDaoImpl;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.function.link.LinkFragment;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr.EnjoyWifiInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.UserApi;

@RunWith(AppTestRunner.class)
public class StatisticsTest {

	private UserActionDaoImpl local;

	@Before
	public void setUp() {
		Device.setUp();
		// The result of the last local query is kept in a static field between calls.
		StatiesUtil.userActions = null;
	}

	/** The first-open statistics go out with the first main screen, and never again once accepted. */
	@Test
	public void firstOpenStatisticsSentOnce() throws Exception {
		int before = serverLog("POST api.example/v1/statistics/first_open ").size();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> SpUtil.getSp().getBoolean("IS_FIRST_UPLOAD", false));
		List<String> sent = serverLog("POST api.example/v1/statistics/first_open ");
		assertEquals(before + 1, sent.size());
		assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("version=308"));

		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before + 1, serverLog("POST api.example/v1/statistics/first_open ").size());
	}

	/**
	 * Outcomes of connection attempts are kept locally; after a successful connection the ones
	 * the last local query found are uploaded and, once the server has them, deleted.
	 */
	@Test
	public void connectionOutcomesUploadedThenDeleted() throws Exception {
		LinkFragment link = Robolectric.buildActivity(MainActivity.class).setup().get().link;
		EnjoyWifiInfo cafe = new EnjoyWifiInfo();
		cafe.ssid = "CafeShared";
		// A network of this test alone, so uploads of other tests' actions do not count here.
		cafe.bssid = "00:11:22:33:77:01";
		cafe.level = 3;
		int stored = serverActions().size();

		// One outcome per connection attempt: failed, wrong password, connected.
		record(cafe, 101);
		record(cafe, 104);
		record(cafe, 102);
		// After the success: the first upload only starts the local query ...
		link.doUploadUserAction();
		waitFor(() -> StatiesUtil.userActions != null);
		assertEquals(stored, serverActions().size());

		// ... the next success uploads what it found.
		record(cafe, 102);
		link.doUploadUserAction();
		waitFor(() -> serverActions().size() == stored + 3);
		List<Map<String, Object>> uploaded = serverActions().subList(stored, stored + 3);
		assertEquals(101, uploaded.get(0).get("connectEvent"));
		assertEquals(104, uploaded.get(1).get("connectEvent"));
		assertEquals(102, uploaded.get(2).get("connectEvent"));
		assertEquals("00:11:22:33:77:01", uploaded.get(0).get("bssid"));
		assertEquals(203, uploaded.get(0).get("connectWay"));

		// Only the uploaded ones are removed locally.
		waitFor(() -> localActions().size() == 1);
		assertEquals(102, localActions().get(0).getConnectEvent());
	}

	/** Every analytics call reaches Umeng's SDK and the Flurry stand-in without failing. */
	@Test
	public void analyticsCallsDoNotFail() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EnjoyWifiInfo cafe = new EnjoyWifiInfo();
		cafe.ssid = "CafeShared";
		ShadowLog.clear();
		int calls = 0;
		for (Method m : StatiesUtil.class.getDeclaredMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!Modifier.isPublic(m.getModifiers()) || types.length == 0 || types[0] != Activity.class) {
				continue;
			}
			Object[] args = new Object[types.length];
			args[0] = activity;
			for (int i = 1; i < types.length; i++) {
				args[i] = types[i] == int.class ? 1 : types[i] == String.class ? "1" : cafe;
			}
			m.invoke(null, args);
			calls++;
		}
		int events = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			events += item.msg.startsWith("event ") ? 1 : 0;
		}
		assertTrue(calls > 100);
		assertEquals(calls, events);
	}

	private void record(EnjoyWifiInfo info, int outcome) throws InterruptedException {
		int before = localActions().size();
		WifiStateUtil.addUserAction(info, outcome);
		waitFor(() -> localActions().size() == before + 1);
	}

	private List<UserAction> localActions() {
		if (local == null) {
			local = new UserActionDaoImpl();
		}
		return local.getAllUserActions();
	}

	/** The server's fastjson objects live outside the sandbox: read them as maps. */
	private static List<Map<String, Object>> serverActions() {
		List<Map<String, Object>> actions = ReflectionHelpers.getStaticField(UserApi.class, "USER_ACTIONS");
		List<Map<String, Object>> ours = new ArrayList<>();
		synchronized (UserApi.class) {
			for (Map<String, Object> action : actions) {
				if ("00:11:22:33:77:01".equals(action.get("bssid"))) {
					ours.add(action);
				}
			}
		}
		return ours;
	}

	private static List<String> serverLog(String prefix) {
		List<String> lines = new ArrayList<>();
		synchronized (StubServer.LOG) {
			for (String line : StubServer.LOG) {
				if (line.startsWith(prefix)) {
					lines.add(line);
				}
			}
		}
		return lines;
	}
}
