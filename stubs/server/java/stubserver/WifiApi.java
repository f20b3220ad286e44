// Part of the replacement of the app's backend server: the Wi-Fi side (shared passwords, the list
// for a scan, verification hotspots, uploads of scans, details and connection counts, the nearby
// map list, operation texts, banners, push tokens) and the ad stand-in feed.
// Shared Wi-Fi lives in memory, seeded from seed.json "wifis" (plain passwords there; answers
// carry them DES-encrypted).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WifiApi {

	/** Business codes of this area. */
	static final int MISSING_PARAM = 1001, BAD_PARAM = 1002, UNKNOWN_WIFI = 1004, NO_ADS = 1005;

	/** Shared networks by lower-case bssid; password in plain text. */
	private static final Map<String, JSONObject> WIFIS = new ConcurrentHashMap<>();
	/** Uploaded scans (UPLOAD_WIFI_ITEMS) by lower-case bssid. */
	private static final Map<String, JSONObject> UPLOADS = new ConcurrentHashMap<>();
	/** Push tokens by imei. */
	private static final Map<String, JSONObject> GCM_TOKENS = new ConcurrentHashMap<>();
	/** Ad clicks by ad id. */
	private static final Map<String, Integer> AD_CLICKS = new ConcurrentHashMap<>();

	private WifiApi() {
	}

	static void install() {
		JSONArray seeded = StubServer.seed().getJSONArray("wifis");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject wifi = (JSONObject) seeded.getJSONObject(i).clone();
			WIFIS.put(key(wifi.getString("bssid")), wifi);
		}
		StubServer.route("/v1/wifi/list", WifiApi::list);
		StubServer.route("/v1/wifi/verify", WifiApi::verify);
		StubServer.route("/v1/wifi/upload", WifiApi::upload);
		StubServer.route("/v1/wifi/share", WifiApi::share);
		StubServer.route("/v1/wifi/delete", WifiApi::delete);
		StubServer.route("/v1/wifi/join", WifiApi::join);
		StubServer.route("/v1/wifi/detail", WifiApi::detail);
		StubServer.route("/v1/wifi/nearby", WifiApi::nearby);
		StubServer.route("/v1/wifi/my_shared", WifiApi::myShared);
		StubServer.route("/v1/config/operation", WifiApi::operation);
		StubServer.route("/v1/config/banner", WifiApi::banner);
		StubServer.route("/v1/notify/gcm_token", WifiApi::gcmToken);
		StubServer.route("/v1/ads/list", WifiApi::adList);
		StubServer.route("/v1/ads/click", WifiApi::adClick);
	}

	/**
	 * The networks userId shared (userId 0: the anonymous shares of imei), as EnjoyWifiDetail
	 * fields, newest first.
	 */
	public static JSONArray sharedBy(long userId, String imei) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject wifi : WIFIS.values()) {
			if (isOwner(wifi, userId, imei)) {
				mine.add(wifi);
			}
		}
		mine.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("creationDate")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject wifi : mine) {
			JSONObject detail = new JSONObject();
			synchronized (wifi) {
				for (String field : new String[]{"ssid", "bssid", "score", "connection_count", "creationDate", "imei", "flag", "userId"}) {
					detail.put(field, wifi.get(field));
				}
			}
			out.add(detail);
		}
		return out;
	}

	/** POST wifis=[{bssid,...}] (a scan): the known networks among them. */
	private static void list(Call call) {
		JSONArray scanned = scanned(call);
		if (scanned == null) {
			return;
		}
		JSONObject result = new JSONObject();
		result.put("wifis", lookup(scanned, false));
		call.ok(result);
	}

	/** POST wifis=[UpdateWifiInfo] (saved networks): those known as web-login hotspots (wifiType 1). */
	private static void verify(Call call) {
		JSONArray scanned = scanned(call);
		if (scanned == null) {
			return;
		}
		JSONObject result = new JSONObject();
		result.put("wifis", lookup(scanned, true));
		call.ok(result);
	}

	/** POST wifis=[UpdateWifiInfo], imei: keeps the scans (location, wifiType). */
	private static void upload(Call call) {
		JSONArray scanned = scanned(call);
		if (scanned == null) {
			return;
		}
		int stored = 0;
		for (int i = 0; i < scanned.size(); i++) {
			JSONObject scan = scanned.getJSONObject(i);
			if (scan.getString("bssid") == null) {
				continue;
			}
			JSONObject upload = new JSONObject();
			for (String field : new String[]{"bssid", "ssid", "capabilities", "frequency", "level", "weight", "wifiType"}) {
				upload.put(field, scan.get(field));
			}
			upload.put("latitude", scan.getDoubleValue("latitude"));
			upload.put("longitude", scan.getDoubleValue("longitude"));
			upload.put("imei", call.params.get("imei"));
			upload.put("uploadDate", System.currentTimeMillis());
			UPLOADS.put(key(scan.getString("bssid")), upload);
			stored++;
		}
		JSONObject result = new JSONObject();
		result.put("count", stored);
		call.ok(result);
	}

	/**
	 * POST ssid, bssid, password (DES), capabilities, level, frequency, latitude, longitude, imei
	 * [, user_id, access_token]: result.bssid = the bssid when stored, "shared" when the same user
	 * (or the same device, anonymously) shared it before, else the other owner's marker;
	 * result.point = points credited.
	 */
	private static void share(Call call) {
		String bssid = call.params.get("bssid");
		String ssid = call.params.get("ssid");
		String encrypted = call.params.get("password");
		if (empty(bssid) || empty(ssid) || empty(encrypted)) {
			call.fail(MISSING_PARAM, "bssid, ssid and password are required");
			return;
		}
		String password;
		try {
			password = StubServer.desDecrypt(encrypted);
		} catch (IllegalArgumentException e) {
			call.fail(BAD_PARAM, "password is not DES text");
			return;
		}
		String imei = call.params.get("imei");
		JSONObject user = user(call);
		long userId = user == null ? 0 : user.getLongValue("id");
		int points = user == null ? 0 : StubServer.seed().getIntValue("share_points");

		String[] answer = new String[1];
		WIFIS.compute(key(bssid), (k, existing) -> {
			if (existing != null && existing.getIntValue("flag") != 1) {
				answer[0] = isOwner(existing, userId, imei) ? "shared" : ownerMarker(existing);
				return existing;
			}
			JSONObject wifi = new JSONObject();
			wifi.put("bssid", bssid);
			wifi.put("ssid", ssid);
			wifi.put("password", password);
			wifi.put("capabilities", call.params.get("capabilities"));
			wifi.put("level", intParam(call, "level", 0));
			wifi.put("frequency", intParam(call, "frequency", 0));
			wifi.put("weight", 50);
			wifi.put("flag", 0);
			wifi.put("wifiType", 0);
			wifi.put("latitude", doubleParam(call, "latitude"));
			wifi.put("longitude", doubleParam(call, "longitude"));
			wifi.put("imei", imei);
			wifi.put("userId", userId);
			wifi.put("score", points);
			wifi.put("connection_count", existing == null ? 0 : existing.getIntValue("connection_count"));
			wifi.put("average_speed", existing == null ? 0 : existing.getIntValue("average_speed"));
			wifi.put("creationDate", System.currentTimeMillis());
			answer[0] = bssid;
			return wifi;
		});
		JSONObject result = new JSONObject();
		result.put("bssid", answer[0]);
		if (answer[0].equals(bssid) && user != null) {
			result.put("point", points);
			result.put("score", UserApi.addScore(userId, points));
		} else {
			result.put("point", 0);
		}
		call.ok(result);
	}

	/** POST bssid: the shared password was wrong; drops the entry. result.status = "success". */
	private static void delete(Call call) {
		String bssid = call.params.get("bssid");
		if (empty(bssid)) {
			call.fail(MISSING_PARAM, "bssid is required");
			return;
		}
		JSONObject removed = WIFIS.remove(key(bssid));
		JSONObject result = new JSONObject();
		result.put("bssid", bssid);
		result.put("deleted", removed != null);
		result.put("status", "success");
		call.ok(result);
	}

	/** POST bssid: a user connected to a shared network; counts it. */
	private static void join(Call call) {
		JSONObject wifi = known(call);
		if (wifi == null) {
			return;
		}
		JSONObject result = new JSONObject();
		synchronized (wifi) {
			wifi.put("connection_count", wifi.getIntValue("connection_count") + 1);
			result.put("bssid", wifi.getString("bssid"));
			result.put("connection_count", wifi.getIntValue("connection_count"));
		}
		call.ok(result);
	}

	/** GET bssid: result.wifi = the shared network's details. */
	private static void detail(Call call) {
		JSONObject wifi = known(call);
		if (wifi == null) {
			return;
		}
		JSONObject result = new JSONObject();
		result.put("wifi", view(wifi));
		call.ok(result);
	}

	/**
	 * GET latitude, longitude [, is_filt=1]: result.wifis = shared and uploaded networks within
	 * seed "nearby_radius_m", nearest first; is_filt=1 leaves out flag 1 (unusable password).
	 */
	private static void nearby(Call call) {
		double lat, lng;
		try {
			lat = Double.parseDouble(call.params.get("latitude"));
			lng = Double.parseDouble(call.params.get("longitude"));
		} catch (RuntimeException e) {
			call.fail(MISSING_PARAM, "latitude and longitude are required");
			return;
		}
		boolean filter = "1".equals(call.params.get("is_filt"));
		double radius = StubServer.seed().getDoubleValue("nearby_radius_m");
		List<JSONObject> found = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (JSONObject wifi : WIFIS.values()) {
			JSONObject v = view(wifi);
			seen.add(key(v.getString("bssid")));
			found.add(v);
		}
		for (JSONObject upload : UPLOADS.values()) {
			if (!seen.contains(key(upload.getString("bssid")))) {
				found.add(uploadView(upload));
			}
		}
		JSONArray wifis = new JSONArray();
		for (JSONObject v : found) {
			double d = meters(lat, lng, v.getDoubleValue("latitude"), v.getDoubleValue("longitude"));
			if (d <= radius && !(filter && v.getIntValue("flag") == 1)) {
				v.put("distance", Math.round(d));
				wifis.add(v);
			}
		}
		wifis.sort(Comparator.comparingLong(o -> ((JSONObject) o).getLongValue("distance")));
		JSONObject result = new JSONObject();
		result.put("wifis", wifis);
		call.ok(result);
	}

	/** GET [user_id, access_token,] imei, page (from 1): result.wifis = 20 of the caller's shares. */
	private static void myShared(Call call) {
		JSONObject user = user(call);
		JSONArray all = sharedBy(user == null ? 0 : user.getLongValue("id"), call.params.get("imei"));
		int page = Math.max(1, intParam(call, "page", 1));
		JSONArray wifis = new JSONArray();
		for (int i = (page - 1) * 20; i < Math.min(all.size(), page * 20); i++) {
			wifis.add(all.get(i));
		}
		JSONObject result = new JSONObject();
		result.put("wifis", wifis);
		result.put("total", all.size());
		call.ok(result);
	}

	/** GET id="[1,2,...]" (or "[+10]"): result.operations = the operation texts with those ids. */
	private static void operation(Call call) {
		Set<String> ids = new HashSet<>();
		Matcher m = Pattern.compile("\\d+").matcher(call.params.getOrDefault("id", ""));
		while (m.find()) {
			ids.add(String.valueOf(Integer.parseInt(m.group())));
		}
		JSONArray operations = new JSONArray();
		JSONArray all = StubServer.seed().getJSONArray("operations");
		for (int i = 0; i < all.size(); i++) {
			JSONObject operation = all.getJSONObject(i);
			if (ids.isEmpty() || ids.contains(operation.getString("id"))) {
				operations.add(operation);
			}
		}
		JSONObject result = new JSONObject();
		result.put("operations", operations);
		call.ok(result);
	}

	/** GET: result.banners = the banners (PushInfo fields). */
	private static void banner(Call call) {
		JSONObject result = new JSONObject();
		result.put("banners", StubServer.seed().getJSONArray("banners"));
		call.ok(result);
	}

	/** POST token, imei [, user_id]: keeps the device's push token. */
	private static void gcmToken(Call call) {
		String token = call.params.get("token");
		String imei = call.params.get("imei");
		if (empty(token) || empty(imei)) {
			call.fail(MISSING_PARAM, "token and imei are required");
			return;
		}
		JSONObject entry = new JSONObject();
		entry.put("token", token);
		entry.put("imei", imei);
		entry.put("user_id", call.params.get("user_id"));
		GCM_TOKENS.put(imei, entry);
		call.ok(entry);
	}

	/** GET app_id, slot_id, num: result.ads = up to num ads of seed "ads". */
	private static void adList(Call call) {
		if (empty(call.params.get("app_id")) || empty(call.params.get("slot_id"))) {
			call.fail(MISSING_PARAM, "app_id and slot_id are required");
			return;
		}
		JSONArray all = StubServer.seed().getJSONArray("ads");
		int num = Math.min(all.size(), intParam(call, "num", all.size()));
		if (num <= 0) {
			call.fail(NO_ADS, "no ads");
			return;
		}
		JSONArray ads = new JSONArray();
		for (int i = 0; i < num; i++) {
			ads.add(all.get(i));
		}
		JSONObject result = new JSONObject();
		result.put("ads", ads);
		call.ok(result);
	}

	/** GET id: counts a click on an ad (its clickRecordUrl). */
	private static void adClick(Call call) {
		String id = call.params.get("id");
		if (empty(id)) {
			call.fail(MISSING_PARAM, "id is required");
			return;
		}
		JSONObject result = new JSONObject();
		result.put("id", id);
		result.put("clicks", AD_CLICKS.merge(id, 1, Integer::sum));
		call.ok(result);
	}

	// ---- helpers ----

	private static JSONArray scanned(Call call) {
		try {
			JSONArray scanned = JSON.parseArray(call.params.get("wifis"));
			if (scanned != null) {
				return scanned;
			}
		} catch (RuntimeException e) {
			// answered below
		}
		call.fail(MISSING_PARAM, "wifis (a JSON array) is required");
		return null;
	}

	/** The shared (or, for web-login hotspots, uploaded) networks among the scanned bssids. */
	private static JSONArray lookup(JSONArray scanned, boolean verifyOnly) {
		JSONArray wifis = new JSONArray();
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < scanned.size(); i++) {
			String bssid = scanned.getJSONObject(i).getString("bssid");
			if (bssid == null || !seen.add(key(bssid))) {
				continue;
			}
			JSONObject wifi = WIFIS.get(key(bssid));
			JSONObject v = null;
			if (wifi != null) {
				v = view(wifi);
			} else {
				JSONObject upload = UPLOADS.get(key(bssid));
				if (upload != null && upload.getIntValue("wifiType") == 1) {
					v = uploadView(upload);
				}
			}
			if (v != null && (!verifyOnly || v.getIntValue("wifiType") == 1)) {
				wifis.add(v);
			}
		}
		return wifis;
	}

	/** A shared network as answered: the password DES-encrypted (empty stays empty). */
	private static JSONObject view(JSONObject wifi) {
		JSONObject v;
		synchronized (wifi) {
			v = new JSONObject(new LinkedHashMap<>(wifi));
		}
		String password = v.getString("password");
		v.put("password", empty(password) ? "" : StubServer.desEncrypt(password));
		v.put("latitude", v.getDoubleValue("latitude"));
		v.put("longitude", v.getDoubleValue("longitude"));
		return v;
	}

	/** An uploaded scan in the answer's shape: no password. */
	private static JSONObject uploadView(JSONObject upload) {
		JSONObject v = new JSONObject(new LinkedHashMap<>(upload));
		v.put("password", "");
		v.put("flag", 0);
		v.put("userId", 0);
		v.put("score", 0);
		v.put("connection_count", 0);
		v.put("average_speed", 0);
		return v;
	}

	private static JSONObject known(Call call) {
		String bssid = call.params.get("bssid");
		if (empty(bssid)) {
			call.fail(MISSING_PARAM, "bssid is required");
			return null;
		}
		JSONObject wifi = WIFIS.get(key(bssid));
		if (wifi == null) {
			call.fail(UNKNOWN_WIFI, "no shared wifi " + bssid);
		}
		return wifi;
	}

	/** The logged-in user when user_id and access_token match, else null. */
	private static JSONObject user(Call call) {
		String userId = call.params.get("user_id");
		String token = call.params.get("access_token");
		if (empty(userId) || empty(token)) {
			return null;
		}
		return UserApi.userFor(userId, token);
	}

	private static boolean isOwner(JSONObject wifi, long userId, String imei) {
		long owner = wifi.getLongValue("userId");
		if (userId != 0) {
			return owner == userId;
		}
		return owner == 0 && imei != null && imei.equals(wifi.getString("imei"));
	}

	private static String ownerMarker(JSONObject wifi) {
		long owner = wifi.getLongValue("userId");
		return owner != 0 ? "shared_by_user_" + owner : "shared_by_anonymous";
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static String key(String bssid) {
		return bssid.toLowerCase();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int intParam(Call call, String name, int def) {
		try {
			return Integer.parseInt(call.params.get(name));
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double doubleParam(Call call, String name) {
		try {
			return Double.parseDouble(call.params.get(name));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
