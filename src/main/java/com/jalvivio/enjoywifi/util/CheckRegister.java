package com.jalvivio.enjoywifi.util;

public class CheckRegister {

	/**
	 * name@domain.tld
	 */
	public static boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 6 to 12 characters, printable ASCII without spaces.
	 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[\\x21-\\x7E]{6,12}");
	}

	/**
	 * The local number as typed, without the country code (shown beside it): 8 to 12 digits.
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("\\d{8,12}");
	}

	/**
	 * A WPA passphrase: 8 to 63 printable ASCII characters, or 64 hex digits.
	 */
	public static boolean checkPassWifi(String password) {
		return password != null && (password.matches("[\\x20-\\x7E]{8,63}") || password.matches("[0-9A-Fa-f]{64}"));
	}
}
