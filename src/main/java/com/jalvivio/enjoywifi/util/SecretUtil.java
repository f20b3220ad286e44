/*
 * Exposes three native methods; getIv alone needs an instance, the other two are static.
 */
package com.jalvivio.enjoywifi.util;

public class SecretUtil {
	public native static byte[] getResultOfKey();
	
	public native byte[] getIv();
	
	public native static String encodeWifiPassword();
}
