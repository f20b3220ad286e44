// Part of the replacement of the app's backend server: one request (method, host, path,
// parameters from the query and a form or multipart body, uploaded files) and its answer.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps one HttpExchange: the constructor reads the whole request body once and parses the query,
 * urlencoded and multipart fields into read-only maps, and ok, fail and redirect all answer
 * through send, which records the status.
 */
public final class Call {

	public final String method, host, path;
	/** Query, x-www-form-urlencoded and multipart text fields (URL-decoded). */
	public final Map<String, String> params;
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files;
	public final HttpExchange exchange;

	/** HTTP status sent, 0 while unanswered. */
	int status;

	Call(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		if (hostHeader == null) {
			hostHeader = "localhost";
		}
		int colon = hostHeader.lastIndexOf(':');
		// Drops a port: for "[::1]:8080" the last colon follows ']' and is cut, giving "[::1]";
		// for a bare "[::1]" the last colon sits before ']' and the host is kept whole.
		this.host = (colon > 0 && hostHeader.indexOf(']') < colon ? hostHeader.substring(0, colon) : hostHeader).toLowerCase();
		this.path = exchange.getRequestURI().getPath();

		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> f = new LinkedHashMap<>();
		// The body is parsed after the query, so a body field overwrites a query field of the same
		// name.
		parseForm(exchange.getRequestURI().getRawQuery(), p);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && body.length > 0) {
			String lower = contentType.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			} else if (lower.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, p, f);
			}
		}
		this.params = Collections.unmodifiableMap(p);
		this.files = Collections.unmodifiableMap(f);
	}

	/** 200 {"code":0,"msg":"ok","result":result}. */
	public void ok(Object result) {
		JSONObject json = new JSONObject();
		json.put("code", 0);
		json.put("msg", "ok");
		json.put("result", result);
		sendJson(json);
	}

	/** 200 {"code":code,"msg":msg}. */
	public void fail(int code, String msg) {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("msg", msg);
		sendJson(json);
	}

	public void send(int status, String contentType, byte[] body) {
		try {
			if (contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", contentType);
			}
			this.status = status;
			// For HEAD or an empty body the length passed is -1, which HttpExchange takes to mean
			// no body follows.
			boolean noBody = body == null || body.length == 0 || "HEAD".equals(method);
			exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
			if (!noBody) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 302 with Location. */
	public void redirect(String location) {
		exchange.getResponseHeaders().set("Location", location);
		send(302, null, null);
	}

	private void sendJson(JSONObject json) {
		send(200, "application/json; charset=utf-8",
				JSON.toJSONString(json, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// a stray '%' in an unencoded value: keep the text as sent
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, data);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					return part.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
