// Part of the replacement of the app's backend server: the user side (accounts and access tokens,
// SMS codes, Facebook login and binding, profiles and avatars, points, Wi-Fi cards, messages, the
// current activity, versions, feedback, push pages and statistics).
// Everything lives in memory, seeded from seed.json keys "users", "cards", "messages",
// "activities", "versions", "push_pages", "sms", "points" and "score_actions". Seeded users and
// cards carry plain passwords; users are kept with the MD5 hex the app sends, cards with the DES
// text the app decrypts. Handlers run one at a time (synchronized on this class).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserApi {

	/** Business codes of this area (besides 0). */
	static final int MISSING_PARAM = 30001, PHONE_REGISTERED = 30002, WRONG_CODE = 30003, WRONG_PASSWORD = 30004,
			UNKNOWN_USER = 30005, TOKEN_EXCEPTION = 30008, OTHER_LOGIN = 30009, BAD_PARAM = 30010,
			ALREADY_BOUND = 2003, NO_ACTIVITY = 40001, UNKNOWN_MESSAGE = 40002, UNKNOWN_CARD = 40003,
			ALREADY_REWARDED = 8001, UNKNOWN_ACTION = 8002, BAD_PACKAGE = 8003;
	/** Points for editing the profile the first time: avatar, other fields, both. */
	static final int FIRST_AVATAR = 1, FIRST_INFO = 2;
	/** Message ids the app keeps for its own local messages. */
	private static final Set<Long> LOCAL_MESSAGE_IDS = new HashSet<Long>(java.util.Arrays.asList(101L, 102L));

	private static final Map<Long, JSONObject> USERS = new LinkedHashMap<>();
	/** Tokens replaced by a later login, with their user id (30009 instead of 30008). */
	private static final Map<String, Long> OLD_TOKENS = new HashMap<>();
	/** The last SMS code sent to each phone number. */
	private static final Map<String, String> SMS_CODES = new HashMap<>();
	private static final Map<Long, byte[]> AVATARS = new HashMap<>();
	private static final Map<Long, JSONObject> CARDS = new LinkedHashMap<>();
	private static final Map<Long, JSONObject> MESSAGES = new LinkedHashMap<>();
	/** How often each (user or device, action, package) was rewarded. */
	private static final Map<String, Integer> REWARDS = new HashMap<>();
	private static final List<JSONObject> FEEDBACKS = new ArrayList<>();
	private static final List<JSONObject> USER_ACTIONS = new ArrayList<>();
	private static final List<JSONObject> CONN_INFOS = new ArrayList<>();
	private static final Map<String, JSONObject> FIRST_OPENS = new LinkedHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static long nextUserId, nextMessageId;

	private UserApi() {
	}

	static synchronized void install() {
		JSONObject seed = StubServer.seed();
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; i < users.size(); i++) {
			JSONObject user = (JSONObject) users.getJSONObject(i).clone();
			user.put("password", md5(user.getString("password")));
			user.put("access_token", "");
			USERS.put(user.getLong("id"), user);
			nextUserId = Math.max(nextUserId, user.getLongValue("id"));
		}
		JSONArray cards = seed.getJSONArray("cards");
		for (int i = 0; i < cards.size(); i++) {
			JSONObject card = (JSONObject) cards.getJSONObject(i).clone();
			card.put("password", StubServer.desEncrypt(card.getString("password")));
			CARDS.put(card.getLong("id"), card);
		}
		JSONArray messages = seed.getJSONArray("messages");
		for (int i = 0; i < messages.size(); i++) {
			JSONObject message = (JSONObject) messages.getJSONObject(i).clone();
			MESSAGES.put(message.getLong("id"), message);
			nextMessageId = Math.max(nextMessageId, message.getLongValue("id"));
		}

		StubServer.route("/v1/user/login", UserApi::login);
		StubServer.route("/v1/user/third_login", UserApi::thirdLogin);
		StubServer.route("/v1/user/check_phone", UserApi::checkPhone);
		StubServer.route("/v1/user/need_code", UserApi::needCode);
		StubServer.route("/v1/user/send_code", UserApi::sendCode);
		StubServer.route("/v1/user/register", UserApi::register);
		StubServer.route("/v1/user/third_bind", UserApi::thirdBind);
		StubServer.route("/v1/user/check_code", UserApi::checkCode);
		StubServer.route("/v1/user/reset_password", UserApi::resetPassword);
		StubServer.route("/v1/user/modify_password", UserApi::modifyPassword);
		StubServer.route("/v1/user/update", UserApi::update);
		StubServer.route("/v1/user/info", UserApi::info);
		StubServer.route("/v1/user/avatar", UserApi::avatar);
		StubServer.route("/v1/user/feedback", UserApi::feedback);
		StubServer.route("/v1/user/add_score", UserApi::addScoreAction);
		StubServer.route("/v1/card/list", UserApi::cardList);
		StubServer.route("/v1/card/status", UserApi::cardStatus);
		StubServer.route("/v1/config/version", UserApi::version);
		StubServer.route("/v1/notify/timeline", UserApi::timeline);
		StubServer.route("/v1/notify/get", UserApi::message);
		StubServer.route("/v1/notify/delete", UserApi::deleteMessages);
		StubServer.route("/v1/notify/push_page", UserApi::pushPage);
		StubServer.route("/v1/activity/current", UserApi::currentActivity);
		StubServer.route("/v1/statistics/first_open", UserApi::firstOpen);
		StubServer.route("/v1/statistics/user_action", UserApi::userAction);
		StubServer.route("/v1/statistics/conn_info", UserApi::connInfo);
	}

	// ---- helpers for the other areas ----

	/** The user record when accessToken is the current token of userId, else null. */
	public static synchronized JSONObject userFor(String userId, String accessToken) {
		JSONObject user = userById(userId);
		if (user == null || empty(accessToken) || !accessToken.equals(user.getString("access_token"))) {
			return null;
		}
		return user;
	}

	/** Adds points to the user; the new score (0 for an unknown user). */
	public static synchronized int addScore(long userId, int points) {
		JSONObject user = USERS.get(userId);
		if (user == null) {
			return 0;
		}
		user.put("score", user.getIntValue("score") + points);
		return user.getIntValue("score");
	}

	/** The Wi-Fi card with that account (password DES-encrypted), or null. */
	public static synchronized JSONObject findCardByAccount(String account) {
		for (JSONObject card : CARDS.values()) {
			if (card.getString("account").equals(account)) {
				return card;
			}
		}
		return null;
	}

	// ---- accounts ----

	/** POST phone_number | email | user_name, password (MD5): result.user with a new access_token. */
	private static synchronized void login(Call call) {
		JSONObject user;
		if (!empty(call.params.get("phone_number"))) {
			user = findBy("phone_number", call.params.get("phone_number"));
		} else if (!empty(call.params.get("email"))) {
			user = findBy("email", call.params.get("email"));
		} else if (!empty(call.params.get("user_name"))) {
			user = findBy("user_name", call.params.get("user_name"));
		} else {
			call.fail(MISSING_PARAM, "phone_number, email or user_name is required");
			return;
		}
		if (user == null) {
			call.fail(UNKNOWN_USER, "unknown user");
			return;
		}
		String password = call.params.get("password");
		if (empty(user.getString("password")) || !user.getString("password").equalsIgnoreCase(password)) {
			call.fail(WRONG_PASSWORD, "wrong password");
			return;
		}
		newToken(user);
		JSONObject result = new JSONObject();
		result.put("user", publicUser(user, true));
		call.ok(result);
	}

	/**
	 * POST third_type ("2" Facebook), third_uid, third_token: logs in the account bound to that
	 * uid, creating it the first time (result.first_login true).
	 */
	private static synchronized void thirdLogin(Call call) {
		String type = call.params.get("third_type");
		String uid = call.params.get("third_uid");
		if (empty(uid) || empty(call.params.get("third_token"))) {
			call.fail(MISSING_PARAM, "third_uid and third_token are required");
			return;
		}
		if (!"2".equals(type)) {
			call.fail(BAD_PARAM, "unknown third_type " + type);
			return;
		}
		JSONObject user = findBy("facebook_uid", uid);
		boolean first = user == null;
		if (first) {
			user = newUser("", "", call.params.get("imei"));
			user.put("facebook_uid", uid);
		}
		newToken(user);
		JSONObject result = new JSONObject();
		result.put("user", publicUser(user, true));
		result.put("first_login", first);
		call.ok(result);
	}

	/** GET phone_number: result.registered. */
	private static synchronized void checkPhone(Call call) {
		if (empty(call.params.get("phone_number"))) {
			call.fail(MISSING_PARAM, "phone_number is required");
			return;
		}
		JSONObject result = new JSONObject();
		result.put("registered", findBy("phone_number", call.params.get("phone_number")) != null);
		call.ok(result);
	}

	/** GET: result.need_code, whether registering needs an SMS code (seed "sms".need_code). */
	private static synchronized void needCode(Call call) {
		JSONObject result = new JSONObject();
		result.put("need_code", needsCode());
		call.ok(result);
	}

	/** POST phone_number: "sends" a new 6-digit code (written to the log). */
	private static synchronized void sendCode(Call call) {
		String phone = call.params.get("phone_number");
		if (empty(phone)) {
			call.fail(MISSING_PARAM, "phone_number is required");
			return;
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		SMS_CODES.put(phone, code);
		StubServer.log("sms code for " + phone + ": " + code);
		JSONObject result = new JSONObject();
		result.put("phone_number", phone);
		call.ok(result);
	}

	/**
	 * POST phone_number, password (MD5), code (the SMS code; "1001" when none is needed): the
	 * new account, logged in (result.user), and the points it got (result.score).
	 */
	private static synchronized void register(Call call) {
		String phone = call.params.get("phone_number");
		String password = call.params.get("password");
		if (empty(phone) || empty(password)) {
			call.fail(MISSING_PARAM, "phone_number and password are required");
			return;
		}
		if (findBy("phone_number", phone) != null) {
			call.fail(PHONE_REGISTERED, "phone number already registered");
			return;
		}
		if (!codeValid(phone, call.params.get("code"), true)) {
			call.fail(WRONG_CODE, "wrong code");
			return;
		}
		SMS_CODES.remove(phone);
		JSONObject user = newUser(phone, password, call.params.get("imei"));
		newToken(user);
		JSONObject result = new JSONObject();
		result.put("user", publicUser(user, true));
		result.put("score", user.getIntValue("score"));
		call.ok(result);
	}

	/**
	 * POST user_id, access_token, third_type, third_uid, third_token, password (MD5 or ""):
	 * binds a phone (type "0"; third_token = SMS code or "1001") or a Facebook account (type "2")
	 * to the user. 2003 when it belongs to another user or the user has one already. The first
	 * bind of each kind gives points (result.score).
	 */
	private static synchronized void thirdBind(Call call) {
		JSONObject user = authorized(call);
		if (user == null) {
			return;
		}
		String type = call.params.get("third_type");
		String uid = call.params.get("third_uid");
		if (empty(uid)) {
			call.fail(MISSING_PARAM, "third_uid is required");
			return;
		}
		String field;
		String rewardFlag;
		if ("0".equals(type)) {
			field = "phone_number";
			rewardFlag = "bind_phone";
		} else if ("2".equals(type)) {
			field = "facebook_uid";
			rewardFlag = "bind_facebook";
		} else {
			call.fail(BAD_PARAM, "unknown third_type " + type);
			return;
		}
		if (findBy(field, uid) != null || !empty(user.getString(field))) {
			call.fail(ALREADY_BOUND, "already bound");
			return;
		}
		if (field.equals("phone_number")) {
			if (!codeValid(uid, call.params.get("third_token"), true)) {
				call.fail(WRONG_CODE, "wrong code");
				return;
			}
			SMS_CODES.remove(uid);
			if (!empty(call.params.get("password"))) {
				user.put("password", call.params.get("password"));
			}
		} else if (empty(call.params.get("third_token"))) {
			call.fail(MISSING_PARAM, "third_token is required");
			return;
		}
		user.put(field, uid);
		int points = 0;
		if (!user.getBooleanValue(rewardFlag + "_rewarded")) {
			user.put(rewardFlag + "_rewarded", true);
			points = points(rewardFlag);
			addScore(user.getLongValue("id"), points);
		}
		JSONObject result = new JSONObject();
		result.put("user", publicUser(user, false));
		result.put("score", points);
		call.ok(result);
	}

	/** POST phone_number, code: code 0 when it is the last SMS code sent to that number. */
	private static synchronized void checkCode(Call call) {
		if (!codeValid(call.params.get("phone_number"), call.params.get("code"), false)) {
			call.fail(WRONG_CODE, "wrong code");
			return;
		}
		call.ok(new JSONObject());
	}

	/** POST phone_number, code, password (MD5): the user's new password. */
	private static synchronized void resetPassword(Call call) {
		String phone = call.params.get("phone_number");
		if (empty(phone) || empty(call.params.get("password"))) {
			call.fail(MISSING_PARAM, "phone_number and password are required");
			return;
		}
		JSONObject user = findBy("phone_number", phone);
		if (user == null) {
			call.fail(UNKNOWN_USER, "unknown user");
			return;
		}
		if (!codeValid(phone, call.params.get("code"), false)) {
			call.fail(WRONG_CODE, "wrong code");
			return;
		}
		SMS_CODES.remove(phone);
		user.put("password", call.params.get("password"));
		call.ok(new JSONObject());
	}

	/** POST user_id, access_token, old_password, new_password (both MD5). */
	private static synchronized void modifyPassword(Call call) {
		JSONObject user = authorized(call);
		if (user == null) {
			return;
		}
		if (empty(call.params.get("new_password"))) {
			call.fail(MISSING_PARAM, "new_password is required");
			return;
		}
		if (!user.getString("password").equalsIgnoreCase(call.params.get("old_password"))) {
			call.fail(WRONG_PASSWORD, "wrong password");
			return;
		}
		user.put("password", call.params.get("new_password"));
		call.ok(new JSONObject());
	}

	/**
	 * POST (form or multipart) user_id, access_token, user_name, phone_number, email, age, gender
	 * ("m"/"f"), file (avatar image): stores what changed. Code 1/2/3 = points for the first
	 * avatar / first other change / both (result.score = the points), else 0; result.user.
	 */
	private static synchronized void update(Call call) {
		JSONObject user = authorized(call);
		if (user == null) {
			return;
		}
		String phone = call.params.get("phone_number");
		if (!empty(phone) && !phone.equals(user.getString("phone_number"))) {
			if (findBy("phone_number", phone) != null) {
				call.fail(PHONE_REGISTERED, "phone number already registered");
				return;
			}
			user.put("phone_number", phone);
		}
		String email = call.params.get("email");
		if (!empty(email)) {
			user.put("email", email);
		}
		boolean infoChanged = false;
		String name = call.params.get("user_name");
		if (!empty(name) && !name.equals(user.getString("user_name"))) {
			user.put("user_name", name);
			infoChanged = true;
		}
		int age = intParam(call, "age", 0);
		if (age > 0 && age != user.getIntValue("age")) {
			user.put("age", age);
			infoChanged = true;
		}
		String gender = gender(call.params.get("gender"));
		if (!empty(gender) && !gender.equals(user.getString("gender"))) {
			user.put("gender", gender);
			infoChanged = true;
		}
		byte[] avatar = call.files.get("file");
		boolean avatarChanged = avatar != null && avatar.length > 0;
		if (avatarChanged) {
			long id = user.getLongValue("id");
			AVATARS.put(id, avatar);
			user.put("avatar", "http://" + call.host + "/v1/user/avatar?id=" + id + "&v=" + System.currentTimeMillis());
		}

		int code = 0;
		int points = 0;
		String imei = call.params.get("imei");
		if (avatarChanged && !user.getBooleanValue("avatar_rewarded")) {
			user.put("avatar_rewarded", true);
			code += FIRST_AVATAR;
			points += points("first_avatar");
			addMessage(imei, 9, "First avatar", "You got " + points("first_avatar") + " points for your first avatar.");
		}
		if (infoChanged && !user.getBooleanValue("info_rewarded")) {
			user.put("info_rewarded", true);
			code += FIRST_INFO;
			points += points("first_info");
			addMessage(imei, 8, "First profile", "You got " + points("first_info") + " points for completing your profile.");
		}
		addScore(user.getLongValue("id"), points);
		JSONObject result = new JSONObject();
		result.put("user", publicUser(user, false));
		result.put("score", points);
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("msg", code == 0 ? "ok" : "points for the first edit");
		json.put("result", result);
		call.send(200, "application/json; charset=utf-8",
				JSON.toJSONString(json, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	/** GET user_id, access_token: result.user (its score is what the app reads). */
	private static synchronized void info(Call call) {
		JSONObject user = authorized(call);
		if (user == null) {
			return;
		}
		JSONObject result = new JSONObject();
		result.put("user", publicUser(user, false));
		call.ok(result);
	}

	/** GET id: the uploaded avatar image. */
	private static synchronized void avatar(Call call) {
		byte[] image = AVATARS.get(parseLong(call.params.get("id"), 0));
		if (image == null) {
			call.send(404, "text/plain; charset=utf-8", "no avatar".getBytes(StandardCharsets.UTF_8));
			return;
		}
		call.send(200, "image/jpeg", image);
	}

	/** POST imei, contact, content: stores the feedback; result.id. */
	private static synchronized void feedback(Call call) {
		if (empty(call.params.get("contact")) || empty(call.params.get("content"))) {
			call.fail(MISSING_PARAM, "contact and content are required");
			return;
		}
		JSONObject feedback = new JSONObject();
		feedback.put("id", FEEDBACKS.size() + 1);
		feedback.put("imei", call.params.get("imei"));
		feedback.put("user_id", call.params.get("user_id"));
		feedback.put("contact", call.params.get("contact"));
		feedback.put("content", call.params.get("content"));
		feedback.put("created_at", System.currentTimeMillis());
		FEEDBACKS.add(feedback);
		StubServer.log("feedback from " + feedback.getString("contact") + ": " + feedback.getString("content"));
		JSONObject result = new JSONObject();
		result.put("id", feedback.getIntValue("id"));
		call.ok(result);
	}

	/**
	 * POST action, package (DES of "imei_package"), imei [, user_id, access_token]: gives the
	 * action's points (seed "score_actions": points, limit per user or device and package);
	 * 8001 once the limit is reached. result.score = points given, result.total = the user's
	 * score (logged in only).
	 */
	private static synchronized void addScoreAction(Call call) {
		String action = call.params.get("action");
		JSONObject rule = StubServer.seed().getJSONObject("score_actions").getJSONObject(empty(action) ? "" : action);
		if (rule == null) {
			call.fail(UNKNOWN_ACTION, "unknown action " + action);
			return;
		}
		String imei = call.params.get("imei");
		String pkg = "";
		if (!empty(call.params.get("package"))) {
			String plain;
			try {
				plain = StubServer.desDecrypt(call.params.get("package"));
			} catch (IllegalArgumentException e) {
				call.fail(BAD_PACKAGE, "package is not readable");
				return;
			}
			int sep = plain.indexOf('_');
			if (sep < 0 || !plain.substring(0, sep).equals(imei)) {
				call.fail(BAD_PACKAGE, "package does not belong to this device");
				return;
			}
			pkg = plain.substring(sep + 1);
		}
		JSONObject user = userFor(call.params.get("user_id"), call.params.get("access_token"));
		String who = user == null ? "imei:" + imei : "user:" + user.getLongValue("id");
		String key = who + "|" + action + "|" + pkg;
		int times = REWARDS.getOrDefault(key, 0);
		if (times >= rule.getIntValue("limit")) {
			call.fail(ALREADY_REWARDED, "already rewarded");
			return;
		}
		REWARDS.put(key, times + 1);
		int points = rule.getIntValue("points");
		JSONObject result = new JSONObject();
		result.put("score", points);
		if (user != null) {
			result.put("total", addScore(user.getLongValue("id"), points));
		}
		call.ok(result);
	}

	// ---- cards ----

	/** GET user_id, access_token, page_num, page_size: result.cards, the user's Wi-Fi cards. */
	private static synchronized void cardList(Call call) {
		JSONObject user = authorized(call);
		if (user == null) {
			return;
		}
		int page = Math.max(1, intParam(call, "page_num", 1));
		int size = Math.max(1, intParam(call, "page_size", 50));
		List<JSONObject> own = new ArrayList<>();
		for (JSONObject card : CARDS.values()) {
			if (card.getLongValue("alloatUid") == user.getLongValue("id")) {
				own.add(card);
			}
		}
		JSONArray cards = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(own.size(), page * size); i++) {
			JSONObject card = own.get(i);
			refreshCard(card);
			cards.add(card.clone());
		}
		JSONObject result = new JSONObject();
		result.put("cards", cards);
		result.put("total", own.size());
		call.ok(result);
	}

	/** POST user_id, access_token, card_id, status (15 in use, 20 used up, -1 error). */
	private static synchronized void cardStatus(Call call) {
		JSONObject user = authorized(call);
		if (user == null) {
			return;
		}
		JSONObject card = CARDS.get(parseLong(call.params.get("card_id"), -1));
		if (card == null || card.getLongValue("alloatUid") != user.getLongValue("id")) {
			call.fail(UNKNOWN_CARD, "no such card");
			return;
		}
		int status = intParam(call, "status", Integer.MIN_VALUE);
		if (status == Integer.MIN_VALUE) {
			call.fail(MISSING_PARAM, "status is required");
			return;
		}
		if (status == 15 && card.getLongValue("useDate") == 0) {
			card.put("useDate", System.currentTimeMillis());
		}
		card.put("status", status);
		refreshCard(card);
		JSONObject result = new JSONObject();
		result.put("card", card.clone());
		call.ok(result);
	}

	/** A card in use gets its remaining seconds; at 0 it is used up. */
	private static void refreshCard(JSONObject card) {
		if (card.getIntValue("status") != 15) {
			return;
		}
		long end = card.getLongValue("useDate") + card.getLongValue("duration") * 3600 * 1000;
		long left = Math.max(0, (end - System.currentTimeMillis()) / 1000);
		card.put("surplusSecond", left);
		card.put("endTime", end);
		if (left == 0) {
			card.put("status", 20);
		}
	}

	// ---- versions, messages, activity, push pages ----

	/**
	 * GET version (the app's version code): when the seed has a higher one, result {url,
	 * version_code, version_name, force_update} (force when a skipped version forces it); else
	 * an empty result.
	 */
	private static synchronized void version(Call call) {
		int current = intParam(call, "version", 0);
		JSONArray versions = StubServer.seed().getJSONArray("versions");
		JSONObject latest = null;
		boolean force = false;
		for (int i = 0; i < versions.size(); i++) {
			JSONObject version = versions.getJSONObject(i);
			if (version.getIntValue("version_code") > current) {
				force |= version.getBooleanValue("force_update");
				if (latest == null || version.getIntValue("version_code") > latest.getIntValue("version_code")) {
					latest = version;
				}
			}
		}
		JSONObject result = new JSONObject();
		if (latest != null) {
			result.put("url", latest.getString("url"));
			result.put("version_code", latest.getIntValue("version_code"));
			result.put("version_name", latest.getString("version_name"));
			result.put("force_update", force);
		}
		call.ok(result);
	}

	/**
	 * GET imei, max_id (older than it; 0 = newest), since_id (newer than it), count: result.notifies,
	 * newest first, the messages for everyone (imei "") and for this device.
	 */
	private static synchronized void timeline(Call call) {
		String imei = call.params.get("imei");
		long maxId = parseLong(call.params.get("max_id"), 0);
		long sinceId = parseLong(call.params.get("since_id"), 0);
		int count = Math.max(1, intParam(call, "count", 20));
		List<JSONObject> visible = new ArrayList<>();
		for (JSONObject message : MESSAGES.values()) {
			long id = message.getLongValue("id");
			if (visibleTo(message, imei) && (maxId <= 0 || id < maxId) && id > sinceId) {
				visible.add(message);
			}
		}
		visible.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
		JSONArray notifies = new JSONArray();
		for (int i = 0; i < Math.min(count, visible.size()); i++) {
			JSONObject message = visible.get(i);
			JSONObject item = new JSONObject();
			item.put("id", message.getLongValue("id"));
			item.put("title", message.getString("title"));
			item.put("created_at", message.getLongValue("created_at"));
			item.put("imei", message.getString("imei"));
			item.put("type", message.getIntValue("type"));
			item.put("is_click", 0);
			notifies.add(item);
		}
		JSONObject result = new JSONObject();
		result.put("notifies", notifies);
		call.ok(result);
	}

	/** GET id: result.notify, the whole message (brief_desc, picUrl). */
	private static synchronized void message(Call call) {
		JSONObject message = MESSAGES.get(parseLong(call.params.get("id"), -1));
		if (message == null) {
			call.fail(UNKNOWN_MESSAGE, "no such message");
			return;
		}
		JSONObject notify = (JSONObject) message.clone();
		notify.put("is_click", 0);
		JSONObject result = new JSONObject();
		result.put("notify", notify);
		call.ok(result);
	}

	/** POST id = JSON array of ids: removes those messages; result.deleted = how many. */
	private static synchronized void deleteMessages(Call call) {
		JSONArray ids;
		try {
			ids = JSON.parseArray(call.params.get("id"));
		} catch (Exception e) {
			ids = null;
		}
		if (ids == null) {
			call.fail(MISSING_PARAM, "id must be a JSON array of message ids");
			return;
		}
		int deleted = 0;
		for (int i = 0; i < ids.size(); i++) {
			if (MESSAGES.remove(ids.getLong(i)) != null) {
				deleted++;
			}
		}
		JSONObject result = new JSONObject();
		result.put("deleted", deleted);
		call.ok(result);
	}

	/** GET: result.pages, the pushed pages {htmUrl, url, lastChangeDate} (seed "push_pages"). */
	private static synchronized void pushPage(Call call) {
		JSONObject result = new JSONObject();
		result.put("pages", StubServer.seed().getJSONArray("push_pages"));
		call.ok(result);
	}

	/**
	 * GET: result.currentActivity {id, flag, text, activity_url, created_at}, the seeded activity
	 * running now (start_at &lt;= now &lt; end_at, 0 = open); none: code 40001.
	 */
	private static synchronized void currentActivity(Call call) {
		long now = System.currentTimeMillis();
		JSONArray activities = StubServer.seed().getJSONArray("activities");
		for (int i = 0; i < activities.size(); i++) {
			JSONObject activity = activities.getJSONObject(i);
			long start = activity.getLongValue("start_at");
			long end = activity.getLongValue("end_at");
			if (start <= now && (end == 0 || now < end)) {
				JSONObject current = new JSONObject();
				current.put("id", activity.getString("id"));
				current.put("flag", activity.getString("flag"));
				current.put("text", activity.getString("text"));
				current.put("activity_url", activity.getString("activity_url"));
				current.put("created_at", activity.getString("created_at"));
				JSONObject result = new JSONObject();
				result.put("currentActivity", current);
				call.ok(result);
				return;
			}
		}
		call.fail(NO_ACTIVITY, "no current activity");
	}

	// ---- statistics ----

	/** POST imei, version, product_model, language, channel, latitude, longitude: result.first. */
	private static synchronized void firstOpen(Call call) {
		String imei = call.params.get("imei");
		if (empty(imei)) {
			call.fail(MISSING_PARAM, "imei is required");
			return;
		}
		boolean first = !FIRST_OPENS.containsKey(imei);
		if (first) {
			FIRST_OPENS.put(imei, new JSONObject(new LinkedHashMap<String, Object>(call.params)));
		}
		JSONObject result = new JSONObject();
		result.put("first", first);
		call.ok(result);
	}

	/** POST data = JSON array of UserAction: result.count stored. */
	private static synchronized void userAction(Call call) {
		store(call, USER_ACTIONS);
	}

	/** POST data = JSON array of {bssid, ssid, startTime, endTime}: result.count stored. */
	private static synchronized void connInfo(Call call) {
		store(call, CONN_INFOS);
	}

	private static void store(Call call, List<JSONObject> into) {
		JSONArray data;
		try {
			data = JSON.parseArray(call.params.get("data"));
		} catch (Exception e) {
			data = null;
		}
		if (data == null) {
			call.fail(MISSING_PARAM, "data must be a JSON array");
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			JSONObject item = data.getJSONObject(i);
			item.put("imei", call.params.get("imei"));
			into.add(item);
		}
		JSONObject result = new JSONObject();
		result.put("count", data.size());
		call.ok(result);
	}

	// ---- users ----

	/**
	 * The user for user_id/access_token; otherwise answers 30009 (a token replaced by a later
	 * login) or 30008 (any other token) and returns null.
	 */
	private static JSONObject authorized(Call call) {
		String userId = call.params.get("user_id");
		String token = call.params.get("access_token");
		JSONObject user = userFor(userId, token);
		if (user == null) {
			Long owner = empty(token) ? null : OLD_TOKENS.get(token);
			if (owner != null && owner.equals(parseLong(userId, -1))) {
				call.fail(OTHER_LOGIN, "logged in elsewhere");
			} else {
				call.fail(TOKEN_EXCEPTION, "token exception");
			}
		}
		return user;
	}

	private static JSONObject newUser(String phone, String password, String imei) {
		long now = System.currentTimeMillis();
		JSONObject user = new JSONObject();
		user.put("id", ++nextUserId);
		user.put("phone_number", phone);
		user.put("user_name", "");
		user.put("email", "");
		user.put("password", password);
		user.put("avatar", "");
		user.put("age", 0);
		user.put("gender", "");
		user.put("score", points("register"));
		user.put("created_at", now);
		user.put("time", now);
		user.put("access_token", "");
		USERS.put(user.getLong("id"), user);
		addMessage(imei, 1, "Welcome to EnjoyWifi", "You got " + points("register") + " points for registering.");
		return user;
	}

	/** A new access token; the old one answers 30009 from now on. */
	private static void newToken(JSONObject user) {
		String old = user.getString("access_token");
		if (!empty(old)) {
			OLD_TOKENS.put(old, user.getLongValue("id"));
		}
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		user.put("access_token", token.toString());
		user.put("time", System.currentTimeMillis());
	}

	/** The fields the app reads (UserInfo); the token only for a login. */
	private static JSONObject publicUser(JSONObject user, boolean withToken) {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "id", "phone_number", "user_name", "email", "avatar", "age", "gender",
				"score", "created_at", "time", "password" }) {
			out.put(key, user.get(key) == null ? "" : user.get(key));
		}
		if (withToken) {
			out.put("access_token", user.getString("access_token"));
		}
		return out;
	}

	private static JSONObject findBy(String field, String value) {
		for (JSONObject user : USERS.values()) {
			if (value != null && value.equalsIgnoreCase(user.getString(field))) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject userById(String userId) {
		long id = parseLong(userId, -1);
		return id < 0 ? null : USERS.get(id);
	}

	/**
	 * The last SMS code sent to the phone; "1001" stands for "no code" where registering needs
	 * none (allowNoCode).
	 */
	private static boolean codeValid(String phone, String code, boolean allowNoCode) {
		if (empty(phone) || empty(code)) {
			return false;
		}
		if (code.equals(SMS_CODES.get(phone))) {
			return true;
		}
		return allowNoCode && !needsCode() && code.equals("1001");
	}

	private static boolean needsCode() {
		return StubServer.seed().getJSONObject("sms").getBooleanValue("need_code");
	}

	private static int points(String what) {
		return StubServer.seed().getJSONObject("points").getIntValue(what);
	}

	/** "m" or "f" ("male"/"female" in any case too); "" for anything else. */
	private static String gender(String value) {
		if (value == null) {
			return "";
		}
		String lower = value.toLowerCase();
		if (lower.equals("m") || lower.equals("male")) {
			return "m";
		}
		if (lower.equals("f") || lower.equals("female")) {
			return "f";
		}
		return "";
	}

	private static boolean visibleTo(JSONObject message, String imei) {
		String to = message.getString("imei");
		return empty(to) || to.equals(imei);
	}

	/** A message for that device (none when the request named no device). */
	private static void addMessage(String imei, int type, String title, String brief) {
		if (empty(imei)) {
			return;
		}
		do {
			nextMessageId++;
		} while (LOCAL_MESSAGE_IDS.contains(nextMessageId));
		JSONObject message = new JSONObject();
		message.put("id", nextMessageId);
		message.put("title", title);
		message.put("created_at", System.currentTimeMillis());
		message.put("imei", imei);
		message.put("type", type);
		message.put("brief_desc", brief);
		message.put("picUrl", "");
		MESSAGES.put(nextMessageId, message);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int intParam(Call call, String name, int fallback) {
		return (int) parseLong(call.params.get(name), fallback);
	}

	private static long parseLong(String value, long fallback) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
