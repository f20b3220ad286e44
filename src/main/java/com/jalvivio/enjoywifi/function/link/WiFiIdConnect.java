package com.jalvivio.enjoywifi.function.link;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jalvivio.enjoywifi.bean.Data;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Login to a wifi.id hotspot's captive portal with a Wi-Fi card: find the portal through the
 * redirect of a plain web request, read its login-form data, post the card's account.
 */
public class WiFiIdConnect {

	private static final int MAX_REDIRECTS = 5;

	/**
	 * Follows the redirects of probeUrl and returns the last URL reached; probeUrl itself when no
	 * redirect came back (already online). Blocks: call it off the main thread.
	 */
	public static String getRedirectUrl(String probeUrl) {
		String url = probeUrl;
		try {
			for (int i = 0; i < MAX_REDIRECTS; i++) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				if (code < 300 || code >= 400 || location == null) {
					break;
				}
				url = new URL(new URL(url), location).toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * GET_WIFI_ID_DATA: params redirectUrl (the portal's data URL), referer (its login page);
	 * result = the login-form data as Data, error 1 when it cannot be read.
	 */
	public static void getWifiIdData(final HContext hContext) {
		Ion.with(hContext.context).load(hContext.params.get("redirectUrl"))
				.setHeader("Referer", hContext.params.get("referer"))
				.asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					hContext.result = new Gson().fromJson(response, Data.class);
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * WIFI_ID_LOGIN: posts username / password under the form's field names (usernameKey /
	 * passwordKey) to loginUrl. error 0 logged in, 2 the portal refused the card, 1 other failure.
	 */
	public static void wifiIdLogin(final HContext hContext) {
		Ion.with(hContext.context).load(hContext.params.get("loginUrl"))
				.setBodyParameter(hContext.params.get("usernameKey"), hContext.params.get("username"))
				.setBodyParameter(hContext.params.get("passwordKey"), hContext.params.get("password"))
				.asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					JSONObject json = JSONObject.parseObject(response);
					if (json.getIntValue("result") == 1) {
						hContext.error = 0;
					} else {
						hContext.error = 2;
					}
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}
}
