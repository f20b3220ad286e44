// Part of the replacement of the app's backend server (and of the other hosts the app fetches
// from): an HTTP/HTTPS server on 127.0.0.1 that routes requests by path (or host and path) to the
// handlers that WifiApi, WebApi, UserApi and GraphApi install. Host names reach it through stubs/hosts.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	public static final String DES_KEY = "EwStubK1", DES_IV = "EwStubIv";

	public interface Handler {
		void handle(Call call) throws Exception;
	}

	/** Every line log() wrote. */
	public static final List<String> LOG = new CopyOnWriteArrayList<String>();

	/**
	 * Exact paths; a path ending in "/*" is a prefix (the longest prefix wins). A host name before
	 * the path ("host/path") routes that host's requests only, before any route without a host.
	 */
	private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

	private static JSONObject seed;
	private static boolean started;

	private StubServer() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			String seedPath = System.getProperty("stubserver.seed", "stubs/server/seed.json");
			seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			String bind = System.getProperty("stubserver.bind", "127.0.0.1");
			int httpPort = Integer.getInteger("stubserver.http.port", 80);
			HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
			http.createContext("/", StubServer::dispatch);
			http.setExecutor(executor);

			File keystore = new File(System.getProperty("stubserver.keystore", "target/stub-tls.p12"));
			HttpsServer https = null;
			if (keystore.isFile()) {
				char[] password = "changeit".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keystore)) {
					ks.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				int httpsPort = Integer.getInteger("stubserver.https.port", 443);
				https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", StubServer::dispatch);
				https.setExecutor(executor);
			} else {
				log("no keystore at " + keystore + ": https off");
			}

			WifiApi.install();
			WebApi.install();
			UserApi.install();
			GraphApi.install();

			http.start();
			if (https != null) {
				https.start();
			}
			started = true;
			log("listening on 127.0.0.1:" + httpPort + (https != null ? " and https " + https.getAddress().getPort() : ""));
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	public static void route(String path, Handler h) {
		ROUTES.put(path, h);
	}

	/** Removes a route: its requests go to the next matching route, else get 404. */
	public static void unroute(String path) {
		ROUTES.remove(path);
	}

	public static void log(String line) {
		LOG.add(line);
		System.out.println("[stubserver] " + line);
	}

	public static JSONObject seed() {
		return seed;
	}

	public static String desEncrypt(String plain) {
		try {
			return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String desDecrypt(String base64) {
		try {
			return new String(des(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Cipher des(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"),
				new IvParameterSpec(DES_IV.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	private static Handler find(String path) {
		Handler h = ROUTES.get(path);
		if (h != null) {
			return h;
		}
		String best = null;
		for (String key : ROUTES.keySet()) {
			if (key.endsWith("/*") && path.startsWith(key.substring(0, key.length() - 1))
					&& (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : ROUTES.get(best);
	}

	private static void dispatch(HttpExchange exchange) {
		Call call = null;
		try {
			call = new Call(exchange);
			Handler h = find(call.host + call.path);
			if (h == null) {
				h = find(call.path);
			}
			if (h == null) {
				call.send(404, "text/plain; charset=utf-8", ("no route for " + call.path).getBytes(StandardCharsets.UTF_8));
			} else {
				h.handle(call);
				if (call.status == 0) {
					call.send(500, "text/plain; charset=utf-8", "handler gave no answer".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			log("error on " + exchange.getRequestURI() + ": " + e);
			e.printStackTrace();
			if (call != null && call.status == 0) {
				try {
					call.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} catch (Exception ignored) {
					// the client is gone
				}
			}
		} finally {
			if (call != null) {
				log(call.method + " " + call.host + call.path + " " + call.params + " -> " + call.status);
			}
			exchange.close();
		}
	}
}
