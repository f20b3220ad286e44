/*
 * Binds a phone to an account created through a Facebook login. Each test logs in with a new
 * Facebook uid and opens LoginActivity in bind mode. The bind mode starts on page 1, where the
 * number and a password are typed; submitting that page moves to page 3, the SMS code page.
 * `smsCode` reads the code from the stub server's log, and confirming page 3 finishes the bind.
 * The server stores the typed number with 62 in front, so every server-side check and lookup uses
 * that form.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Binding a phone to an account logged in with Facebook: LoginActivity in bind mode (the web pages' bindPhone). */
@RunWith(AppTestRunner.class)
public class BindPhoneTest {

	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		reset();
		main = startMain();
		// The uid includes `System.nanoTime()`, so each test starts from a Facebook account that
		// no earlier test has bound a phone to.
		facebookLogIn("fb" + System.nanoTime());
	}

	@After
	public void tearDown() {
		// Waits until Ion reports no pending request on three rounds in a row, so no late answer
		// reaches the next test's bus.
		settle();
	}

	@Test
	public void bindAPhoneWithItsSmsCode() {
		ActivityController<LoginActivity> bind = openBind();
		String number = newNumber();
		String sms = requestCode(bind, number);
		type(page(bind, 3), R.id.register_code, sms);
		page(bind, 3).findViewById(R.id.email_register_button).performClick();
		// On success the app shows the points dialog; the bind toast is the latest toast at that
		// moment.
		until("the points dialog", () -> promptDialog() != null);
		assertEquals(string(R.string.bind_success), toast());
		assertEquals("Points  50", text(promptDialog(), R.id.tv_points_num));
		// The app keeps the bound number in its server form: typing "8…" gives "628…".
		assertEquals("62" + number, GloableParams.userInfo.getPhone_number());
		// The bind screen closes itself after a successful bind, but asynchronously, so the test
		// waits for it.
		until("the screen closes", () -> bind.get().isFinishing());
		// The account now logs in with that phone and the password typed.
		assertEquals(0, JSON.parseObject(post("login", "phone_number", "62" + number, "password",
				MD5Util.generate("pass1234".getBytes()))).getIntValue("code"));
	}

	@Test
	public void aRegisteredNumberOrASecondPhoneIsRefused() {
		ActivityController<LoginActivity> bind = openBind();
		// With 62 in front, this number is Account.PHONE, the seeded account, so the server
		// refuses it as already registered.
		type(page(bind, 1), R.id.user_name, "81234567890");
		type(page(bind, 1), R.id.password, "pass1234");
		page(bind, 1).findViewById(R.id.email_register_button).performClick();
		untilToast(R.string.phone_has_registered);

		// The phone is bound behind the app's back, so the app still offers the bind screen. Only
		// the server's answer to the next bind reveals that the account already has a phone.
		bindDirectly(newNumber());
		bind.get().finish();
		ActivityController<LoginActivity> again = openBind();
		String sms = requestCode(again, newNumber());
		type(page(again, 3), R.id.register_code, sms);
		page(again, 3).findViewById(R.id.email_register_button).performClick();
		untilToast(R.string.acount_is_bound);
		// No extra wait is needed: by the time the refusal toast shows, the screen has already
		// been told to finish.
		assertTrue(again.get().isFinishing());
	}

	/** As WebViewContainer's bindPhone opens it. */
	private ActivityController<LoginActivity> openBind() {
		// Passes the same extra as the web pages' bindPhone; LoginActivity switches to bind mode
		// on it.
		Intent intent = new Intent(main.get(), LoginActivity.class).putExtra("to_bind_phone", 2);
		ActivityController<LoginActivity> bind = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		idle();
		// Bind mode reuses the register page (1) and only changes its title.
		assertEquals(1, currentPage(bind));
		assertEquals("Bind your phone", text(page(bind, 1), R.id.tv_bind_and_register_title));
		return bind;
	}

	/** Types the number and a password on the bind page: the SMS code page opens; the code sent. */
	private static String requestCode(ActivityController<LoginActivity> bind, String number) {
		View page = page(bind, 1);
		type(page, R.id.user_name, number);
		type(page, R.id.password, "pass1234");
		page.findViewById(R.id.email_register_button).performClick();
		until("the SMS code page", () -> currentPage(bind) == 3);
		// Returns only a code newer than any `smsCode` already returned for this phone, so a
		// second request never reuses an old code.
		return smsCode("62" + number);
	}

	/** The account binds a phone on the server (e.g. from another device). */
	private static void bindDirectly(String number) {
		post("send_code", "phone_number", "62" + number);
		// Posts straight to the server's bind API with the session the app holds. The phone goes
		// as third_uid, the SMS code as third_token, and the password is empty.
		String answer = post("third_bind", "user_id", GloableParams.userInfo.getId(), "access_token",
				GloableParams.userInfo.access_token, "third_type", "0", "third_uid", "62" + number,
				"third_token", smsCode("62" + number), "password", "");
		assertEquals(0, JSON.parseObject(answer).getIntValue("code"));
	}
}
