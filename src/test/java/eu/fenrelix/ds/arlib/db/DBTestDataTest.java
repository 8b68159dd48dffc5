/*
 * Checks the sample data written into the tables that launch() creates. It reads back one
 * activity, the four valleys and that activity's valley code.
 */
package eu.fenrelix.ds.arlib.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import eu.fenrelix.ds.arlib.AppTestBase;

/** The sample data, loaded into the tables that Startup creates. */
public class DBTestDataTest extends AppTestBase {

	@Test
	public void sampleDataFillsTheActivityAndItsValley() {
		launch();
		new DBTestData(new DBClass(app)).LoadSampleData();
		assertEquals("Uphill in MTB", firstValue("select title_en from Activities where activity_id = 5"));
		assertEquals("4", firstValue("select count(*) from Valleys"));
		assertEquals("100", firstValue("select valley_code from ActivityValley where activity_id = 5"));
	}
}
