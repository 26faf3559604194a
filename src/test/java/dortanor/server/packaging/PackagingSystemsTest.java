/*
 * Builds package zips from test resources, loads them with PackageManager and checks each
 * deployer's effect through its own manager: the time-rule names, the jobs both stored and in
 * Quartz, and the actions of a category. The server and scheduler are started once for the class,
 * so both tests share the same rules, jobs and actions. Unloading must undo every effect that
 * loading made, and a refused package must leave no effect at all.
 */
package dortanor.server.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.types.job.GuiActionKey;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.actions.ActionManager;
import dortanor.server.events.activeevent.EventTimeRulesManager;
import dortanor.server.scheduler.SchedulerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * packaging.xml sends the resources of the non-CMDB subsystems to their deployers, as
 * PackageManager installs and uninstalls a package; a subsystem it doesn't map keeps the package
 * out.
 */
public class PackagingSystemsTest {

	/**
	 * JUnit makes new folders for each test under a directory it deletes afterwards, so the
	 * package files of one test never reach the other.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// The scheduler is started here because the Rules package holds a job that the first test
		// looks up in Quartz.
		SchedulerManager.init();
	}

	@AfterClass
	public static void stop() {
		SchedulerManager.shutDown();
		TestServer.stop();
	}

	@Test
	public void rulesPackageReachesEventActionAndSchedulerDeployers() throws Exception {
		File dir = tmp.newFolder();
		// time rules are taken from the rules package only
		zip(dir, "Rules.zip", "timeRules/clear.xml", "/events/timerules.xml", "scheduler/nightly.xml", "/events/schedulerjob.xml",
				"actions/switches.xml", "/events/providerrepository.xml");
		// The package is loaded by its file name with ".zip", but below it is displayed by the
		// bare name "Rules".
		new PackageManager(0, dir.getPath(), false).loadPackage("Rules.zip", null, null, false);

		// A one-element collection prints as "[name]", so this expects exactly one time rule.
		assertEquals("[clear old events]", EventTimeRulesManager.getEventTimeRuleNames().toString());
		assertTrue(storedJob("nightly"));
		// Quartz keeps the job under its own name in the group "dortanor".
		assertNotNull(new StdSchedulerFactory().getScheduler().getJobDetail("nightly", "dortanor"));
		assertTrue(hasAction("switch", "reboot"));
		// The displayed keys are the zip entry names, so all three resources must have been
		// recorded as deployed.
		assertEquals(new HashSet<String>(Arrays.asList("timeRules/clear.xml", "scheduler/nightly.xml", "actions/switches.xml")),
				new PackageManager(0, dir.getPath(), false).displayPackage(false, "Rules").keySet());

		// A new PackageManager unloads, not the instance that loaded, so the installed package is
		// found again by name.
		new PackageManager(0, dir.getPath(), false).unloadPackage("Rules.zip", null);
		assertEquals(0, EventTimeRulesManager.getEventTimeRuleNames().size());
		assertFalse(storedJob("nightly"));
		assertNull(new StdSchedulerFactory().getScheduler().getJobDetail("nightly", "dortanor"));
		assertFalse(hasAction("switch", "reboot"));
	}

	@Test
	public void unmappedSubsystemKeepsThePackageOut() throws Exception {
		File dir = tmp.newFolder();
		// "copy" has no manager in packaging.xml: the package is not ready, whatever else it holds
		zip(dir, "copy.zip", "actions/switches.xml", "/events/providerrepository.xml", "copy/lib.zip", "/events/timerules.xml");
		// The action entry sits in the same package as the "copy" entry, yet it is not deployed:
		// the package is checked whole before any of its resources goes out.
		new PackageManager(0, dir.getPath(), true).loadPackage("copy.zip", null, null, false);
		assertFalse(hasAction("switch", "reboot"));
		assertNull(new PackageManager(0, dir.getPath(), true).displayPackage(true, null).get("copy.zip"));
		try {
			new PackageManager(0, dir.getPath(), false).loadPackage("copy.zip", null, null, false);
			fail("a package with an unmapped subsystem was installed");
		} catch (PackageException e) {
			assertEquals("copy.zip", e.currPackage);
		}
		// After the exception the action is still absent, so the refused load left nothing
		// half-installed.
		assertFalse(hasAction("switch", "reboot"));
	}

	/**
	 * Scans the stored job objects linearly for a matching schedulerjob_name and gives false when
	 * none matches.
	 */
	private static boolean storedJob(String name) {
		ObjectStateHolderVector jobs = SchedulerManager.getJobs();
		for (int i = 0; i < jobs.size(); i++)
			if (name.equals(jobs.get(i).getAttribute("schedulerjob_name").getValue()))
				return true;
		return false;
	}

	private static boolean hasAction(String category, String action) {
		// A category with no list yields null, which counts as no such action.
		Collection keys = ActionManager.getActionListByCategory(category);
		if (keys != null)
			for (Object key : keys)
				if (((GuiActionKey) key).getName().equals(action))
					return true;
		return false;
	}

	/** writes a package file: entry names and the test resources that give their contents, in turn */
	private static void zip(File dir, String name, String... entries) throws Exception {
		// Entries come in pairs, so for example ("a.xml", "/events/timerules.xml") writes entry
		// a.xml with the bytes of that classpath resource; an odd count fails on entries[i + 1],
		// and a missing resource fails on toURI.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name)));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(Files.readAllBytes(Paths.get(PackagingSystemsTest.class.getResource(entries[i + 1]).toURI())));
			out.closeEntry();
		}
		out.close();
	}
}
