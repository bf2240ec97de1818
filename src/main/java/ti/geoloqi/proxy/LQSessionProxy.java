/*
 * Sends every public call through request, which exchanges JSON over HttpURLConnection on the
 * caller's thread, parses the reply with org.json and reports the outcome only through an event.
 * The sign-in calls pass signIn as the success hook. It keeps the token, which request then sends
 * as the Authorization header, and writes the account to one Preferences node shared by all
 * sessions, which restoreSavedSession reads back.
 */
package ti.geoloqi.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.appcelerator.kroll.KrollProxy;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The session of one account on the location platform's API. Each server call ends by firing one
 * event: success with {endpoint, status, response}, or failure with {endpoint, status, error}.
 */
public class LQSessionProxy extends KrollProxy
{
	/**
	 * The literal 'Z' is correct only because the formatter is pinned to UTC; fractions of a
	 * second are dropped, since the pattern has no field for them.
	 */
	private static final DateTimeFormatter TIME_STAMP =
		DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	/**
	 * Where the account is kept between starts of the app.
	 */
	private static final Preferences saved = Preferences.userNodeForPackage(LQSessionProxy.class);

	/**
	 * Package-private so the tracker can check for an account; null means no sign-in or restore
	 * has happened yet.
	 */
	String token;
	private String username;
	private boolean anonymous;
	private boolean pushEnabled;

	public void createAnonymousUserAccount() {
		request("POST", "user/create_anon", new JSONObject(), this::signIn);
	}

	public void createAccountWithUsername(String username, String password) {
		request("POST", "user/create", new JSONObject().put("username", username).put("password", password), this::signIn);
	}

	public void authenticateUser(String username, String password) {
		JSONObject body = new JSONObject().put("grant_type", "password").put("username", username).put("password", password);
		request("POST", "oauth/token", body, this::signIn);
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public String getUSerName() {
		return username;
	}

	/**
	 * Loads the account saved by the last sign-in; false when none is saved.
	 */
	public boolean restoreSavedSession() {
		// The node belongs to the package, not the instance, so this restores whichever account
		// was signed in last by any session.
		String savedToken = saved.get("token", null);
		if (savedToken == null) {
			return false;
		}
		token = savedToken;
		username = saved.get("username", null);
		anonymous = saved.getBoolean("anonymous", false);
		pushEnabled = saved.getBoolean("push_enabled", false);
		return true;
	}

	public void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
		saved.putBoolean("push_enabled", enabled);
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void registerDeviceToken(String token) {
		request("POST", "account/set_push_token", new JSONObject().put("token", token), null);
	}

	public void runGetRequest(String endpoint) {
		request("GET", endpoint, null, null);
	}

	public void runPostRequestWithJSONObject(String endpoint, Object params) {
		request("POST", endpoint, json(params, JSONObject.class), null);
	}

	public void runPostRequestWithJSONArray(String endpoint, Object params) {
		request("POST", endpoint, json(params, JSONArray.class), null);
	}

	/**
	 * "GET" sends the params as the query string, "POST" as the JSON body.
	 */
	public void runAPIRequest(String endpoint, String httpMethod, Object params) {
		if ("GET".equals(httpMethod)) {
			// With params {count: 1} and endpoint location/history this requests
			// location/history?count=1; null params send the bare endpoint.
			request("GET", params == null ? endpoint : endpoint + "?" + query(params), null, null);
		} else if ("POST".equals(httpMethod)) {
			// Unlike the runPost methods, no type is checked here: JSONObject.wrap turns a map
			// into an object body and a collection into an array body.
			request("POST", endpoint, JSONObject.wrap(params), null);
		} else {
			throw new IllegalArgumentException("runAPIRequest: unsupported HTTP method " + httpMethod);
		}
	}

	/**
	 * ISO 8601 in UTC, to the second.
	 */
	public static String formatTimeStamp(long timestamp) {
		return TIME_STAMP.format(Instant.ofEpochMilli(timestamp));
	}

	/**
	 * Sends one request to the API and fires its event. onSuccess, where given, takes the parsed
	 * response before success fires.
	 */
	void request(String method, String endpoint, Object body, Consumer<Object> onSuccess) {
		Map<String, Object> event = new HashMap<>();
		event.put("endpoint", endpoint);
		// Stays 0 when no response code is ever read, as when the connection is refused.
		event.put("status", 0);
		try {
			// The base URL is read from the geoloqi.api.url property on every call, so it can
			// change between requests.
			URL url = new URL(System.getProperty("geoloqi.api.url", "http://localhost:8787/1/") + endpoint);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			if (token != null) {
				connection.setRequestProperty("Authorization", "OAuth " + token);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			event.put("status", status);
			// Error statuses must be read from the error stream, because getInputStream throws
			// IOException for them.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			// Only the first JSON value of the body is read; a non-empty body that is not JSON
			// ends in a failure event through the JSONException handler.
			Object response = new JSONTokener(in).nextValue();
			if (status < 400) {
				// The hook runs before the listeners, so a success listener already sees the new
				// token and username.
				if (onSuccess != null) {
					onSuccess.accept(response);
				}
				event.put("response", toJava(response));
				fireEvent("success", event);
				return;
			}
			// An error object gives its error field, or an empty string when it has none; any
			// other JSON value gives its text.
			event.put("error", response instanceof JSONObject ? ((JSONObject) response).optString("error") : String.valueOf(response));
		} catch (IOException | JSONException e) {
			event.put("error", e.toString());
		}
		fireEvent("failure", event);
	}

	private void signIn(Object response) {
		JSONObject account = (JSONObject) response;
		// getString throws JSONException when the reply has no access_token, which request turns
		// into a failure event while the old token stays.
		token = account.getString("access_token");
		username = account.optString("username", null);
		anonymous = account.optBoolean("anonymous");
		saved.put("token", token);
		if (username == null) {
			// The key is removed rather than left, so an anonymous sign-in after a named one does
			// not restore the old name.
			saved.remove("username");
		} else {
			saved.put("username", username);
		}
		saved.putBoolean("anonymous", anonymous);
		saved.putBoolean("push_enabled", pushEnabled);
	}

	private static <T> T json(Object params, Class<T> type) {
		Object json = JSONObject.wrap(params);
		if (!type.isInstance(json)) {
			throw new IllegalArgumentException("Expected a " + type.getSimpleName() + ", got: " + params);
		}
		return type.cast(json);
	}

	private static String query(Object params) {
		return ((Map<?, ?>) params).entrySet().stream()
			.map(param -> encode(param.getKey()) + "=" + encode(param.getValue()))
			.collect(Collectors.joining("&"));
	}

	private static String encode(Object value) {
		// numberToString drops a trailing .0, so a number held as 1.0 is sent as 1 rather than
		// 1.0.
		String text = value instanceof Number ? JSONObject.numberToString((Number) value) : String.valueOf(value);
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static Object toJava(Object json) {
		if (json instanceof JSONObject) {
			return ((JSONObject) json).toMap();
		}
		return json instanceof JSONArray ? ((JSONArray) json).toList() : json;
	}
}
