package com.jalvivio.enjoywifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jalvivio.enjoywifi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class DesPlusTest {

	@Test
	public void encryptThenDecryptGivesTheText() {
		DesPlus des = new DesPlus();
		String cipher = des.encrypt("cafe 1234 kata sandi");
		assertNotEquals("cafe 1234 kata sandi", cipher);
		assertEquals("cafe 1234 kata sandi", des.decrypt(cipher));
		// The server's encoding is the same protocol.
		assertEquals("card501pw", des.decrypt(StubServer.desEncrypt("card501pw")));
		assertEquals("cafe1234", StubServer.desDecrypt(des.encrypt("cafe1234")));
	}

	@Test
	public void wrongInputDecryptsToEmpty() {
		DesPlus des = new DesPlus();
		// Not Base64, and Base64 that is no ciphertext of this key: callers then try an empty password.
		assertEquals("", des.decrypt("not a cipher!"));
		assertEquals("", des.decrypt("Y2FmZTEyMzQ="));
	}
}
