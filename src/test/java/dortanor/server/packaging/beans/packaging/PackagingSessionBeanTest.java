package dortanor.server.packaging.beans.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.PackageException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 11: the packaging session deploys through PackageManager; a deploy that stopped on a
 * resource goes on after it when the session is called again.
 */
public class PackagingSessionBeanTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void deployGoesOnAfterTheResourceThatStoppedIt() throws Exception {
		File dir = tmp.newFolder();
		zip(dir, "resume.zip", "class/a.xml", "<Class class-name=\"pkgTestRa\"/>", "class/b.xml", "not a class",
				"class/c.xml", "<Class class-name=\"pkgTestRc\"/>");
		PackagingSessionBean bean = new PackagingSessionBean();
		bean.init();
		try {
			bean.deploy(0, "resume.zip", dir.getPath(), false);
			fail("a bad resource was deployed");
		} catch (PackageException e) {
			assertEquals("resume.zip", e.currPackage);
		}
		bean.deploy(0, "resume.zip", dir.getPath(), false);
		assertEquals(new HashSet<String>(Arrays.asList("class/a.xml", "class/c.xml")), bean.display(0, false, "resume").keySet());
	}

	/** writes a package file: entry names and contents in turn */
	private static void zip(File dir, String name, String... entries) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name)));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
	}
}
