/*
 * Runs CapUtils's number formatting, zipping, zip listing, unzipping, tree deletion and folder
 * checks against real files under a temporary folder inside target. A helper writes small zips
 * whose entries each hold their own name. In these assertions the file methods report success as 1
 * and failure as 0.
 */
package it.cap.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CapUtilsTest {

	// Made under the relative "target", so its paths are relative too.
	@Rule public TemporaryFolder tmp = new TemporaryFolder(new File("target"));
	private final CapUtils cu = new CapUtils();

	/** Writes folder/t.zip with the given entries, each holding its name. */
	private void zip(File folder, String... names) throws IOException {
		// mkdirs lets callers pass a folder that does not exist yet, as the unzip test does.
		folder.mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, "t.zip")));
		for (String n : names) { out.putNextEntry(new ZipEntry(n)); out.write(n.getBytes("UTF-8")); out.closeEntry(); }
		out.close();
	}

	@Test
	public void formatNumberRoundsCarriesAndParses() {
		// Rounding keeps trailing zeros and carries: 2.599 to two places gives 2.60, and 9.99 to
		// one place gains a digit, 10.0.
		assertEquals("2.60", cu.FormatNumber("2.599", 2));
		assertEquals("10.0", cu.FormatNumber("9.99", 1));
		assertEquals("3", cu.FormatNumber("2.7", 0));
		assertEquals("2.35", cu.FormatNumber("2.3459", 2));
		// The numeric overloads hand back their argument's type; ints, longs and a double already
		// within the decimals come back with the same value.
		assertEquals(5, cu.FormatNumber(5, 2));
		assertEquals(7L, cu.FormatNumber(7L, 1));
		assertEquals(12345678.9, cu.FormatNumber(12345678.9, 2), 0);
	}

	@Test
	public void zipReportsFailedSubfolder() throws IOException {
		// A link to a missing file cannot be read, so its folder fails to zip.
		File src = tmp.newFolder("src", "sub");
		// The target is made absolute because the temporary folder's paths are relative and a link
		// resolves from its own folder.
		Files.createSymbolicLink(new File(src, "gone.txt").toPath(), new File(src, "none").getAbsoluteFile().toPath());
		String dest = tmp.newFolder("dest").getPath();
		// The parent of sub is zipped, so the unreadable link sits one level down; both methods
		// must report 0.
		assertEquals(0, cu.ZipFiles(src.getParent(), "a.zip", dest));
		assertEquals(0, cu.ZipSomeFiles(src.getParent(), "b.zip", dest, ""));
	}

	@Test
	public void zipListsKeepNamesEndingLikeEarlierOnes() throws IOException {
		zip(tmp.getRoot(), "x/ab.txt", "b.txt", "y/a/c.txt", "a/d.txt");
		String z = new File(tmp.getRoot(), "t.zip").getPath();
		// Entries are listed in zip order, each followed by a bar; with true the full entry paths
		// are kept.
		assertEquals("x/ab.txt|b.txt|y/a/c.txt|a/d.txt|", cu.GetZipFileList(z, true));
		// Only base names remain; ab.txt and b.txt both stay although one ends like the other.
		assertEquals("ab.txt|b.txt|c.txt|d.txt|", cu.GetZipFileList(z));
		// Only entries inside a folder add their parent path, so b.txt adds nothing and both y/a
		// and a are listed.
		assertEquals("x|y/a|a|", cu.GetZipDirList(z));
	}

	@Test
	public void unzipCreatesMissingAndRelativeFolders() throws IOException {
		File zips = new File(tmp.getRoot(), "zips");
		zip(zips, "a.txt", "sub/b.txt");
		File out = new File(tmp.getRoot(), "out");
		// The destination and the sub folder an entry needs do not exist beforehand.
		assertEquals(1, cu.UnZipFiles(zips.getPath(), out.getPath()));
		assertTrue(new File(out, "a.txt").isFile() && new File(out, "sub/b.txt").isFile());
		// An absolute destination is checked as well as the relative one above.
		File out2 = new File(tmp.getRoot(), "out2").getAbsoluteFile();
		assertEquals(1, cu.UnZipFile(zips.getPath(), "t.zip", out2.getPath()));
		assertTrue(new File(out2, "a.txt").isFile());
	}

	@Test
	public void deleteTreeOnlyUnlinksLinkedFolder() throws IOException {
		File kept = new File(tmp.newFolder("outside"), "keep.txt");
		kept.createNewFile();
		File tree = tmp.newFolder("tree");
		new File(tree, "f.txt").createNewFile();
		Files.createSymbolicLink(new File(tree, "link").toPath(), kept.getParentFile().getAbsoluteFile().toPath());
		// keep.txt surviving shows that the link was removed without following it into outside.
		assertEquals(1, cu.DeleteTree(tree.getPath(), true));
		assertFalse(tree.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void missingFoldersAreReported() throws IOException {
		String missing = new File(tmp.getRoot(), "none").getPath();
		// A missing folder yields 0 instead of throwing.
		assertEquals(0, cu.FileExists(missing, "a.txt"));
		File src = tmp.newFolder("src");
		new File(src, "a.txt").createNewFile();
		// Moving into a missing folder fails and leaves the source file where it was.
		assertEquals(0, cu.MoveFiles(src.getPath(), missing));
		assertTrue(new File(src, "a.txt").exists());
	}
}
