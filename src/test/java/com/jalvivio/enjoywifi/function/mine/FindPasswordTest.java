/*
 * Drives the forgotten-password flow through LoginActivity, then logs in with the new password. A
 * fresh number is signed up and the login screen is opened from the main screen. Pages 2, 4 and 5
 * are each filled in and their button clicked, and `until` waits for every page change instead of
 * asserting at once. The SMS code sent for the number is read back and first typed with one digit
 * changed, to check that the refusal toast shows and the flow stays on page 4. Each test runs
 * between the `Account` helpers `reset()` and `settle()`.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.MD5Util;
import com.jalvivio.enjoywifi.view.widget.LoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** Finding and resetting a forgotten password: LoginActivity's pages 2, 4 and 5. */
@RunWith(AppTestRunner.class)
public class FindPasswordTest {

	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void resetThePasswordWithTheSmsCodeThenLogIn() {
		String number = newNumber();
		signUp("62" + number, "forgot12");
		ActivityController<LoginActivity> login = openLogin(startMain());
		login.get().findViewById(R.id.login_tv_forgetpwd).performClick();
		idle();
		assertEquals(2, currentPage(login));
		type(page(login, 2), R.id.user_name, number);
		page(login, 2).findViewById(R.id.findpwd_btn).performClick();
		until("the code page", () -> currentPage(login) == 4);
		View code = page(login, 4);
		assertEquals(number, text(code, R.id.tv_send_phone));
		String sms = smsCode("62" + number);

		// Only the first digit changes, so the wrong code keeps the real code's length: a code
		// starting with 9 gets a 0 and any other gets a 9, e.g. "4821" becomes "9821".
		type(code, R.id.register_code, (sms.charAt(0) == '9' ? "0" : "9") + sms.substring(1));
		code.findViewById(R.id.email_register_button).performClick();
		untilToast(R.string.code_not_match);
		assertEquals(4, currentPage(login));

		type(code, R.id.register_code, sms);
		code.findViewById(R.id.email_register_button).performClick();
		until("the new password page", () -> currentPage(login) == 5);
		type(page(login, 5), R.id.password, "renewed1");
		page(login, 5).findViewById(R.id.email_sign_in_button).performClick();
		// The reset is confirmed by polling the login endpoint with the MD5 of the new password
		// until it answers code 0, not by anything on screen.
		until("the reset", () -> post("login", "phone_number", "62" + number, "password",
				MD5Util.generate("renewed1".getBytes())).contains("\"code\":0"));

		// Back to the login page, and in with the new password.
		for (int i = 0; i < 3; i++) {
			login.get().onBackPressed();
			idle();
		}
		assertEquals(0, currentPage(login));
		// `LoginView`'s fields are static, so they are set directly rather than looked up on page
		// 0.
		LoginView.user_name.setText(number);
		LoginView.et_password.setText("renewed1");
		login.get().findViewById(R.id.email_sign_in_button).performClick();
		until("the login screen closes", () -> login.get().isFinishing());
		assertLoggedIn("62" + number);
	}
}
