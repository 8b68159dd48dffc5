/*
 * Stand-in for the hotspot engine's account service (a small working replacement, see
 * LocalServer). POST <url>/AccountService/checkAndCreate with the JSON that ABEngine sends,
 * {"accountOwner":..,"unique_code":..,"additional_info":{..}}, answers the account kept for that
 * unique code, creating it (a new username and a random password) on its first request:
 * {"username":..,"password":..,"accountOwner":..,"unique_code":..,"additional_info":{..}}.
 * A request without a unique code answers 400; any other path 404. The captive gateway checks
 * login credentials against the accounts kept here.
 */
package localservers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountServer extends LocalServer {

	public static final String PATH = "/AccountService/checkAndCreate";

	private final SecureRandom random = new SecureRandom();
	/** unique code -> account */
	private final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();

	public String accountUrl() {
		return url() + PATH;
	}

	/** The account kept for a unique code, or null. */
	public synchronized JsonObject account(String uniqueCode) {
		return accounts.get(uniqueCode);
	}

	/** The accounts created so far, by unique code. */
	public synchronized Map<String, JsonObject> accounts() {
		return new LinkedHashMap<String, JsonObject>(accounts);
	}

	/** Whether an account with these credentials exists. */
	public synchronized boolean isValid(String username, String password) {
		for (JsonObject a : accounts.values())
			if (a.get("username").getAsString().equals(username) && a.get("password").getAsString().equals(password))
				return true;
		return false;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals(PATH)) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		JsonObject req = new Gson().fromJson(readBody(ex), JsonObject.class);
		if (req == null || !req.has("unique_code") || req.get("unique_code").getAsString().isEmpty()) {
			send(ex, 400, "text/plain", "no unique_code");
			return;
		}
		send(ex, 200, "application/json", checkAndCreate(req).toString());
	}

	private synchronized JsonObject checkAndCreate(JsonObject req) {
		String code = req.get("unique_code").getAsString();
		JsonObject account = accounts.get(code);
		if (account == null) {
			account = new JsonObject();
			account.addProperty("username", "ab" + (100000 + accounts.size() + 1));
			account.addProperty("password", Long.toHexString(random.nextLong()));
			account.add("accountOwner", req.get("accountOwner"));
			account.addProperty("unique_code", code);
			account.add("additional_info", req.has("additional_info") ? req.get("additional_info") : new JsonObject());
			accounts.put(code, account);
		}
		return account;
	}
}
