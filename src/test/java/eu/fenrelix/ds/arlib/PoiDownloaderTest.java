/*
 * Exercises POIDownloader on fixed XML and feed text, the local PoiServer's answers by version,
 * and FirstLoadPOITask reading an asset package built on the fly. Fixtures are assembled from
 * TYPES and point(), then handed to the parser as UTF-8 streams by stream(). The parsed beans are
 * checked in memory. Some are also written with sql() and read back with firstValue() to prove
 * that what reaches the database is intact. Tests that need the app's tables call launch() first
 * so that the schema exists.
 */
package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import eu.fenrelix.arlib.beans.POIBean;
import eu.fenrelix.ds.arlib.beans.POIRefreshResultBean;
import eu.fenrelix.ds.arlib.beans.POITypeBean;
import eu.fenrelix.ds.arlib.db.DBClass;
import eu.fenrelix.ds.arlib.poi.POIDownloader;
import eu.fenrelix.ds.arlib.tasks.FirstLoadPOITask;
import localservers.PoiServer;

/** The POI XML parser, the activity feed's texts, the version rule between app and server, and the first load's result. */
public class PoiDownloaderTest extends AppTestBase {

	/**
	 * One Type element with id 3 and order 5. The parser test and the types-only asset both use
	 * it, and every point() fixture refers to this id through Id_PointType.
	 */
	private static final String TYPES = "<Type><Id_Type>3</Id_Type><DescType>Huts</DescType><ImgIcon>h.png</ImgIcon>"
			+ "<Ordinamento>5</Ordinamento></Type>";

	@Test
	public void parserReadsCommaDecimalsCdataTypesAndVersion() throws Exception {
		POIDownloader d = new POIDownloader(app);
		// The root element is named Any and the result is still OK. Point 7's id carries spaces, "
		// 7 ", and its latitude uses a decimal comma, "46,5". Its description is wrapped in CDATA.
		// The assertions below expect "7", 46.5 and the markup text returned unchanged.
		POIRefreshResultBean r = d.LoadPOIVectors(stream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Any>\n"
				+ "<Version>201501020304</Version>\n" + TYPES + "\n"
				+ point(" 7 ", "46,5", "1000", "Rifugio l'Alpe", "<![CDATA[Open <b>daily</b>]]>", "OPEN")
				+ point("8", "46.6", "2000", "Cima", "-", "-") + "</Any>"));
		assertTrue(r.isResultOK());
		assertEquals("201501020304", d.getPOIVersion());
		POITypeBean t = d.getPOITypes().nextElement();
		assertEquals(3, t.getIdType());
		assertEquals("Huts", t.getDescription());
		assertEquals("5", t.getOrdinamento());

		POIBean p = d.getPOIs().nextElement();
		assertEquals("7", p.getIdPoint());
		assertEquals(46.5, p.getLocation().getLatitude(), 0);
		// The longitude is 11.25 because point() always writes "11,25" with a comma.
		assertEquals(11.25, p.getLocation().getLongitude(), 0);
		assertEquals("Open <b>daily</b>", p.getDescr());
		// getStatus gives "open" in lower case, yet the insert below stores the sent "OPEN". The
		// database therefore keeps the raw value.
		assertEquals("open", p.getStatus());
		assertEquals(50.0, p.getPercAltitude(), 0); // of the highest point in the answer
		// The insert text holds a <perc> placeholder that the caller must fill in before it can
		// run. Running it also shows that the apostrophe in the title survives the generated SQL.
		sql(p.getQuery4Insert().replace("<perc>", "" + p.getPercAltitude()));
		// The read-back title, "Rifugio l'Alpe", confirms the apostrophe was written intact.
		assertEquals("Rifugio l'Alpe|46.5|OPEN|3", firstValue(
				"select title || '|' || latitude || '|' || status || '|' || id_pointtype from Point where id_point = 7"));

		// a value that is no number fails the whole answer
		r = new POIDownloader(app).LoadPOIVectors(stream("<A>" + point("9", "north", "1", "x", "-", "-") + "</A>"));
		// Point 9 sends "north" as its latitude, so this answer must not be reported OK.
		assertFalse(r.isResultOK());
	}

	@Test
	public void activityFeedStoresItsTextsAsSent() throws Exception {
		launch(); // Startup creates the activity tables
		DBClass db = new DBClass(app);
		db.OpenDb();
		// The feed is loose JSON, with unquoted keys and bare values such as x, BZ and Ortisei,
		// plus one key quoted as 'detail-text'. The Italian detail text is null here.
		POIRefreshResultBean r = new POIDownloader(app).LoadPOIActivityVectors(db, stream("{categories:[],regions:[],lifts:[],"
				+ "objects:{activities:[],places:[{id:7,categories:[],images:[],name:{it:\"Baita l'Alpe\",en:x,de:x},"
				+ "'detail-text':{it:null,en:x,de:x},geolocation:{latitude:46.5,longitude:11.7},contact:{province:BZ,"
				+ "street:'Str. Dursan 1',zip:39047,city:Ortisei,phone:'0471 795397 | 0471 795398',fax:'',email:'',website:''}}]}}"), false);
		db.CloseDb();
		assertTrue(r.isResultOK());
		assertEquals("0471 795397 | 0471 795398", firstValue("select phone from Contacts"));
		// In SQLite, null || '|' yields null. The expected "Baita l'Alpe||46.5" therefore shows
		// that the null Italian detail text was stored as an empty string.
		assertEquals("Baita l'Alpe||46.5", firstValue("select title_it || '|' || description_it || '|' || lat from Activities"));
	}

	@Test
	public void serverAnswersThePointsChangedAfterTheAskedVersionAndItsNewest() throws Exception {
		PoiServer server = PoiServer.ofProject();
		server.start();
		try {
			// Asking for version "0" returns all 33 points. Later versions return fewer, and the
			// newest version returns none.
			assertEquals(33, ids(server, "0").size());
			assertEquals("[1004, 1011, 3006]", ids(server, PoiUpdateTest.BASE).toString());
			assertEquals("[3006]", ids(server, PoiUpdateTest.FIRST_CHANGE).toString());
			assertEquals("[]", ids(server, PoiUpdateTest.NEWEST).toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void firstLoadOfAnAssetWithTypesButNoPointsFails() throws Exception {
		launch(); // Main creates the database
		// The asset has a Version and a type but no Point element.
		final AssetManager assets = assetsWith("<POIData><Version>201501010000</Version>" + TYPES + "</POIData>");
		// The task takes its assets from this wrapper. It therefore reads the package built by
		// assetsWith instead of the app's own all_pois.xml.
		Context ctx = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		// A one-element array lets the callback lambda hand its result back to the test thread.
		final POIRefreshResultBean[] result = new POIRefreshResultBean[1];
		FirstLoadPOITask task = new FirstLoadPOITask(new DBClass(app), ctx);
		task.setTaskEnded(r -> result[0] = r);
		task.execute(0);
		waitUntil(() -> result[0] != null);
		assertFalse(result[0].isResultOK());
		// The failed load leaves lastPOIupdate at "0", not at the asset's version 201501010000.
		assertEquals("0", firstValue("select lastPOIupdate from Configuration"));
	}

	/** The ids in the answer to ?version=v, and that answer's version, which is always the newest. */
	private List<String> ids(PoiServer server, String v) {
		// A fresh downloader for each call, so no earlier answer's points mix into the list.
		POIDownloader d = new POIDownloader(app);
		assertTrue(d.LoadPOIVectors(server.poiUrl(), v).isResultOK());
		assertEquals(PoiUpdateTest.NEWEST, d.getPOIVersion());
		List<String> ids = new ArrayList<String>();
		for (Enumeration<POIBean> e = d.getPOIs(); e.hasMoreElements();)
			ids.add(e.nextElement().getIdPoint());
		// The ids are strings, so the sort is lexical. This matches the expected lists only
		// because every id has four digits.
		Collections.sort(ids);
		return ids;
	}

	private static String point(String id, String lat, String alt, String title, String descr, String status) {
		// Only the id, latitude, altitude, title, description and status vary. The longitude is
		// fixed at "11,25", the type is 3, and the other fields hold fixed values.
		return "<Point><Id_Point>" + id + "</Id_Point><Latitude>" + lat + "</Latitude><Longitude>11,25</Longitude>"
				+ "<Altitude>" + alt + "</Altitude><Title>" + title + "</Title><Descr>" + descr + "</Descr>"
				+ "<Id_LiftType>0</Id_LiftType><LiftType>-</LiftType><SkiArea>A</SkiArea><Status>" + status
				+ "</Status><ImgDetail>-</ImgDetail><Id_PointType>3</Id_PointType></Point>\n";
	}

	private static ByteArrayInputStream stream(String xml) throws Exception {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	/** An AssetManager whose all_pois.xml is the given text (a package holding only that asset). */
	private static AssetManager assetsWith(String allPois) throws Exception {
		File apk = File.createTempFile("assets", ".apk");
		// A zip package holding a single entry, assets/all_pois.xml.
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk));
		z.putNextEntry(new ZipEntry("assets/all_pois.xml"));
		z.write(allPois.getBytes("UTF-8"));
		// Closing the stream writes the zip's central directory, which must exist before the
		// package is loaded below.
		z.close();
		// ApkAssets and AssetManager.Builder are reached by reflection. The package is loaded from
		// its path and added to a new builder, and the built AssetManager serves only that file.
		Class<?> apkAssets = Class.forName("android.content.res.ApkAssets");
		Object loaded = apkAssets.getMethod("loadFromPath", String.class).invoke(null, apk.getPath());
		Class<?> builderClass = Class.forName("android.content.res.AssetManager$Builder");
		Object builder = builderClass.getDeclaredConstructor().newInstance();
		Method add = builderClass.getDeclaredMethod("addApkAssets", apkAssets);
		add.invoke(builder, loaded);
		return (AssetManager) builderClass.getDeclaredMethod("build").invoke(builder);
	}
}
