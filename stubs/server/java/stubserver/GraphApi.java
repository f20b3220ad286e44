// Part of the replacement of the app's backend server: Facebook's Graph API (graph.facebook.com),
// the two calls the app makes after a first Facebook login: /me (the fields asked, for the account
// of the access token) and an account's profile picture (a redirect to the image, as Facebook
// answers). The accounts are seed.json's "facebook_users": id, access_token, picture (an image
// URL) and profile (name, gender, birthday MM/DD/YYYY; a field left out is one the user keeps to
// themselves).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GraphApi {

	/** Graph's error code for an unknown or expired token and for an unknown object. */
	static final int INVALID_TOKEN = 190, UNKNOWN_OBJECT = 803;

	private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture");

	private GraphApi() {
	}

	static void install() {
		StubServer.route("graph.facebook.com/v2.4/me", GraphApi::me);
		StubServer.route("graph.facebook.com/*", GraphApi::picture);
	}

	/** GET access_token, fields (comma-separated): the account's id and those of the fields it shares. */
	private static void me(Call call) {
		JSONObject account = account("access_token", call.params.get("access_token"));
		if (account == null) {
			error(call, INVALID_TOKEN, "Invalid OAuth access token.");
			return;
		}
		JSONObject profile = account.getJSONObject("profile");
		JSONObject me = new JSONObject();
		me.put("id", account.getString("id"));
		for (String field : call.params.getOrDefault("fields", "").split(",")) {
			if (profile.containsKey(field)) {
				me.put(field, profile.get(field));
			}
		}
		call.send(200, "application/json; charset=utf-8", JSON.toJSONString(me).getBytes(StandardCharsets.UTF_8));
	}

	/** GET /{id}/picture: a redirect to the account's picture; other paths (the SDK's own calls): an unknown object. */
	private static void picture(Call call) {
		Matcher m = PICTURE.matcher(call.path);
		JSONObject account = m.matches() ? account("id", m.group(1)) : null;
		if (account == null) {
			error(call, UNKNOWN_OBJECT, "Some of the aliases you requested do not exist: " + call.path);
			return;
		}
		call.redirect(account.getString("picture"));
	}

	private static JSONObject account(String field, String value) {
		JSONArray accounts = StubServer.seed().getJSONArray("facebook_users");
		for (int i = 0; i < accounts.size(); i++) {
			if (value != null && value.equals(accounts.getJSONObject(i).getString(field))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** 400 {"error":{"message","type":"OAuthException","code"}}, as Graph answers errors. */
	private static void error(Call call, int code, String message) {
		JSONObject error = new JSONObject();
		error.put("message", message);
		error.put("type", "OAuthException");
		error.put("code", code);
		JSONObject json = new JSONObject();
		json.put("error", error);
		call.send(400, "application/json; charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
	}
}
