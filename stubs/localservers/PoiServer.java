/*
 * Stand-in for the POI server (a small working replacement, see LocalServer). It keeps every point
 * with the version at which it last changed: the points of the app's assets/all_pois.xml at that
 * file's <Version>, then the later changes of its own data file (poi_changes.xml beside this class:
 * <Change version="yyyyMMddHHmm"> blocks of <Point> elements). GET /pois?version=N answers, in the
 * XML that POIDownloader parses, the point types, the points changed after version N (all of them
 * for 0) and the newest <Version>; each point's detail image address points at this server,
 * which serves GET /img/<name> from the images folder beside this class. Any other path answers
 * 404.
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class PoiServer extends LocalServer {

	public static final String PATH = "/pois";
	public static final String IMG_PATH = "/img/";
	private static final Pattern IMG = Pattern.compile("<ImgDetail>http[^<]*/([^/<]+)</ImgDetail>");

	/** id -> point element as XML text */
	private final Map<String, String> points = new LinkedHashMap<String, String>();
	/** id -> version of its last change */
	private final Map<String, Long> versions = new LinkedHashMap<String, Long>();
	private final StringBuilder types = new StringBuilder();
	private long newestVersion = 0;

	private final File images;

	/** Loads the asset's points and the later changes of the data file. */
	public PoiServer(File allPoisAsset, File changes, File images) throws Exception {
		this.images = images;
		Document base = parse(allPoisAsset);
		long baseVersion = Long.parseLong(text(base.getDocumentElement(), "Version"));
		NodeList t = base.getElementsByTagName("Type");
		for (int i = 0; i < t.getLength(); i++)
			types.append(xml(t.item(i)));
		addPoints(base.getDocumentElement(), baseVersion);
		NodeList ch = parse(changes).getElementsByTagName("Change");
		for (int i = 0; i < ch.getLength(); i++) {
			Element c = (Element) ch.item(i);
			addPoints(c, Long.parseLong(c.getAttribute("version")));
		}
	}

	/** The server with the project's own files, relative to the project folder. */
	public static PoiServer ofProject() throws Exception {
		return new PoiServer(new File("src/main/assets/all_pois.xml"), new File("stubs/localservers/poi_changes.xml"),
				new File("stubs/localservers/images"));
	}

	public String poiUrl() {
		return url() + PATH;
	}

	/** Version of the newest change. */
	public long getNewestVersion() {
		return newestVersion;
	}

	private void addPoints(Element parent, long version) throws Exception {
		NodeList p = parent.getElementsByTagName("Point");
		for (int i = 0; i < p.getLength(); i++) {
			String id = text((Element) p.item(i), "Id_Point");
			points.put(id, xml(p.item(i)));
			versions.put(id, version);
		}
		newestVersion = Math.max(newestVersion, version);
	}

	/** The answer to ?version=since, as POIDownloader reads it. */
	public String answer(long since) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<POIData>\n");
		sb.append("<Version>").append(newestVersion).append("</Version>\n");
		sb.append(types);
		for (Map.Entry<String, String> e : points.entrySet())
			if (versions.get(e.getKey()) > since)
				sb.append(e.getValue()).append('\n');
		sb.append("</POIData>\n");
		return IMG.matcher(sb).replaceAll("<ImgDetail>" + Matcher.quoteReplacement(url() + IMG_PATH) + "$1</ImgDetail>");
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File img = new File(images, path.substring(path.lastIndexOf('/') + 1));
		if (path.startsWith(IMG_PATH) && img.isFile()) {
			send(ex, 200, "image/jpeg", Files.readAllBytes(img.toPath()));
			return;
		}
		if (!path.equals(PATH)) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String v = query(ex, "version");
		long since;
		try {
			since = Long.parseLong(v);
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", "bad version");
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", answer(since));
	}

	private static Document parse(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static String xml(Node n) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(n), new StreamResult(w));
		return w.toString();
	}
}
