/*
 * Follows the launch path. Startup creates the tables and shows the EULA, and accepting it shows
 * the changelog. After a 1500 ms delay, Startup finishes and MainAR opens on its Preview. Refusing
 * the EULA finishes Startup without starting anything.
 */
package eu.fenrelix.ds.arlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import eu.fenrelix.arlib.baseclasses.Preview;

/** The start: Main, Startup with its EULA and changelog, on to MainAR. */
public class StartupTest extends AppTestBase {

	@Test
	public void acceptingTheEulaLeadsThroughTheChangelogToTheARView() {
		Startup startup = launch();
		// Launching alone already writes StaticParams and creates the Activities table.
		assertEquals("1", firstValue("select IsWinterVersion from StaticParams"));
		assertEquals("Activities", firstValue("select name from sqlite_master where name = 'Activities'"));
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(eula).getMessage().toString().contains("LICENSE"));

		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(changelog != eula && changelog.isShowing());
		assertTrue(shadowOf(changelog).getTitle().toString().endsWith(" v 1.0"));

		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		// Right after the changelog nothing is started yet. Startup finishes and starts MainAR
		// only after the 1500 ms idle.
		assertNull(shadowOf(app).peekNextStartedActivity());
		idleFor(1500);
		assertTrue(startup.isFinishing());
		MainAR ar = follow(MainAR.class);

		View content = ar.findViewById(android.R.id.content);
		// The camera Preview is the first view in MainAR's content.
		assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof Preview);
		assertNotNull(ar.findViewById(R.id.btnInfo));
		assertEquals("2.8Km", ((TextView) ar.findViewById(R.id.txtRadius)).getText().toString());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		Startup startup = launch();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(startup.isFinishing());
		idleFor(1500);
		// Even after the delay, no activity is started once the EULA is refused.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
