/*
 * Stand-in for Twitter's server, which can't be reached here: an HTTP server on loopback that
 * answers twitter4j's OAuth 1.0a and status calls. start() runs it once and points twitter4j at it
 * through the twitter4j.* system properties (set before twitter4j first reads its settings). It
 * issues request tokens; its sign-in page, once approved, goes on to its callback address with an
 * oauth_verifier; it exchanges that verifier for an access token; it keeps each posted status
 * under the access token that posted it and answers it as a status.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.JSONObject;

public final class TwitterServer {
	private static TwitterServer running;

	/** Request token to its verifier (null until approved); access token to its posted statuses. */
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, List<String>> statuses = new ConcurrentHashMap<String, List<String>>();
	private final HttpServer server;
	private final String base;

	private TwitterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	public static synchronized TwitterServer start() throws IOException {
		if (running == null) {
			running = new TwitterServer();
			System.setProperty("twitter4j.oauth.requestTokenURL", running.base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", running.base + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", running.base + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", running.base + "/1.1/");
		}
		return running;
	}

	/** The statuses posted with this access token, oldest first. */
	public List<String> statuses(String accessToken) {
		List<String> posted = statuses.get(accessToken);
		return posted == null ? new ArrayList<String>() : posted;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String path = exchange.getRequestURI().getPath();
		String token = params.get("oauth_token");
		String answer = null;
		String type = "application/x-www-form-urlencoded";
		if (path.equals("/oauth/request_token")) {
			token = UUID.randomUUID().toString();
			verifiers.put(token, "");
			answer = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && token != null && verifiers.containsKey(token)) {
			if (params.containsKey("approve")) {
				String verifier = UUID.randomUUID().toString();
				verifiers.put(token, verifier);
				exchange.getResponseHeaders().set("Location", base + "/callback?oauth_token=" + token + "&oauth_verifier=" + verifier);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			type = "text/html";
			answer = "<html><body><form action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
					+ token + "\"><input type=\"submit\" name=\"approve\" value=\"Authorize app\"></form></body></html>";
		} else if (path.equals("/oauth/access_token") && token != null && params.get("oauth_verifier") != null
				&& params.get("oauth_verifier").equals(verifiers.remove(token))) {
			String access = UUID.randomUUID().toString();
			statuses.put(access, new ArrayList<String>());
			answer = "oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=player";
		} else if (path.equals("/1.1/statuses/update.json") && token != null && statuses.containsKey(token)) {
			List<String> posted = statuses.get(token);
			posted.add(params.get("status"));
			type = "application/json";
			answer = new JSONObject().put("id", posted.size()).put("text", params.get("status"))
					.put("user", new JSONObject().put("id", 1).put("screen_name", "player")).toString();
		}
		byte[] body = (answer == null ? "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}" : answer)
				.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", answer == null ? "application/json" : type);
		exchange.sendResponseHeaders(answer == null ? 401 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The query, form body and OAuth Authorization header parameters of a request. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		String oauth = header == null ? "" : header.replaceFirst("^OAuth ", "").replace("\"", "").replace(", ", "&").replace(',', '&');
		for (String pairs : new String[] { query == null ? "" : query, form, oauth })
			for (String pair : pairs.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}
}
