/*
 * A stand-in for the promo api, the ad service that the SDK talks to through
 * MelrenorClient. It is not the real service: it keeps what it is told in
 * memory and makes each answer from the request's body. JDK only, so it also
 * starts on its own: java stubs/promoapi/PromoApiStub.java [port]
 *
 *   POST sync                        keeps the device of an app key
 *   POST unsync/<appKey>/<udid>      forgets it
 *   POST promo/access_token          {"id": a new token}, remembered for the app key
 *   POST promo/showpromo.html        a banner page made from the request
 *   POST promo/interstitial.html     the same, with a close link
 *   GET  promo/landing.html          the page the promo links out to
 *
 * An empty or missing app key is answered 401, a token it did not issue for
 * the app key 400 TOKEN_EXPIRED, anything while it is set unavailable 503.
 */
package promoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class PromoApiStub {

	/** The refresh, in seconds, that each promo page tells the banner */
	static final int REFRESH_SECONDS = 30;

	/** The link that closes an interstitial */
	static final String CLOSE_URL = "http://close.melrenor.view/";

	private final HttpServer server;
	private final Map<String, Set<String>> devices = new HashMap<>();
	private final Map<String, Set<String>> tokens = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> received = new HashMap<>();
	private volatile boolean available = true;

	/**
	 * Makes the stand-in on a port of this machine's loopback address.
	 *
	 * @param port the port, or 0 for a free one
	 */
	public PromoApiStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		PromoApiStub stub = new PromoApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		stub.start();
		System.out.println("Promo API stand-in on " + stub.baseUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** @return the address that MelrenorClient's base address setting takes */
	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** @param available false to answer every request 503 */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * @param path a path without its leading slash, such as "sync"
	 * @return the bodies posted to it so far, each parsed, in order
	 */
	public synchronized List<Map<String, Object>> received(String path) {
		return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
	}

	/** @return the devices kept for the app key */
	public synchronized Set<String> devices(String appKey) {
		return new HashSet<>(devices.getOrDefault(appKey, Collections.emptySet()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String type = "application/json";
		String answer;
		try {
			synchronized (this) {
				@SuppressWarnings("unchecked")
				Map<String, Object> body = text.isBlank() ? new HashMap<>()
						: (Map<String, Object>) new Json(text).value();
				received.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
				String[] parts = path.split("/");
				Object appKey = parts[0].equals("unsync") && parts.length == 3 ? parts[1] : body.get("appKey");
				if (path.equals("promo/landing.html")) {
					type = "text/html";
					answer = "<html><body>Melrenor promo</body></html>";
				} else if (!available) {
					status = 503;
					answer = "{\"error\":\"UNAVAILABLE\"}";
				} else if (!(appKey instanceof String) || ((String) appKey).isEmpty()) {
					status = 401;
					answer = "{\"error\":\"INVALID_APPKEY\"}";
				} else if (path.equals("sync")) {
					devices.computeIfAbsent((String) appKey, k -> new HashSet<>()).add((String) body.get("udid"));
					answer = "{\"synced\":true}";
				} else if (parts[0].equals("unsync") && parts.length == 3) {
					devices.getOrDefault(appKey, new HashSet<>()).remove(parts[2]);
					answer = "{\"synced\":false}";
				} else if (path.equals("promo/access_token")) {
					String token = UUID.randomUUID().toString();
					tokens.computeIfAbsent((String) appKey, k -> new HashSet<>()).add(token);
					answer = "{\"id\":\"" + token + "\"}";
				} else if (path.equals("promo/showpromo.html") || path.equals("promo/interstitial.html")) {
					if (!tokens.getOrDefault(appKey, Collections.emptySet()).contains(body.get("tokenId"))) {
						status = 400;
						answer = "{\"error\":\"TOKEN_EXPIRED\"}";
					} else {
						type = "text/html";
						answer = page(body, path.equals("promo/interstitial.html"));
					}
				} else {
					status = 404;
					answer = "{\"error\":\"NOT_FOUND\"}";
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = "{\"error\":\"BAD_REQUEST\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Makes the promo page for a show request. */
	private String page(Map<String, Object> body, boolean interstitial) {
		@SuppressWarnings("unchecked")
		Map<String, Object> size = (Map<String, Object>) body.getOrDefault("size", new HashMap<>());
		List<?> keywords = (List<?>) body.getOrDefault("keywords", Collections.emptyList());
		boolean test = Boolean.TRUE.equals(body.get("testMode"));
		StringBuilder html = new StringBuilder("<html><body style=\"margin:0\">")
				.append("<div id=\"refresh\" style=\"display:none\">").append(REFRESH_SECONDS).append("</div>")
				.append("<div id=\"size\">").append(number(size.get("width"))).append('x')
				.append(number(size.get("height"))).append("</div>")
				.append("<a id=\"promo\" href=\"").append(baseUrl()).append("promo/landing.html\">")
				.append(escape(keywords.stream().map(String::valueOf).collect(Collectors.joining(", "))))
				.append(test ? " (test)" : "").append("</a>");
		if (interstitial)
			html.append("<a id=\"close\" href=\"").append(CLOSE_URL).append("\">Close</a>");
		return html.append("</body></html>").toString();
	}

	private static String number(Object value) {
		return value instanceof Double ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small JSON reader: objects, arrays, strings, numbers (as Double), booleans and null. */
	static final class Json {
		private final String text;
		private int at;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				while (!next('}')) {
					String key = string();
					skip();
					expect(':');
					map.put(key, value());
					next(',');
				}
				return map;
			} else if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				while (!next(']')) {
					list.add(value());
					next(',');
				}
				return list;
			} else if (c == '"') {
				return string();
			} else if (text.startsWith("true", at) || text.startsWith("false", at) || text.startsWith("null", at)) {
				String word = c == 't' ? "true" : c == 'f' ? "false" : "null";
				at += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
			int start = at;
			while (at < text.length() && "+-.eE0123456789".indexOf(text.charAt(at)) >= 0)
				at++;
			return Double.valueOf(text.substring(start, at));
		}

		private String string() {
			skip();
			expect('"');
			StringBuilder out = new StringBuilder();
			for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
				if (c == '\\') {
					c = text.charAt(at++);
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
						at += 4;
					} else {
						c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
					}
				}
				out.append(c);
			}
			return out.toString();
		}

		private boolean next(char c) {
			skip();
			if (at < text.length() && text.charAt(at) == c) {
				at++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!next(c))
				throw new IllegalArgumentException("expected " + c + " at " + at);
		}

		private void skip() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at)))
				at++;
		}
	}
}
