package com.jalvivio.enjoywifi.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with the key and IV of the native library (SecretUtil); UTF-8 text,
 * ciphertext as Base64 without line breaks. Used for the Wi-Fi and card passwords the server
 * sends and for the package name of the add-score request.
 */
public class DesPlus {

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * The ciphertext of text, or "" when it cannot be encrypted.
	 */
	public String encrypt(String text) {
		try {
			byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The plain text, or "" when text is not a ciphertext of this key (callers then use an empty
	 * password, which fails like a wrong one).
	 */
	public String decrypt(String text) {
		try {
			byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// The key and IV are read on each use, so creating a DesPlus needs no native library yet.
	private Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(SecretUtil.getResultOfKey())),
				new IvParameterSpec(new SecretUtil().getIv()));
		return cipher;
	}
}
