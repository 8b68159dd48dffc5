/*
 * Stand-in for the activity-data server (a small working replacement, see LocalServer). Its data
 * file (activity_data.json beside this class) is the feed in the JSON that
 * POIDownloader.LoadPOIActivityVectors reads. GET /activities answers that JSON with each
 * category icon address pointing at this server (the host the request was sent to, + /img/ + the
 * icon's file name); GET /img/<name> answers the image of that name from the images folder, for
 * the names that the data's icons give. Any other path answers 404.
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ActivityServer extends LocalServer {

	public static final String PATH = "/activities";
	public static final String IMG_PATH = "/img/";

	private final String data;
	private final File images;
	private int dataRequests = 0;

	public ActivityServer(File dataFile, File images) throws IOException {
		this.data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		this.images = images;
	}

	/** The server with the project's own files: its data file, and the icons in the app's assets. */
	public static ActivityServer ofProject() throws IOException {
		return new ActivityServer(new File("stubs/localservers/activity_data.json"), new File("src/main/assets"));
	}

	public String activityUrl() {
		return url() + PATH;
	}

	/** How many times the data was asked for. */
	public synchronized int getDataRequests() {
		return dataRequests;
	}

	/** The data with each category icon at base + /img/ + its file name; names collects those names. */
	public String answer(String base, Set<String> names) throws JSONException {
		JSONObject root = new JSONObject(data);
		JSONArray categories = root.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject icon = categories.getJSONObject(i).getJSONObject("icon");
			Iterator<String> langs = icon.keys();
			while (langs.hasNext()) {
				String lang = langs.next();
				String address = icon.getString(lang);
				String name = address.substring(address.lastIndexOf('/') + 1);
				names.add(name);
				icon.put(lang, base + IMG_PATH + name);
			}
		}
		return root.toString();
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host != null ? "http://" + host : url();
		Set<String> names = new HashSet<String>();
		String json;
		try {
			json = answer(base, names);
		} catch (JSONException e) {
			send(ex, 500, "text/plain", "bad data: " + e.getMessage());
			return;
		}
		if (path.equals(PATH)) {
			synchronized (this) {
				dataRequests++;
			}
			send(ex, 200, "application/json; charset=utf-8", json);
			return;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		File img = new File(images, name);
		if (path.startsWith(IMG_PATH) && names.contains(name) && img.isFile()) {
			send(ex, 200, "image/jpeg", Files.readAllBytes(img.toPath()));
			return;
		}
		send(ex, 404, "text/plain", "not found");
	}
}
