package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stands in for the location platform's HTTP API, on this machine, and keeps all in memory:
 * accounts, their tokens, push tokens and location fixes.
 * Run: java -cp 'target/classes:target/lib/*' server.ApiServer [port]
 */
public class ApiServer
{
	private static class User
	{
		final String id;
		final String username;
		final String password;
		String pushToken;
		final List<JSONObject> locations = new ArrayList<>();

		User(String id, String username, String password) {
			this.id = id;
			this.username = username;
			this.password = password;
		}
	}

	private static class ApiError extends RuntimeException
	{
		final int status;

		ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Map<String, User> usersByName = new HashMap<>();
	private final Map<String, User> usersByToken = new HashMap<>();
	private int lastUserId;

	/**
	 * Listens on 127.0.0.1 at the port given, 0 for any free one, under /1/.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/1/", new ApiServer()::handle);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		System.out.println("API server stand-in listening on http://localhost:" + http.getAddress().getPort() + "/1/");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object body;
		try {
			body = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(3), exchange);
		} catch (ApiError e) {
			status = e.status;
			body = new JSONObject().put("error", e.getMessage());
		} catch (JSONException | IllegalArgumentException e) {
			status = 400;
			body = new JSONObject().put("error", e.getMessage());
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object route(String call, HttpExchange exchange) {
		switch (call) {
			case "POST user/create_anon":
				return grant(new User(String.valueOf(++lastUserId), null, null)).put("anonymous", true);
			case "POST user/create": {
				JSONObject in = readObject(exchange);
				String username = in.optString("username"), password = in.optString("password");
				if (username.isEmpty() || password.isEmpty()) {
					throw new ApiError(400, "username and password are required");
				}
				if (usersByName.containsKey(username)) {
					throw new ApiError(409, "username is taken: " + username);
				}
				User user = new User(String.valueOf(++lastUserId), username, password);
				usersByName.put(username, user);
				return grant(user).put("anonymous", false);
			}
			case "POST oauth/token": {
				JSONObject in = readObject(exchange);
				User user = usersByName.get(in.optString("username"));
				if (user == null || !user.password.equals(in.optString("password"))) {
					throw new ApiError(401, "wrong username or password");
				}
				return grant(user);
			}
			case "GET account/profile": {
				User user = signedIn(exchange);
				return new JSONObject().put("user_id", user.id).put("anonymous", user.username == null)
					.put("username", user.username == null ? JSONObject.NULL : user.username)
					.put("push_token", user.pushToken == null ? JSONObject.NULL : user.pushToken);
			}
			case "POST account/set_push_token": {
				User user = signedIn(exchange);
				user.pushToken = readObject(exchange).getString("token");
				return new JSONObject().put("result", "ok");
			}
			case "POST location/update": {
				User user = signedIn(exchange);
				Object in = new JSONTokener(exchange.getRequestBody()).nextValue();
				if (!(in instanceof JSONArray)) {
					throw new ApiError(400, "expected an array of locations");
				}
				List<JSONObject> fixes = new ArrayList<>();
				for (Object fix : (JSONArray) in) {
					if (!(fix instanceof JSONObject) || !((JSONObject) fix).has("latitude") || !((JSONObject) fix).has("longitude")) {
						throw new ApiError(400, "each location needs a latitude and a longitude");
					}
					fixes.add((JSONObject) fix);
				}
				user.locations.addAll(fixes);
				return new JSONObject().put("result", "ok").put("count", fixes.size());
			}
			case "GET location/history": {
				List<JSONObject> locations = signedIn(exchange).locations;
				int count = locations.size();
				for (String param : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
					if (param.startsWith("count=")) {
						count = Integer.parseInt(param.substring(6));
					}
				}
				return new JSONObject().put("locations", locations.subList(Math.max(0, locations.size() - count), locations.size()));
			}
			default:
				throw new ApiError(404, "unknown endpoint: " + call);
		}
	}

	private JSONObject grant(User user) {
		String token = UUID.randomUUID().toString();
		usersByToken.put(token, user);
		return new JSONObject().put("access_token", token).put("user_id", user.id).putOpt("username", user.username);
	}

	private User signedIn(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		User user = authorization == null ? null : usersByToken.get(authorization.replaceFirst("^OAuth ", ""));
		if (user == null) {
			throw new ApiError(401, "a valid access token is required");
		}
		return user;
	}

	private static JSONObject readObject(HttpExchange exchange) {
		Object in = new JSONTokener(exchange.getRequestBody()).nextValue();
		if (!(in instanceof JSONObject)) {
			throw new ApiError(400, "expected a JSON object");
		}
		return (JSONObject) in;
	}
}
