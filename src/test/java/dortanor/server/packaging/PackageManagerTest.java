/*
 * PackageManager is driven against a server started once for the class, writing package zips into
 * a fresh temporary folder per test. After each step the class model of the default customer is
 * read again to see which classes a package added or removed. Each package names its own pkgTest
 * class, because installed classes stay in the CMDB between tests. The zip helper takes
 * alternating entry names and contents; a descriptor.xml entry carries the version, licence or
 * dependency. A new PackageManager is built for most calls, so results do not rest on one
 * instance's state.
 */
package dortanor.server.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PackageManager installs, displays, updates and uninstalls packages of the default
 * customer against the running server; the start installs the shipped root package.
 */
public class PackageManagerTest {

	/**
	 * Fixed base stamp for zip entries; the update test writes its second version 10000 ms later.
	 */
	private static final long ENTRY_TIME = 1700000000000L;

	/**
	 * Each test gets its own folder, which is removed after the test.
	 */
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
	public void startInstallsRootPackageAndPackagesDeployDisplayUndeploy() throws Exception {
		// the shipped root package gave the class model the classes packages are recorded in
		assertTrue(hasClass("deployedPackage") && hasClass("deployedResource") && hasClass("PackageDependency"));

		File dir = tmp.newFolder();
		zip(dir, "pkgA.zip", ENTRY_TIME, "descriptor.xml", "<package><version>2.0</version></package>",
				"class/pkgTestA.xml", "<Class class-name=\"pkgTestA\"/>");
		// The true third argument is the mode in which a refused package is skipped rather than
		// reported, as the licence test shows.
		new PackageManager(0, dir.getPath(), true).loadPackage("pkgA.zip", null, null, false);
		assertTrue(hasClass("pkgTestA"));

		PackageManager manager = new PackageManager(0, dir.getPath(), true);
		// With true and no name, the result maps each package file to its list of resources.
		HashMap all = manager.displayPackage(true, null);
		assertEquals(Collections.singletonList("class/pkgTestA.xml"), all.get("pkgA.zip"));
		// With false and a package name, the result is keyed by that package's resource names.
		assertEquals(Collections.singleton("class/pkgTestA.xml"), manager.displayPackage(false, "pkgA").keySet());

		manager.unloadPackage("pkgA.zip", null);
		assertFalse(hasClass("pkgTestA"));
		// A new manager reads the listing again, and the uninstalled package must no longer appear
		// in it.
		assertNull(new PackageManager(0, dir.getPath(), true).displayPackage(true, null).get("pkgA.zip"));
	}

	@Test
	public void licenceAndDependencyRules() throws Exception {
		File dir = tmp.newFolder();
		// a package that lists a licence is refused: skipped in quiet mode, an error otherwise
		zip(dir, "lic.zip", ENTRY_TIME, "descriptor.xml", "<package><license>100</license></package>",
				"class/pkgTestLic.xml", "<Class class-name=\"pkgTestLic\"/>");
		new PackageManager(0, dir.getPath(), true).loadPackage("lic.zip", null, null, false);
		assertFalse(hasClass("pkgTestLic"));
		try {
			// With false, the refusal throws a PackageException whose currPackage names the
			// refused file.
			new PackageManager(0, dir.getPath(), false).loadPackage("lic.zip", null, null, false);
			fail("a licensed package was installed");
		} catch (PackageException e) {
			assertEquals("lic.zip", e.currPackage);
		}
		assertFalse(hasClass("pkgTestLic"));

		// a package whose dependency is not among the files loaded is skipped
		zip(dir, "dep.zip", ENTRY_TIME, "descriptor.xml", "<package><dependency>base.zip</dependency></package>",
				"class/pkgTestDep.xml", "<Class class-name=\"pkgTestDep\"/>");
		zip(dir, "base.zip", ENTRY_TIME, "class/pkgTestBase.xml", "<Class class-name=\"pkgTestBase\"/>");
		// Only dep.zip is given, so base.zip, although it is in the folder, is not among the files
		// loaded.
		new PackageManager(0, dir.getPath(), true).loadPackage("dep.zip", null, null, false);
		assertFalse(hasClass("pkgTestDep"));

		// loaded together, the dependent package waits for its dependency; the dependency then
		// can't be uninstalled while the dependent one is there
		new PackageManager(0, dir.getPath(), true).loadPackage("*e*.zip", null, null, false);
		assertTrue(hasClass("pkgTestDep") && hasClass("pkgTestBase"));
		new PackageManager(0, dir.getPath(), true).unloadPackage("base.zip", null);
		// The uninstall of base.zip is refused while dep.zip is installed, so its class stays.
		assertTrue(hasClass("pkgTestBase"));
		new PackageManager(0, dir.getPath(), true).unloadPackage("dep.zip", null);
		new PackageManager(0, dir.getPath(), true).unloadPackage("base.zip", null);
		assertFalse(hasClass("pkgTestDep") || hasClass("pkgTestBase"));

		// packages that depend on each other can never be deployed: the load fails
		zip(dir, "cyc1.zip", ENTRY_TIME, "descriptor.xml", "<package><dependency>cyc2.zip</dependency></package>",
				"class/pkgTestCyc1.xml", "<Class class-name=\"pkgTestCyc1\"/>");
		zip(dir, "cyc2.zip", ENTRY_TIME, "descriptor.xml", "<package><dependency>cyc1.zip</dependency></package>",
				"class/pkgTestCyc2.xml", "<Class class-name=\"pkgTestCyc2\"/>");
		try {
			// cyc*.zip matches both files, and each waits for the other, so neither can be
			// deployed and the load throws.
			new PackageManager(0, dir.getPath(), true).loadPackage("cyc*.zip", null, null, false);
			fail("packages that depend on each other were taken as deployed");
		} catch (PackageException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Can not deploy any more packages"));
		}
		assertFalse(hasClass("pkgTestCyc1") || hasClass("pkgTestCyc2"));
	}

	@Test
	public void newerPackageFileUpdatesItsResources() throws Exception {
		File dir = tmp.newFolder();
		File v1 = zip(dir, "upd.zip", ENTRY_TIME, "class/pkgTestU1.xml", "<Class class-name=\"pkgTestU1\"/>",
				"class/pkgTestU2.xml", "<Class class-name=\"pkgTestU2\"/>");
		// Time stamp of the installed file, kept for the newer copy below.
		long installed = v1.lastModified();
		new PackageManager(0, dir.getPath(), true).loadPackage("upd.zip", null, null, false);
		assertTrue(hasClass("pkgTestU1") && hasClass("pkgTestU2"));

		// the new file drops one resource and changes the other
		File v2 = zip(dir, "upd.zip", ENTRY_TIME + 10000, "class/pkgTestU1.xml",
				"<Class class-name=\"pkgTestU1\" display-name=\"changed\"/>");
		// The newer copy is stamped 60 s after the first one, so it counts as newer however fast
		// it was written.
		v2.setLastModified(installed + 60000);
		new PackageManager(0, dir.getPath(), true).loadPackage("upd.zip", null, null, false);
		assertTrue(hasClass("pkgTestU1"));
		assertFalse(hasClass("pkgTestU2"));
		// The changed display-name shows the kept resource was installed again from the new file.
		assertEquals("changed", classModel().getClass("pkgTestU1").getDisplayName());
		// The listing holds only the resource the new file still has.
		assertEquals(Arrays.asList("class/pkgTestU1.xml"),
				new PackageManager(0, dir.getPath(), true).displayPackage(true, null).get("upd.zip"));
	}

	@Test
	public void changedResourcesComeAsAWholeZip() throws Exception {
		File dir = tmp.newFolder();
		zip(dir, "gui.zip", ENTRY_TIME, "guiresource/icons/a.txt", "a", "guiresource/icons/b.txt", "b");
		new PackageManager(0, dir.getPath(), true).loadPackage("gui.zip", null, null, false);
		File changed = new File(dir, "changed.zip");
		// The changed resources of the guiresource folder come back as the bytes of one zip,
		// written here to a file to open it.
		Files.write(changed.toPath(), new PackageManager(0, dir.getPath(), true).getChangedResources("guiresource", null));
		ZipFile read = new ZipFile(changed);
		// Both icon entries are in the zip, and the content of a.txt is read back below.
		assertEquals(2, read.size());
		assertEquals("a", new String(PackageManager.inputStreamToBytes(read.getInputStream(read.getEntry("guiresource/icons/a.txt"))), "UTF-8"));
		read.close();
	}

	private static com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel classModel() {
		// A new whole-class-model query each time, so each check sees the model as it is now.
		ClassModelQueryGetWholeClassModel query = new ClassModelQueryGetWholeClassModel(true);
		// The context is for the configured default customer; a missing model fails the test here.
		CmdbFacade.getApi().executeCMDBOperation(query, CmdbContextFactory.createCmdbContext(
				CmdbCustomerID.Factory.createCMDBCustomerID(SystemParameters.mamDefaultCustomer), 911, "test"));
		assertNotNull(query.getClassModel());
		return query.getClassModel();
	}

	private static boolean hasClass(String name) {
		return classModel().getClass(name) != null;
	}

	/** writes a package file: entry names and contents in turn, entries stamped at the given time */
	private static File zip(File dir, String name, long entryTime, String... entries) throws Exception {
		File file = new File(dir, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Entries come in pairs, name then content; an odd count would index past the end.
		for (int i = 0; i < entries.length; i += 2) {
			ZipEntry entry = new ZipEntry(entries[i]);
			// Each entry gets its own stamp: pair index 0 gets entryTime and index 2 gets
			// entryTime + 2000.
			entry.setTime(entryTime + i * 1000L);
			out.putNextEntry(entry);
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return file;
	}
}
