package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Twitter, which cannot be reached here: a small HTTP server on 127.0.0.1 that answers
 * the three OAuth steps with tokens it makes and remembers (its authorization page redirects
 * straight to the callback with a verifier) and statuses/update.json for an access token it issued,
 * keeping and printing each status. Signatures are not checked.
 * Start: java stubs/standin/TwitterStandIn.java PORT
 */
public class TwitterStandIn {
	public static final List<String> statuses = new CopyOnWriteArrayList<>();
	private static final Map<String, String> callbacks = new HashMap<>();
	private static final Map<String, String> verifiers = new HashMap<>();
	private static final Map<String, String> accessTokens = new HashMap<>();
	private static int serial;

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", TwitterStandIn::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.out.println("Twitter stand-in: -Dtwitter4j.restBaseURL=" + base + "1.1/ -Dtwitter4j.oauth.requestTokenURL="
				+ base + "oauth/request_token -Dtwitter4j.oauth.authorizationURL=" + base
				+ "oauth/authorize -Dtwitter4j.oauth.accessTokenURL=" + base + "oauth/access_token");
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// OAuth parameters come in the Authorization header or in the form body
		Map<String, String> oauth = params(ex.getRequestHeaders().getFirst("Authorization"), ",");
		oauth.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&"));
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
			token = "request" + (++serial);
			callbacks.put(token, oauth.get("oauth_callback"));
			reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=secret" + serial + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(params(ex.getRequestURI().getRawQuery(), "&").get("oauth_token"))) {
			token = params(ex.getRequestURI().getRawQuery(), "&").get("oauth_token");
			verifiers.put(token, "verifier" + (++serial));
			ex.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifiers.get(token));
			reply(ex, 302, "");
		} else if (path.equals("/oauth/access_token") && token != null && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(verifiers.remove(token))) {
			callbacks.remove(token);
			token = "access" + (++serial);
			accessTokens.put(token, "secret" + serial);
			reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + accessTokens.get(token) + "&user_id=1&screen_name=diary");
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey(token)) {
			String status = oauth.get("status");
			statuses.add(status);
			System.out.println("status: " + status);
			// Unlike Twitter, which answers with a full status object and refuses a duplicate or
			// over-long status, this stub accepts any status. It replies with only the text and an
			// id equal to the number of statuses stored.
			reply(ex, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}");
		} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
			reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else {
			reply(ex, 404, "");
		}
	}

	// Splits "a=1&b=2" or an OAuth header 'OAuth a="1", b="2"' into decoded pairs.
	private static Map<String, String> params(String text, String separator) {
		Map<String, String> map = new HashMap<>();
		if (text == null) return map;
		for (String pair : text.replaceFirst("^OAuth ", "").split(separator)) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2) map.put(kv[0], URLDecoder.decode(kv[1].replaceAll("^\"|\"$", ""), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
