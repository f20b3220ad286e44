/*
 * Logs in through Facebook from the drawer's login button, with the Facebook SDK running for real
 * and only its login activity's answer made by the test. setUp starts the main screen, taps login,
 * pauses the main screen and follows to FacebookLoginActivity; answer then taps the Facebook
 * button and hands the SDK a token, an error or a cancel as the activity result. The tests check
 * the globals, the saved session, the profile written to the stub server and the drawer after the
 * main screen resumes.
 */
package com.jalvivio.enjoywifi;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginManager;
import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

/**
 * Facebook login from the drawer. The real SDK runs; the Facebook app's answer comes back the
 * way it does on a phone: as the result of the login activity the SDK started.
 */
@RunWith(AppTestRunner.class)
public class FacebookLoginActivityTest {

	/** The Facebook account seeded for the server replacement's Graph stand-in (seed.json "facebook_users"). */
	private static final String FACEBOOK_UID = "100004471234567", FACEBOOK_TOKEN = "EAAStubToken100004471234567";

	/**
	 * Kept as a field so a test can resume the main screen after the login.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<FacebookLoginActivity> entry;

	@Before
	public void setUp() {
		reset();
		main = startMain();
		SettingFragment.bt_login.performClick();
		// The main screen is paused, as it would be under the login screen it opens next.
		main.pause();
		entry = follow(main.get(), FacebookLoginActivity.class);
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void firstFacebookLoginKeepsTheSessionAndCompletesTheProfile() {
		answer(Activity.RESULT_OK, FACEBOOK_TOKEN, FACEBOOK_UID);
		until("the login", () -> GloableParams.isLogin);
		// The login screen finishes itself once the login succeeds.
		until("the entry closes", () -> entry.get().isFinishing());
		assertEquals(FACEBOOK_UID, GloableParams.ThirdUid);
		assertTrue(SpUtil.getSp().getBoolean("is_third_login", false));
		assertEquals(FACEBOOK_UID, SpUtil.getSp().getString("third_user_id", null));
		assertTrue(savedLogin());
		// The follow-ups: name, gender and birthday from Facebook, then its picture, then the profile upload.
		String id = GloableParams.userInfo.getId();
		// The log is copied before the stream, so the scan does not read a list the server may add
		// to meanwhile; the comma after the id keeps a longer id with the same digits from
		// matching.
		until("the profile upload", () -> new ArrayList<String>(StubServer.LOG).stream()
				.anyMatch(line -> line.startsWith("POST api.example/v1/user/update") && line.contains("user_id=" + id + ",")));
		// Reads the profile back from the server with the new session, to see what the follow-ups
		// stored.
		JSONObject user = JSON.parseObject(post("info", "user_id", id, "access_token", GloableParams.userInfo.getAccess_token()))
				.getJSONObject("result").getJSONObject("user");
		assertEquals("Dewi Lestari", user.getString("user_name"));
		assertEquals("f", user.getString("gender"));
		// Age is a year difference only, against the birth year 1995 the test expects.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1995, user.getIntValue("age"));
		assertFalse(user.getString("avatar").isEmpty());

		main.resume();
		idle();
		assertEquals(View.GONE, SettingFragment.bt_login.getVisibility());
		// The drawer shows the rounded Facebook picture.
		Bitmap head = ((BitmapDrawable) SettingFragment.iv_head.getDrawable()).getBitmap();
		// The picture is compared by width with the one kept in GloableParams.thirdLoginHead.
		assertEquals(GloableParams.thirdLoginHead.getWidth(), head.getWidth());
	}

	@Test
	public void aReturningFacebookUserIsLoggedIn() {
		String uid = "fb" + System.nanoTime();
		// Registering this uid beforehand makes it a returning Facebook user (third_type 2),
		// whatever token it had before.
		post("third_login", "third_type", "2", "third_uid", uid, "third_token", "earlier");
		answer(Activity.RESULT_OK, "token", uid);
		until("the entry closes", () -> entry.get().isFinishing());
		assertTrue(GloableParams.isLogin);
		assertFalse(GloableParams.isLoginNoConnection);
	}

	@Test
	public void aCancelledOrFailedLoginLeavesTheUserLoggedOut() {
		// A cancel and then an error each show their own toast and leave the login screen open.
		answer(Activity.RESULT_CANCELED, null, null);
		assertEquals(string(R.string.facebook_login_cancel), toast());
		answer(Activity.RESULT_OK, null, null);
		assertEquals(string(R.string.login_notice_title), toast());
		idle();
		assertFalse(GloableParams.isLogin);
		assertFalse(entry.get().isFinishing());
	}

	/**
	 * Taps the Facebook button, then answers the login activity the SDK started: a token for uid,
	 * an error (resultCode OK without token) or a cancel.
	 */
	private void answer(int resultCode, String token, String uid) {
		entry.get().findViewById(R.id.bt_facebook_login).performClick();
		// The SDK starts FacebookActivity for a result; the test answers that request with the
		// same intent.
		ShadowActivity.IntentForResult started = shadowOf(entry.get()).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
		Intent data = null;
		if (resultCode == Activity.RESULT_OK) {
			try {
				// The SDK's request and result classes are not public, so they are reached by
				// reflection; the result is built for the request the LoginManager is waiting on,
				// or the SDK would not match it.
				Class<?> request = Class.forName("com.facebook.login.LoginClient$Request");
				Object pending = ReflectionHelpers.callInstanceMethod(LoginManager.getInstance(), "getPendingLoginRequest");
				Object result;
				if (token != null) {
					// The token is valid for one hour from now (3 600 000 ms) and grants only
					// public_profile.
					AccessToken accessToken = new AccessToken(token, "1000000000000000", uid, Arrays.asList("public_profile"),
							null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, new Date(System.currentTimeMillis() + 3600000L), new Date());
					result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
							ClassParameter.from(request, pending), ClassParameter.from(AccessToken.class, accessToken));
				} else {
					// OK without a token gives an error result with the message "login failed" and
					// code "500"; a cancel sends no data.
					result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createErrorResult",
							ClassParameter.from(request, pending), ClassParameter.from(String.class, "login failed"),
							ClassParameter.from(String.class, "500"));
				}
				// The result goes under the extra key the SDK reads it from.
				data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) result);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		// Delivers the result to the login screen's onActivityResult, then idles so its callbacks
		// and toasts run.
		shadowOf(entry.get()).receiveResult(started.intent, resultCode, data);
		idle();
	}
}
