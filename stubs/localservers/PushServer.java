/*
 * Stand-in for the hotspot engine's push service (a small working replacement, see LocalServer).
 * It keeps the notification users and the delivery callbacks that it is sent, as JSON:
 * - POST <url>/PushService/registerNotificationUser {"token","user_account","unique_code",
 *   "app_name"} keeps the user under its token and answers {"token":..,"registered":true};
 * - POST <url>/PushService/deleteNotificationUser {"token",..} drops it and answers
 *   {"token":..,"deleted":<whether it was kept>};
 * - POST <url>/PushService/pushCallback {"msg_id","user_account","app_name","timestamp"} keeps the
 *   delivery and answers {"msg_id":..,"delivered":true}.
 * A request without "token" (or, for the callback, "msg_id") answers 400; any other 404.
 */
package localservers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushServer extends LocalServer {

	public static final String REGISTER_PATH = "/PushService/registerNotificationUser";
	public static final String DELETE_PATH = "/PushService/deleteNotificationUser";
	public static final String CALLBACK_PATH = "/PushService/pushCallback";

	/** token -> notification user */
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> deliveries = new ArrayList<JsonObject>();

	/** The notification users kept, by token. */
	public synchronized Map<String, JsonObject> users() {
		return new LinkedHashMap<String, JsonObject>(users);
	}

	/** The delivery callbacks received, in order. */
	public synchronized List<JsonObject> deliveries() {
		return new ArrayList<JsonObject>(deliveries);
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JsonObject req = ex.getRequestMethod().equals("POST") ? new Gson().fromJson(readBody(ex), JsonObject.class) : null;
		String key = path.equals(CALLBACK_PATH) ? "msg_id" : "token";
		if (req == null || !(path.equals(REGISTER_PATH) || path.equals(DELETE_PATH) || path.equals(CALLBACK_PATH))) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		if (!req.has(key) || req.get(key).isJsonNull()) {
			send(ex, 400, "text/plain", "no " + key);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.add(key, req.get(key));
		synchronized (this) {
			if (path.equals(REGISTER_PATH)) {
				users.put(req.get(key).getAsString(), req);
				answer.addProperty("registered", true);
			} else if (path.equals(DELETE_PATH)) {
				answer.addProperty("deleted", users.remove(req.get(key).getAsString()) != null);
			} else {
				deliveries.add(req);
				answer.addProperty("delivered", true);
			}
		}
		send(ex, 200, "application/json", answer.toString());
	}
}
