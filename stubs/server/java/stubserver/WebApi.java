// Part of the replacement of the app's backend server: the other hosts the app fetches from
// directly. The connectivity probe (www.baidu.com; a redirect to the wifi.id portal while
// captivePortal is set, no answer while noInternet is set), the wifi.id captive portal (login
// page, its form data, the login check against the Wi-Fi cards), images, the update and ad APKs,
// the speed-test file, pushed HTML pages, the web pages the WebViews open (window.intent bridges)
// and the invite link's shortener (short.example).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebApi {

	/** While true the probe host answers with a redirect to the wifi.id portal's login page. */
	public static volatile boolean captivePortal;
	/** While true the probe host answers nothing (the connection closes): a Wi-Fi without internet. */
	public static volatile boolean noInternet;

	static final String NETSTR_PAGE = "<html><head><title>百度一下,你就知道</title></head><body></body></html>";
	static final int SPEED_TEST_SIZE = 2 * 1024 * 1024;
	/** The speed-test file comes at this rate (bytes per second), as over a real Wi-Fi link. */
	static final int SPEED_TEST_RATE = 1024 * 1024;

	private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
	/** Short link code -> the long URL it stands for. */
	private static final Map<String, String> SHORT_LINKS = new ConcurrentHashMap<>();
	private static byte[] speedTestFile;

	private WebApi() {
	}

	static void install() {
		System.setProperty("java.awt.headless", "true");
		StubServer.route("/", WebApi::probe);
		StubServer.route("/wifiid/login", WebApi::portalPage);
		StubServer.route("/cm2/", WebApi::portalData);
		StubServer.route("/wifiid/check_login", WebApi::portalLogin);
		StubServer.route("/img/*", WebApi::image);
		StubServer.route("/apk/*", WebApi::apk);
		StubServer.route("/apk_files/*", WebApi::apk);
		StubServer.route("/testfile.apk", WebApi::speedTest);
		StubServer.route("/push/*", WebApi::pushPage);
		StubServer.route("/site/earn_poins", WebApi::earnPoints);
		StubServer.route("/index.php/pointmall/index", WebApi::pointMall);
		StubServer.route("/site/guidance", WebApi::guidance);
		StubServer.route("/find", WebApi::helpFind);
		StubServer.route("/find/id", WebApi::helpFind);
		StubServer.route("/share", WebApi::helpShare);
		StubServer.route("/share/id", WebApi::helpShare);
		StubServer.route("/shorten", WebApi::shorten);
		StubServer.route("/s/*", WebApi::shortLink);
	}

	// ---- connectivity probe and wifi.id portal ----

	/**
	 * http(s)://www.baidu.com/: the search page; while captive, the portal's redirect (http) or 511
	 * (https); no answer while noInternet.
	 */
	private static void probe(Call call) throws Exception {
		if (!call.host.equals("www.baidu.com")) {
			call.send(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (noInternet) {
			call.status = -1;
			call.exchange.close();
			return;
		}
		if (captivePortal) {
			JSONObject portal = StubServer.seed().getJSONObject("portal");
			if (call.exchange instanceof HttpsExchange) {
				// A portal cannot answer for www.baidu.com over TLS: no page comes through.
				call.send(511, "text/plain; charset=utf-8", "network authentication required".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String asked = "http://" + call.host + call.exchange.getRequestURI();
			call.redirect("http://" + portal.getString("host") + "/wifiid/login?gw_id=" + portal.getString("gw_id")
					+ "&url=" + URLEncoder.encode(asked, "UTF-8"));
			return;
		}
		html(call, NETSTR_PAGE);
	}

	/** The portal's login page (for a browser). */
	private static void portalPage(Call call) {
		JSONObject portal = StubServer.seed().getJSONObject("portal");
		html(call, page("wifi.id login",
				"<p>Access point " + esc(call.params.getOrDefault("gw_id", "")) + "</p>"
						+ "<form method=\"post\" action=\"/wifiid/check_login\">"
						+ "<input name=\"" + portal.getString("username_field") + "\" placeholder=\"user name\">"
						+ "<input name=\"" + portal.getString("password_field") + "\" type=\"password\" placeholder=\"password\">"
						+ "<button type=\"submit\">Login</button></form>"));
	}

	/** /cm2/?gw_id=&url=&bundling=: the login form's data as JSON (read by the app as bean.Data). */
	private static void portalData(Call call) {
		JSONObject portal = StubServer.seed().getJSONObject("portal");
		JSONObject data = new JSONObject();
		data.put("username", portal.getString("username_field"));
		data.put("password", portal.getString("password_field"));
		data.put("switch_url", "http://" + call.host + "/wifiid/check_login");
		data.put("redirectUrl", call.params.get("url"));
		data.put("ap_name", call.params.getOrDefault("gw_id", portal.getString("gw_id")));
		data.put("small_ads_flag", "0");
		data.put("full_ads_flag", "0");
		data.put("valid_profiles", portal.getJSONArray("profiles"));
		call.send(200, "application/json; charset=utf-8", data.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST of the login form: user name = a profile's prefix + card account + realm, password =
	 * the card's password. {"result":1} and the portal opens, or {"result":0,"message"} refused.
	 */
	private static void portalLogin(Call call) {
		JSONObject portal = StubServer.seed().getJSONObject("portal");
		String username = call.params.get(portal.getString("username_field"));
		String password = call.params.get(portal.getString("password_field"));
		if (username == null || password == null) {
			call.send(400, "text/plain; charset=utf-8", "user name and password are required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String account = null;
		for (Object o : portal.getJSONArray("profiles")) {
			JSONObject profile = (JSONObject) o;
			String prefix = profile.getString("prefix");
			String realm = profile.getString("realm");
			if (username.startsWith(prefix) && username.endsWith(realm) && username.length() > prefix.length() + realm.length()) {
				account = username.substring(prefix.length(), username.length() - realm.length());
			}
		}
		JSONObject card = account == null ? null : UserApi.findCardByAccount(account);
		JSONObject answer = new JSONObject();
		if (card == null) {
			answer.put("result", 0);
			answer.put("message", "Unknown user name");
		} else if (card.getIntValue("status") != 15 && card.getIntValue("status") != 18) {
			answer.put("result", 0);
			answer.put("message", "This card is used up");
		} else if (!password.equals(StubServer.desDecrypt(card.getString("password")))) {
			answer.put("result", 0);
			answer.put("message", "Wrong password");
		} else {
			captivePortal = false;
			answer.put("result", 1);
			answer.put("message", "Login success");
			answer.put("account", account);
		}
		call.send(200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- link shortener ----

	/** short.example/shorten?url=...: the short link for url, as plain text. */
	private static void shorten(Call call) throws Exception {
		String url = call.params.get("url");
		if (url == null || url.isEmpty()) {
			call.send(400, "text/plain; charset=utf-8", "url is required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
		String code = String.format("%02x%02x%02x%02x", hash[0], hash[1], hash[2], hash[3]);
		SHORT_LINKS.put(code, url);
		call.send(200, "text/plain; charset=utf-8", ("http://" + call.host + "/s/" + code).getBytes(StandardCharsets.UTF_8));
	}

	/** short.example/s/<code>: a redirect to the URL that was shortened. */
	private static void shortLink(Call call) {
		String url = SHORT_LINKS.get(call.path.substring("/s/".length()));
		if (url == null) {
			call.send(404, "text/plain; charset=utf-8", "unknown short link".getBytes(StandardCharsets.UTF_8));
			return;
		}
		call.redirect(url);
	}

	// ---- files ----

	/** /img/...: a small solid-colour PNG, the colour taken from the path. */
	private static void image(Call call) throws Exception {
		byte[] png = IMAGES.get(call.path);
		if (png == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(call.path.hashCode() & 0xFFFFFF));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			IMAGES.put(call.path, png);
		}
		call.send(200, "image/png", png);
	}

	/** /apk/... (update) and /apk_files/<pkg>.apk (ads): some bytes standing for the package. */
	private static void apk(Call call) {
		if (!call.path.endsWith(".apk")) {
			call.send(404, "text/plain; charset=utf-8", "not an apk".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = new byte[64 * 1024];
		new Random(call.path.hashCode()).nextBytes(body);
		body[0] = 'P';
		body[1] = 'K';
		body[2] = 3;
		body[3] = 4;
		call.send(200, "application/vnd.android.package-archive", body);
	}

	/**
	 * speedtest.example/testfile.apk: 2 MB at SPEED_TEST_RATE; "Range: bytes=a-b" answers 206 with
	 * that part.
	 */
	private static void speedTest(Call call) throws Exception {
		byte[] file = speedTestFile();
		String range = call.exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			sendAtRate(call, 200, file);
			return;
		}
		long start, end;
		if (m.group(1).isEmpty()) {
			// suffix range: the last n bytes
			start = Math.max(0, file.length - Long.parseLong(m.group(2)));
			end = file.length - 1;
		} else {
			start = Long.parseLong(m.group(1));
			end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
		}
		if (start > end || start >= file.length) {
			call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			call.send(416, "text/plain; charset=utf-8", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(file, (int) start, part, 0, part.length);
		call.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
		call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		sendAtRate(call, 206, part);
	}

	/** Sends body in 16 KB pieces, paced to SPEED_TEST_RATE; a client that hangs up ends it. */
	private static void sendAtRate(Call call, int status, byte[] body) throws Exception {
		call.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		call.status = status;
		call.exchange.sendResponseHeaders(status, body.length);
		long start = System.nanoTime();
		try (OutputStream out = call.exchange.getResponseBody()) {
			for (int off = 0; off < body.length; off += 16 * 1024) {
				out.write(body, off, Math.min(16 * 1024, body.length - off));
				long due = start + (off + 16 * 1024L) * 1_000_000_000L / SPEED_TEST_RATE;
				long wait = (due - System.nanoTime()) / 1_000_000;
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (IOException e) {
			// the app stopped reading (its test ends after 6 s)
		}
	}

	private static synchronized byte[] speedTestFile() {
		if (speedTestFile == null) {
			speedTestFile = new byte[SPEED_TEST_SIZE];
			new Random(7).nextBytes(speedTestFile);
		}
		return speedTestFile;
	}

	// ---- HTML pages ----

	/** /push/<name>.html: a pushed page, saved by the app and shown at start. */
	private static void pushPage(Call call) {
		String name = call.path.substring("/push/".length()).replaceAll("\\.html?$", "");
		html(call, page("News: " + esc(name),
				"<p>A page pushed to the app (" + esc(name) + ").</p>"
						+ "<p><a href=\"backapp://back\">Back to the app</a></p>"));
	}

	/** /site/earn_poins: the user's points (filled by the app through integral(score)). */
	private static void earnPoints(Call call) {
		boolean id = isIndonesian(call);
		String user = call.params.getOrDefault("id", call.params.getOrDefault("user_id", "-1"));
		html(call, page(id ? "Dapatkan poin" : "Earn points",
				"<p>" + (id ? "Poin Anda" : "Your points") + ": <b id=\"score\">-</b></p>"
						+ "<p>" + (id ? "Pengguna" : "User") + " " + esc(user) + "</p>"
						+ button("intent.chooseIntent(1)", id ? "Wi-Fi yang saya bagikan" : "My shared Wi-Fi")
						+ button("intent.chooseIntent(2)", id ? "Undang teman" : "Invite friends")
						+ button("intent.chooseIntent(3)", id ? "Unggah foto" : "Upload a photo")
						+ button("intent.chooseIntent(4)", id ? "Lengkapi profil" : "Complete your profile")
						+ button("intent.chooseIntent(5)", id ? "Hubungkan telepon" : "Bind your phone")
						+ button("intent.chooseIntent(8)", id ? "Pasang aplikasi" : "Install apps")
						+ button("intent.goToEarnPoins()", id ? "Cara mendapatkan poin" : "How to earn points")
						+ button("intent.goToLogin()", id ? "Masuk" : "Log in")
						+ "<p><a href=\"backapp://back\">" + (id ? "Kembali" : "Back") + "</a></p>"
						+ "<script>function integral(s){document.getElementById('score').innerHTML=s;}</script>"));
	}

	/** /index.php/pointmall/index: the points mall. */
	private static void pointMall(Call call) {
		boolean id = isIndonesian(call);
		String user = call.params.get("user_id");
		html(call, page(id ? "Toko poin" : "Points mall",
				"<p>" + (user == null ? (id ? "Belum masuk" : "Not logged in") : (id ? "Pengguna " : "User ") + esc(user)) + "</p>"
						+ button("intent.refreshCardList()", id ? "Perbarui kartu Wi-Fi" : "Refresh my Wi-Fi cards")
						+ button("intent.goToEarnPoins()", id ? "Dapatkan poin" : "Earn points")
						+ button("intent.bindPhone()", id ? "Hubungkan telepon" : "Bind your phone")
						+ button("intent.goToLogin()", id ? "Masuk" : "Log in")
						+ button("intent.shareToFacebook('Free Wi-Fi','Free Wi-Fi cards for points','http://" + call.host
								+ "/img/share.png','http://" + call.host + "/index.php/pointmall/index')", id ? "Bagikan" : "Share on Facebook")
						+ button("intent.refreshWeb()", id ? "Muat ulang" : "Reload")
						+ "<p id=\"msg\"></p>"
						+ "<script>function shareFacebook(){document.getElementById('msg').innerHTML='"
						+ (id ? "Terima kasih telah berbagi" : "Thanks for sharing") + "';}</script>"));
	}

	/** /site/guidance: how to earn points. */
	private static void guidance(Call call) {
		boolean id = isIndonesian(call);
		html(call, page(id ? "Cara mendapatkan poin" : "How to earn points",
				"<ol><li>" + (id ? "Bagikan kata sandi Wi-Fi" : "Share a Wi-Fi password") + "</li>"
						+ "<li>" + (id ? "Undang teman" : "Invite friends") + "</li>"
						+ "<li>" + (id ? "Pasang aplikasi" : "Install apps") + "</li></ol>"
						+ button("intent.chooseIntent(1)", id ? "Wi-Fi yang saya bagikan" : "My shared Wi-Fi")
						+ button("intent.chooseIntent(2)", id ? "Undang teman" : "Invite friends")
						+ button("intent.chooseIntent(7)", id ? "Daftar" : "Register")
						+ button("intent.chooseIntent(8)", id ? "Pasang aplikasi" : "Install apps")
						+ button("intent.goToEarnPoins()", id ? "Dapatkan poin" : "Earn points")
						+ "<p><a href=\"backapp://back\">" + (id ? "Kembali" : "Back") + "</a></p>"));
	}

	/** /find[/id]: help on finding free Wi-Fi. */
	private static void helpFind(Call call) {
		boolean id = call.path.endsWith("/id");
		html(call, page(id ? "Temukan Wi-Fi gratis" : "Find free Wi-Fi",
				"<p>" + (id ? "Jaringan dengan ikon kunci terbuka sudah dibagikan oleh pengguna lain. Ketuk untuk menyambung."
						: "Networks with an open lock were shared by other users. Tap one to connect.") + "</p>"
						+ button("intent.shareIntent()", id ? "Mengerti" : "Got it")));
	}

	/** /share[/id]: help on sharing a password. */
	private static void helpShare(Call call) {
		boolean id = call.path.endsWith("/id");
		html(call, page(id ? "Bagikan Wi-Fi" : "Share Wi-Fi",
				"<p>" + (id ? "Sambungkan ke jaringan berkata sandi dan centang \"bagikan\" untuk mendapatkan poin."
						: "Connect to a locked network and keep \"share\" ticked to earn points.") + "</p>"
						+ button("intent.shareIntent()", id ? "Bagikan sekarang" : "Share now")));
	}

	// ---- helpers ----

	private static boolean isIndonesian(Call call) {
		return "in_ID".equals(call.params.get("language"));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}

	private static String button(String js, String label) {
		return "<p><button onclick=\"" + js.replace("\"", "&quot;") + "\">" + label + "</button></p>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void html(Call call, String page) {
		call.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
