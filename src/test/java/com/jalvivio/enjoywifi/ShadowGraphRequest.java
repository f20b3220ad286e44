package com.jalvivio.enjoywifi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The device's HTTP stack for the Facebook SDK's Graph requests (robolectric.properties). The SDK
 * puts every connection in chunked streaming mode; a phone's HttpURLConnection ignores that for a
 * GET, the JVM's, which Robolectric gives the app, fails such a GET before it is sent. The
 * connection is made as the SDK makes it, without that mode.
 */
@Implements(className = "com.facebook.GraphRequest")
public class ShadowGraphRequest {

	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent",
				ReflectionHelpers.<String>callStaticMethod(com.facebook.GraphRequest.class, "getUserAgent"));
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}
}
