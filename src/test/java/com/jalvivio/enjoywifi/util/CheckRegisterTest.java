/*
 * Checks the registration input checks at their edges. Phone and password lengths are tried just
 * inside and just outside their ranges, with a separator or space rejected. E-mail needs a name
 * before the @ and a dotted domain. A wifi password is either an 8 to 63 character passphrase or a
 * 64-digit hex key.
 */
package com.jalvivio.enjoywifi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckRegisterTest {

	@Test
	public void phoneHas8To12Digits() {
		assertTrue(CheckRegister.checkPhone("81234567"));
		assertTrue(CheckRegister.checkPhone("812345678901"));
		assertFalse(CheckRegister.checkPhone("8123456"));
		assertFalse(CheckRegister.checkPhone("8123456789012"));
		assertFalse(CheckRegister.checkPhone("8123-45678"));
	}

	@Test
	public void emailNeedsNameAndDottedDomain() {
		assertTrue(CheckRegister.checkEmail("u1@mail.id"));
		assertTrue(CheckRegister.checkEmail("first.last+wifi@mail.co.id"));
		assertFalse(CheckRegister.checkEmail("u1@mail"));
		assertFalse(CheckRegister.checkEmail("@mail.id"));
		assertFalse(CheckRegister.checkEmail("u 1@mail.id"));
	}

	@Test
	public void passwordHas6To12CharactersWithoutSpaces() {
		assertTrue(CheckRegister.checkPassword("abc123"));
		assertTrue(CheckRegister.checkPassword("abcdef123456"));
		assertFalse(CheckRegister.checkPassword("abc12"));
		assertFalse(CheckRegister.checkPassword("abcdef1234567"));
		assertFalse(CheckRegister.checkPassword("abc 123"));
	}

	@Test
	public void wifiPasswordIsAWpaPassphraseOr64Hex() {
		assertTrue(CheckRegister.checkPassWifi("cafe1234"));
		// "a b" repeated 21 times is 63 characters with spaces, the longest passphrase shown
		// accepted.
		assertTrue(CheckRegister.checkPassWifi("a b".repeat(21)));
		// 21 × 3 + 1 = 64 hex digits in mixed case are accepted as a key, while 64 non-hex
		// characters below are not.
		assertTrue(CheckRegister.checkPassWifi("0aF".repeat(21) + "9"));
		assertFalse(CheckRegister.checkPassWifi("cafe123"));
		assertFalse(CheckRegister.checkPassWifi("x".repeat(64)));
		// Eleven characters, long enough, but the non-ASCII é makes it fail.
		assertFalse(CheckRegister.checkPassWifi("kata sandi\u00e9"));
	}
}
