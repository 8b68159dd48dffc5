/*
 * Stand-in for a partner hotspot's captive gateway with its login service (a small working
 * replacement, see LocalServer). A client is told apart by its address, from which the gateway
 * also makes the client's MAC.
 * - GET <url>/test/test.html, the connectivity probe: while the client is not logged in it
 *   answers 302 with Location: <url>/login?gateway=..&mac=..&ip=..&token=.., the token being the
 *   client's session, issued at its first probe; once logged in it answers 200 with the test
 *   page that the open internet would give (the body given to the constructor).
 * - POST <url>/SmartLoginService/, the JSON login service, with the redirect's query keys plus
 *   "username" and "password": answers {"Code":"<code>"} computed from them: 301 when a query
 *   key is missing or the token is not the client's session, 302 when a credential is empty,
 *   309 when the account service has no such account, else 50 with "LogoutURL", and the client
 *   is logged in. While the login service is down (setLoginServiceUp(false)) it answers 503.
 * - GET <url>/logout?token=..: logs the session out ("Logged out"), 404 for a token that is not
 *   logged in.
 * Any other request answers 404.
 */
package localservers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptiveGatewayServer extends LocalServer {

	public static final String PROBE_PATH = "/test/test.html";
	public static final String LOGIN_PATH = "/SmartLoginService/";
	public static final String LOGOUT_PATH = "/logout";

	private final AccountServer accounts;
	private final String testPage;
	private final String gatewayId;
	private final SecureRandom random = new SecureRandom();

	/** client address -> session token */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** session token -> username logged in with it */
	private final Map<String, String> loggedIn = new HashMap<String, String>();
	/** the Code of each login answer, in order */
	private final List<String> loginCodes = new ArrayList<String>();
	private int logouts = 0;
	private boolean loginServiceUp = true;

	public CaptiveGatewayServer(String gatewayId, AccountServer accounts, String testPage) {
		this.gatewayId = gatewayId;
		this.accounts = accounts;
		this.testPage = testPage;
	}

	public String probeUrl() {
		return url() + PROBE_PATH;
	}

	public String loginUrl() {
		return url() + LOGIN_PATH;
	}

	/** The usernames logged in now. */
	public synchronized List<String> loggedIn() {
		return new ArrayList<String>(loggedIn.values());
	}

	public synchronized void setLoginServiceUp(boolean up) {
		loginServiceUp = up;
	}

	/** The Code of each login answer so far; "503" for a request while the service was down. */
	public synchronized List<String> loginCodes() {
		return new ArrayList<String>(loginCodes);
	}

	public synchronized int logouts() {
		return logouts;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String client = ex.getRemoteAddress().getAddress().getHostAddress();
		if (ex.getRequestMethod().equals("GET") && path.equals(PROBE_PATH)) {
			String token = session(client);
			if (isLoggedIn(token)) {
				send(ex, 200, "text/html", testPage);
			} else {
				ex.getResponseHeaders().set("Location", url() + "/login?gateway=" + gatewayId + "&mac=" + mac(client)
						+ "&ip=" + client + "&token=" + token);
				send(ex, 302, "text/html", "");
			}
		} else if (ex.getRequestMethod().equals("POST") && path.equals(LOGIN_PATH) && !isLoginServiceUp()) {
			send(ex, 503, "text/plain", "login service unavailable");
		} else if (ex.getRequestMethod().equals("POST") && path.equals(LOGIN_PATH)) {
			JsonObject req = new Gson().fromJson(readBody(ex), JsonObject.class);
			send(ex, 200, "application/json", login(client, req).toString());
		} else if (ex.getRequestMethod().equals("GET") && path.equals(LOGOUT_PATH) && logout(query(ex, "token"))) {
			send(ex, 200, "text/html", "Logged out");
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	private synchronized String session(String client) {
		String token = sessions.get(client);
		if (token == null) {
			token = Long.toHexString(random.nextLong());
			sessions.put(client, token);
		}
		return token;
	}

	private synchronized boolean isLoginServiceUp() {
		if (!loginServiceUp)
			loginCodes.add("503");
		return loginServiceUp;
	}

	private synchronized boolean isLoggedIn(String token) {
		return loggedIn.containsKey(token);
	}

	private synchronized JsonObject login(String client, JsonObject req) {
		JsonObject answer = new JsonObject();
		String token = sessions.get(client);
		String username = value(req, "username");
		String password = value(req, "password");
		if (token == null || !token.equals(value(req, "token")) || !gatewayId.equals(value(req, "gateway"))
				|| !mac(client).equals(value(req, "mac")) || !client.equals(value(req, "ip"))) {
			answer.addProperty("Code", "301");
		} else if (username.isEmpty() || password.isEmpty()) {
			answer.addProperty("Code", "302");
		} else if (!accounts.isValid(username, password)) {
			answer.addProperty("Code", "309");
		} else {
			loggedIn.put(token, username);
			answer.addProperty("Code", "50");
			answer.addProperty("LogoutURL", url() + LOGOUT_PATH + "?token=" + token);
		}
		loginCodes.add(answer.get("Code").getAsString());
		return answer;
	}

	private synchronized boolean logout(String token) {
		if (token == null || loggedIn.remove(token) == null)
			return false;
		logouts++;
		return true;
	}

	private static String value(JsonObject o, String key) {
		JsonElement e = (o == null) ? null : o.get(key);
		return (e == null || e.isJsonNull()) ? "" : e.getAsString();
	}

	/** A locally administered MAC made from the client's IPv4 address. */
	private static String mac(String client) {
		StringBuilder mac = new StringBuilder("02:00");
		for (String part : client.split("\\."))
			mac.append(String.format(":%02x", Integer.parseInt(part) & 0xff));
		return mac.toString();
	}
}
