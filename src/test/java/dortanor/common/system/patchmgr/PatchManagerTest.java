package dortanor.common.system.patchmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The patch manager (one per JVM) finds the newest patch jars, hands clients the patches
 * they lack, and on download records them in the wrapper and version files.
 */
public class PatchManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static List<String> names(Collection<?> patches) {
		List<String> names = new ArrayList<String>();
		for (Object p : patches)
			names.add(p.toString());
		Collections.sort(names);
		return names;
	}

	@Test
	public void loadsServesAndDownloadsPatches() throws Exception {
		File upload = tmp.newFolder("work", "upload");
		File download = new File(tmp.getRoot(), "work/download");
		File versionFile = tmp.newFile("versions.properties");
		File wrapper = tmp.newFile("wrapper.conf");
		Files.write(versionFile.toPath(), "MAM.SERVER.2.4.3".getBytes("UTF-8"));
		Files.write(new File(upload, "MAM.SERVER.2.4.4.jar").toPath(), new byte[] {4});
		Files.write(new File(upload, "MAM.SERVER.2.4.5.jar").toPath(), new byte[] {5});
		Files.write(new File(upload, "MAM.SERVER.2.4.6.jar").toPath(), new byte[0]);
		Files.write(new File(upload, "MAM.CORR.1.0.2.jar").toPath(), new byte[] {2});

		final List<Collection<?>> serverNotes = new ArrayList<Collection<?>>();
		PatchManager.init("SERVER", download.getPath(), upload.getPath(), wrapper.getPath(), versionFile.getPath(),
				new PatchManager.PatchListener() {
					public void patchAdded(Collection patches) {
						serverNotes.add(patches);
					}
				});
		PatchManager pm = PatchManager.getInstance();

		// the newest non-empty patch raises the version, and is written to version and wrapper files
		assertEquals("MAM.SERVER.2.4.5", pm.getVersion().toString());
		assertEquals("MAM.SERVER.2.4.5", read(versionFile));
		String sep = File.pathSeparator;
		assertEquals("set.PATCHES=" + download.getPath() + File.separator + "MAM.SERVER.2.4.5.jar" + sep
				+ download.getPath() + File.separator + "MAM.SERVER.2.4.4.jar" + sep + "%PATCHES%\n", read(wrapper));
		assertEquals(1, serverNotes.size());
		assertEquals(Arrays.asList("MAM.SERVER.2.4.4.jar", "MAM.SERVER.2.4.5.jar"), names(serverNotes.get(0)));
		assertEquals(Arrays.asList("MAM.SERVER.2.4.5"), names(pm.getVersions()));

		// clients: far behind gets every newer patch, one behind gets the newest only, current gets none
		assertEquals(Arrays.asList("MAM.SERVER.2.4.4.jar", "MAM.SERVER.2.4.5.jar"),
				names(pm.loadPatches(new Version("MAM.SERVER.2.4.3"))));
		assertEquals(Arrays.asList("MAM.SERVER.2.4.5.jar"), names(pm.loadPatches(new Version("MAM.SERVER.2.4.4"))));
		assertNull(pm.loadPatches(new Version("MAM.SERVER.2.4.5")));
		// a component the client does not know yet gets all its patches
		assertEquals(Arrays.asList("MAM.CORR.1.0.2.jar"), names(pm.loadPatches(new Version("CORR", "0.0.0.0", 0))));

		// download: another component's patch is stored and told to its listener, the version stays
		final List<Collection<?>> corrNotes = new ArrayList<Collection<?>>();
		pm.addPatchListener("CORR", new PatchManager.PatchListener() {
			public void patchAdded(Collection patches) {
				corrNotes.add(patches);
			}
		});
		assertFalse(pm.downloadPatches(Arrays.asList(new Patch("MAM.CORR.1.0.3.jar", new byte[] {3}))));
		assertEquals(1, download.listFiles().length);
		assertEquals(3, Files.readAllBytes(new File(download, "MAM.CORR.1.0.3.jar").toPath())[0]);
		assertEquals(1, corrNotes.size());
		assertEquals("MAM.SERVER.2.4.5", read(versionFile));

		// a patch name that leads out of the download folder is not written
		assertFalse(pm.downloadPatches(Arrays.asList(new Patch("x/../../..", "1.0", 1, new byte[] {1}))));
		assertEquals(Arrays.asList("download", "upload"), sorted(new File(tmp.getRoot(), "work").list()));
		assertEquals(Arrays.asList("versions.properties", "work", "wrapper.conf"), sorted(tmp.getRoot().list()));

		// a newer patch of the running application raises its version
		assertTrue(pm.downloadPatches(Arrays.asList(new Patch("MAM.SERVER.2.4.7.jar", new byte[] {7}))));
		assertEquals("MAM.SERVER.2.4.7", read(versionFile));
		assertTrue(read(wrapper).endsWith("set.PATCHES=" + download.getPath() + File.separator + "MAM.SERVER.2.4.7.jar"
				+ sep + "%PATCHES%\n"));
		assertEquals(2, serverNotes.size());
	}

	private static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(list);
		return list;
	}
}
