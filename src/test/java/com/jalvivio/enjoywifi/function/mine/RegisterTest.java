/*
 * Drives LoginActivity's registration pages, reached from the main screen. Choosing a country sets
 * the dialling code; a valid phone and password lead to the SMS code page (page 3), or straight to
 * a new account with a points dialog when the server needs no code. A short number, a bad password
 * or a registered phone are refused. setUp switches the login screen to the register page (page
 * 1); tearDown settles requests still running. serverNeedsCode changes the server's seed, and the
 * test that turns it off restores it in finally.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.view.widget.LoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

/** Registering with a phone number: LoginActivity's register and SMS code pages. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

	private ActivityController<MainActivity> main;
	private ActivityController<LoginActivity> login;

	@Before
	public void setUp() {
		reset();
		main = startMain();
		login = openLogin(main);
		login.get().findViewById(R.id.login_tv_regiest).performClick();
		idle();
		// Pages are counted from 0, the log-in page, to which the log-in offer returns.
		assertEquals(1, currentPage(login));
	}

	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void registerWithPhoneAndSmsCode() {
		View register = page(login, 1);
		register.findViewById(R.id.rl_country_select).performClick();
		ActivityController<UserInfoEidtActivity> countries = follow(login.get(), UserInfoEidtActivity.class);
		ListView list = (ListView) countries.get().findViewById(R.id.select_country_listview);
		// The assertions below identify the row at position 9 by the name and the code it fills
		// in.
		list.performItemClick(null, 9, 9); // Malaysia
		idle();
		assertTrue(countries.get().isFinishing());
		assertEquals("Malaysia", text(register, R.id.tv_select_country));
		assertEquals("+60", text(register, R.id.et_country_code));

		String number = newNumber();
		type(register, R.id.user_name, number);
		type(register, R.id.password, "pass1234");
		register.findViewById(R.id.email_register_button).performClick();
		until("the SMS code page", () -> currentPage(login) == 3);
		View code = page(login, 3);
		assertEquals(number, text(code, R.id.tv_send_phone));
		// The server knows the code by the full number: the dialling code without the plus sign,
		// then the digits typed.
		String sms = smsCode("60" + number);
		// The resend label must read 11 and one more digit before the resend text, e.g. "118…",
		// proving the countdown started and is running.
		until("the countdown", () -> text(code, R.id.tv_resend_code).matches("11\\d" + string(R.string.send_code_again)));

		type(code, R.id.register_code, sms);
		code.findViewById(R.id.email_register_button).performClick();
		until("the points dialog", () -> promptDialog() != null);
		// The toast and the points dialog both come from the successful registration.
		assertEquals(string(R.string.register_success_toast), toast());
		// 50 points is the registration bonus, also checked on the session's score below.
		assertEquals("Points  50", text(promptDialog(), R.id.tv_points_num));
		assertLoggedIn("60" + number);
		assertEquals(50, GloableParams.userInfo.getScore());
		// The login screen closes by itself after the dialog; savedLogin then checks that the
		// login was kept.
		until("the screen closes", () -> login.get().isFinishing());
		assertTrue(savedLogin());
	}

	@Test
	public void whenTheServerNeedsNoCodeTheAccountIsCreatedAtOnce() throws Exception {
		// Turning the code off changes the seed that later tests share, hence the restore in
		// finally.
		serverNeedsCode(false);
		try {
			View register = page(login, 1);
			String number = newNumber();
			type(register, R.id.user_name, number);
			type(register, R.id.password, "pass1234");
			register.findViewById(R.id.email_register_button).performClick();
			until("the points dialog", () -> promptDialog() != null);
			// The page stays 1: the code page never opens.
			assertEquals(1, currentPage(login));
			// No country was chosen here, so the number goes under 62 rather than 60.
			assertLoggedIn("62" + number);
			// LOG is copied before streaming so the scan runs over a fixed list; no SMS code may
			// have been made for this number.
			assertFalse(new ArrayList<String>(StubServer.LOG).stream().anyMatch(line -> line.startsWith("sms code for 62" + number)));
			until("the screen closes", () -> login.get().isFinishing());
		} finally {
			serverNeedsCode(true);
		}
	}

	@Test
	public void aShortNumberOrABadPasswordIsRefusedOnTheSpot() {
		View register = page(login, 1);
		// Both refusals happen synchronously in the click, so each toast can be read without
		// idling.
		type(register, R.id.user_name, "8123");
		type(register, R.id.password, "pass1234");
		register.findViewById(R.id.email_register_button).performClick();
		assertEquals(string(R.string.phone_format_error), toast());
		type(register, R.id.user_name, newNumber());
		type(register, R.id.password, "abc");
		register.findViewById(R.id.email_register_button).performClick();
		assertEquals(string(R.string.pass_format), toast());
		// After idling, still page 1 and no dialog proves nothing was sent.
		idle();
		assertEquals(1, currentPage(login));
		assertEquals(null, promptDialog());
	}

	@Test
	public void aRegisteredPhoneIsOfferedToLogInAndRefused() {
		View register = page(login, 1);
		// With the default code 62 this is the seeded user's number, 6281234567890.
		type(register, R.id.user_name, "81234567890");
		type(register, R.id.password, "pass1234");
		register.findViewById(R.id.email_register_button).performClick();
		until("the log-in offer", () -> promptDialog() != null);
		assertEquals(string(R.string.phone_is_register), text(promptDialog(), R.id.title_show_message));
		// Confirming the offer goes to the log-in page with the number filled in.
		promptDialog().findViewById(R.id.bt_sure).performClick();
		idle();
		assertEquals(0, currentPage(login));
		assertEquals("81234567890", LoginView.user_name.getText().toString());

		// A number registered elsewhere while its SMS code is being typed: the server refuses it (30002).
		login.get().findViewById(R.id.login_tv_regiest).performClick();
		idle();
		String number = newNumber();
		// Only the number is typed: the password field still holds "pass1234" from the first
		// attempt.
		type(register, R.id.user_name, number);
		register.findViewById(R.id.email_register_button).performClick();
		until("the SMS code page", () -> currentPage(login) == 3);
		String sms = smsCode("62" + number);
		// Registering the same number elsewhere after the code was sent makes the code step meet a
		// taken number.
		signUp("62" + number, "other123");
		type(page(login, 3), R.id.register_code, sms);
		page(login, 3).findViewById(R.id.email_register_button).performClick();
		until("the log-in offer", () -> promptDialog() != null);
		assertEquals(string(R.string.phone_is_register), text(promptDialog(), R.id.title_show_message));
		assertFalse(GloableParams.isLogin);
	}

	/** The server's setting (seed "sms".need_code), read through reflection: its JSON classes are not the sandbox's. */
	@SuppressWarnings("unchecked")
	private static void serverNeedsCode(boolean need) throws Exception {
		// seed is a static method, hence invoke with a null target; the map is changed in place.
		Map<String, Object> seed = (Map<String, Object>) StubServer.class.getMethod("seed").invoke(null);
		((Map<String, Object>) seed.get("sms")).put("need_code", need);
	}
}
