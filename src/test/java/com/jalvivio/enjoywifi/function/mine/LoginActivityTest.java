/*
 * Exercises LoginActivity's login page, opened both from the main screen's drawer and as a screen
 * started on its own. Each test starts the main activity in `setUp`. `submit` fills `LoginView`'s
 * static name and password fields and clicks sign-in without waiting, so results are awaited with
 * `until` or `untilToast`. Success is judged by the login screen finishing, the app-wide
 * `GloableParams` state and the drawer's `SettingFragment` views. The last test reads the screen's
 * pages by reflection and checks that each is on `Controller.eventBus` while the screen lives and
 * off it after destroy.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.view.widget.LoginView;
import com.jalvivio.enjoywifi.view.widget.RegisterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Logging in on LoginActivity's first page, opened from the drawer's login entry. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		reset();
		main = startMain();
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void logInWithPhoneFromTheDrawer() {
		// Logged out, the drawer shows its login button.
		assertEquals(View.VISIBLE, SettingFragment.bt_login.getVisibility());
		ActivityController<LoginActivity> login = openLogin(main);
		// The number is typed without its "62" prefix; `assertLoggedIn` then checks against the
		// `PHONE` constant.
		submit(login, "81234567890", PASSWORD);
		until("the login screen closes", () -> login.get().isFinishing());
		// A successful login also finishes `FacebookLoginActivity`'s instance.
		assertTrue(FacebookLoginActivity.mInstance.isFinishing());
		assertLoggedIn(PHONE);
		assertEquals(string(R.string.login_success), toast());

		// Resuming the main screen refreshes the drawer: the login button is hidden and the points
		// show.
		main.resume();
		idle();
		assertEquals(View.GONE, SettingFragment.bt_login.getVisibility());
		assertEquals("Points   120", SettingFragment.tv_point.getText().toString());
	}

	@Test
	public void aShortNameOrWrongPasswordIsSaidAndAnUnknownUserIsOfferedToRegister() {
		ActivityController<LoginActivity> login = openLogin(main);
		submit(login, "wifi", PASSWORD);
		// "wifi" is refused by the length check, and the toast is asserted at once with no wait.
		assertEquals(string(R.string.check_phone_length), toast());

		submit(login, "81234567890", "wrong1");
		// A wrong password leaves the screen open and `isLogin` false.
		untilToast(R.string.login_error_toast);
		assertFalse(login.get().isFinishing());
		assertFalse(GloableParams.isLogin);

		submit(login, "81299990000", PASSWORD);
		// A number the server doesn't know brings up a prompt; confirming it moves to page 1 with
		// the number already filled in.
		until("the register offer", () -> promptDialog() != null);
		promptDialog().findViewById(R.id.bt_sure).performClick();
		idle();
		assertEquals(1, currentPage(login));
		assertEquals("81299990000", RegisterView.user_name.getText().toString());
		assertFalse(GloableParams.isLogin);
	}

	/** E-mail and user name logins; the screen opened on its own (as the profile's "log in again" does). */
	@Test
	public void logInWithEmailOrUserName() {
		// Each row holds a login name, its password and the user id expected after login.
		for (String[] account : new String[][] { { "u1@mail.id", PASSWORD, "1" }, { "wifilover", "wifi2016", "2" } }) {
			// Cleared on each pass so every login starts from the logged-out state.
			GloableParams.isLogin = false;
			// Started with a plain intent rather than through the drawer's `openLogin`.
			ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
			submit(login, account[0], account[1]);
			until("the login screen closes", () -> login.get().isFinishing());
			assertEquals(account[2], GloableParams.userInfo.getId());
		}
		assertNotNull(GloableParams.userInfo.access_token);
	}

	/** The login screen's pages listen to the bus while it lives, and stop with it. */
	@Test
	public void itsPagesLeaveTheBusWhenTheScreenEnds() {
		ActivityController<LoginActivity> login = openLogin(main);
		LoginActivity screen = login.get();
		// Four pages are private fields read by reflection; the two code pages are static fields
		// of `LoginActivity`.
		Object[] pages = { ReflectionHelpers.getField(screen, "loginView"), ReflectionHelpers.getField(screen, "registerView"),
				ReflectionHelpers.getField(screen, "findPwdView"), LoginActivity.receiveCodeView, LoginActivity.findPwdCodeView,
				ReflectionHelpers.getField(screen, "resetPwdView") };
		for (Object page : pages) {
			assertTrue(page.getClass().getSimpleName(), Controller.eventBus.isRegistered(page));
		}
		screen.finish();
		// The full pause, stop and destroy sequence runs after `finish`, and the pages must be off
		// the bus once it ends.
		login.pause().stop().destroy();
		for (Object page : pages) {
			assertFalse(page.getClass().getSimpleName(), Controller.eventBus.isRegistered(page));
		}
	}

	/**
	 * Only types and clicks; callers wait for the outcome themselves.
	 */
	private static void submit(ActivityController<LoginActivity> login, String name, String password) {
		LoginView.user_name.setText(name);
		LoginView.et_password.setText(password);
		login.get().findViewById(R.id.email_sign_in_button).performClick();
	}
}
