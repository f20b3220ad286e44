/*
 * Calls UserInfoManager's account requests directly and checks the HContext each one fills: error,
 * businesserror and result. It also checks the login state those requests leave in GloableParams,
 * SharedPreferences and the kept properties file. Each request is an HContext built with a ReqEnum
 * and params, which Posted.await runs and returns. setUp prepares the device, points GloableParams
 * at the application and clears the global login, so every test starts logged out. A
 * registration's SMS code is read back from the lines in StubServer.LOG.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.Posted;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The account requests against the server replacement. */
@RunWith(AppTestRunner.class)
public class UserInfoManagerTest {

	/**
	 * Passed as the tag of every HContext built here.
	 */
	static final String TAG = "UserInfoManagerTest";

	@Before
	public void setUp() {
		Device.setUp();
		GloableParams.context = RuntimeEnvironment.getApplication();
		// Clears only the three global login fields. Saved preferences and files are left as they
		// are.
		logOut();
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String phone = "628110000101";
		// checkPhone's result is true only for a number that is already registered; see
		// registeredPhoneCannotRegisterAgain.
		assertFalse((Boolean) checkPhone(phone).result);

		HContext registered = register(phone, "pass01");
		assertEquals(0, registered.error);
		// A successful registration returns 50 as its result, logs the user in, and mirrors the
		// token and number into SharedPreferences.
		assertEquals(50, registered.result);
		assertTrue(GloableParams.isLogin);
		String userId = GloableParams.USERID;
		assertEquals(GloableParams.userInfo.access_token, SpUtil.getSp().getString("access_token", null));
		assertEquals(phone, SpUtil.getSp().getString("phone_number", null));

		logOut();
		HContext login = login(phone, "pass01");
		assertEquals(0, login.error);
		// A login after logging out returns the same user id that the registration set.
		assertEquals(userId, ((UserInfoManager.UserInfo) login.result).getId());
		assertTrue(GloableParams.isLogin);
		assertEquals(userId, GloableParams.USERID);
	}

	/** With shared storage mounted and writable, as on most phones, the login is kept in the app's own files. */
	@Test
	public void theKeptLoginStaysInTheAppsOwnStorage() throws Exception {
		// Shared storage is set to mounted and writable, and the shared file is deleted first. So
		// its absence afterwards shows the login was never written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File shared = new File(Environment.getExternalStorageDirectory(), "EnjoyWifi/Cache/info.properties");
		shared.delete();
		assertEquals(0, login("6281234567890", "123456").error);
		assertFalse(shared.exists());
		assertEquals("6281234567890", SpUtil.getProInfo(app()).getProperty("username"));
		assertTrue(new File(app().getFilesDir(), "info.properties").exists());
	}

	@Test
	public void unknownUserIsRefused() throws Exception {
		HContext login = login("628119999999", "pass01");
		// A refused request has error 1, with the server's own code in businesserror.
		assertEquals(1, login.error);
		assertEquals(30005, login.businesserror);
		assertFalse(GloableParams.isLogin);
	}

	@Test
	public void registeredPhoneCannotRegisterAgain() throws Exception {
		assertTrue((Boolean) checkPhone("6281234567890").result);
		HContext registered = register("6281234567890", "pass01");
		assertEquals(1, registered.error);
		assertEquals(30002, registered.businesserror);
		assertFalse(GloableParams.isLogin);
	}

	@Test
	public void versionCheckUpToDateAndNot() throws Exception {
		// This app is 308, the newest: no update.
		assertNull(checkVersion(null).result);
		// 300 skipped 305, which forces its update.
		Map<?, ?> update = (Map<?, ?>) checkVersion("300").result;
		assertEquals("http://api.example/apk/EnjoyWifi-3.0.8.apk", update.get("url"));
		assertEquals("true", update.get("force_update"));
	}

	@Test
	public void cardsListOfTheLoggedInUser() throws Exception {
		assertEquals(0, login("6281234567890", "123456").error);
		HContext hContext = new HContext(app(), ReqEnum.GET_WIFI_CARD, TAG);
		// Only the first page of up to 10 cards is asked for.
		hContext.params.put("page_num", "1");
		hContext.params.put("page_size", "10");
		Posted.await(hContext, () -> UserInfoManager.getWifiCard(hContext));
		assertEquals(0, hContext.error);

		List<Long> ids = new ArrayList<Long>();
		for (WiFiCardInfo card : (List<WiFiCardInfo>) hContext.result) {
			ids.add(card.getId());
			if (card.getId() == 501) {
				assertEquals("0812000501", card.getAccount());
				// Card passwords come back encrypted, and DesPlus turns them back into plain text.
				assertEquals("card501pw", new DesPlus().decrypt(card.getPassword()));
			}
		}
		// containsAll lets the user hold other cards too. The id list is the message when the
		// check fails.
		assertTrue(ids.toString(), ids.containsAll(List.of(501L, 502L, 503L)));
	}

	@Test
	public void feedbackIsStored() throws Exception {
		HContext hContext = new HContext(app(), ReqEnum.FEEDBACK, TAG);
		hContext.params.put("imei", "356938035649901");
		hContext.params.put("contact", "w1@mail.id");
		hContext.params.put("content", "the map does not open");
		Posted.await(hContext, () -> UserInfoManager.commitFeedback(hContext));
		assertEquals(0, hContext.error);
		assertEquals(0, ((JSONObject) hContext.result).getIntValue("code"));
		// The server records each feedback as a line in its LOG.
		assertTrue(StubServer.LOG.contains("feedback from w1@mail.id: the map does not open"));
	}

	/** Registers phone with the SMS code the server sent for it; the REGISTER HContext. */
	static HContext register(String phone, String password) throws Exception {
		// The code request must come first: smsCode reads back the code that the request made the
		// server log.
		HContext codeRequest = new HContext(app(), ReqEnum.GET_REGISTER_CODE, TAG);
		codeRequest.params.put("phone_number", phone);
		Posted.await(codeRequest, () -> UserInfoManager.getRegisterCode(codeRequest));
		HContext hContext = new HContext(app(), ReqEnum.REGISTER, TAG);
		// This is null if the server logged no code for phone.
		hContext.params.put("code", smsCode(phone));
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
		info.phone_number = phone;
		info.password = password;
		return Posted.await(hContext, () -> UserInfoManager.registerUser(hContext, info));
	}

	static HContext login(String phone, String password) throws Exception {
		HContext hContext = new HContext(app(), ReqEnum.LOGIN, TAG);
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
		info.phone_number = phone;
		info.password = password;
		return Posted.await(hContext, () -> UserInfoManager.userLogin(hContext, info));
	}

	/**
	 * Resets the same three fields that a login sets.
	 */
	static void logOut() {
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.USERID = "";
	}

	private static HContext checkPhone(String phone) throws Exception {
		HContext hContext = new HContext(app(), ReqEnum.CHECK_PHONE, TAG);
		hContext.params.put("phone_number", phone);
		return Posted.await(hContext, () -> UserInfoManager.checkPhone(hContext));
	}

	private static HContext checkVersion(String version) throws Exception {
		HContext hContext = new HContext(app(), ReqEnum.CHECK_ENJOY_WIFI_VERSION, TAG);
		// With null, no version param is put, so the request goes without one.
		if (version != null) {
			hContext.params.put("version", version);
		}
		return Posted.await(hContext, () -> UserInfoManager.checkVersion(hContext));
	}

	private static String smsCode(String phone) {
		String prefix = "sms code for " + phone + ": ";
		String code = null;
		// The log is read while holding its lock. The last matching line wins, so after two code
		// requests for one number the newer code is used.
		synchronized (StubServer.LOG) {
			for (String line : StubServer.LOG) {
				if (line.startsWith(prefix)) {
					code = line.substring(prefix.length());
				}
			}
		}
		return code;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
