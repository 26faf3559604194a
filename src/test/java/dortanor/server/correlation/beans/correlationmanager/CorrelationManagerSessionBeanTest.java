/*
 * Deploys the host_down rule as a package on a started server and follows it to the correlation
 * manager bean, the action provider and SaveCorrelation. start reuses
 * EventTopologyRulesManagerTest to create the TQLs, start the server and add h1, adds h1 again
 * with state 4, then zips the rule resource into a package folder and loads it. The test polls the
 * bean for the ip's root cause, checks the rule names, saves and reads back the correlation data,
 * and last makes a read fail on purpose.
 */
package dortanor.server.correlation.beans.correlationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Portable;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.CorrelationProvider;
import dortanor.server.correlation.EventTopologyRulesManagerTest;
import dortanor.server.correlation.Storage;
import dortanor.server.correlation.utils.SaveCorrelation;
import dortanor.server.events.utils.EventToolsTest;
import dortanor.server.knowledgebase.OnlineDBCreator;
import dortanor.server.packaging.PackageManager;
import dortanor.server.utils.SessionBeanFactory;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A topology rule deployed in a package reaches the correlation engine as
 * its rules manager's message, correlates the host that is down with the ip it contains, and the
 * correlation manager bean, reached through its home as its callers reach it, gives the host as
 * the ip's root cause; the action provider lists the rule and SaveCorrelation stores the data.
 */
public class CorrelationManagerSessionBeanTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static CmdbObjectID[] hostAndIp;

	@BeforeClass
	public static void start() throws Exception {
		// Points topaz.home at the class-wide temporary folder before the server starts, and the
		// packages folder is later created inside it.
		System.setProperty("topaz.home", home.getRoot().getPath());
		// the host_ips TQL and the started server
		EventTopologyRulesManagerTest.start();
		OnlineDBCreator.main(new String[0]);
		// The reused start added h1 with state 0, and this call adds it again with state 4; the
		// returned ids are kept as [0] host and [1] ip.
		hostAndIp = EventTopologyRulesManagerTest.addHostWithIp("h1", "10.0.0.1", 4);
		File dir = home.newFolder("packages");
		// The package holds one entry, correlation/host_down.xml, which contains the bytes of the
		// test's host_down-rule.xml.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "Correlation.zip")));
		zip.putNextEntry(new ZipEntry("correlation/host_down.xml"));
		zip.write(Files.readAllBytes(Paths.get(CorrelationManagerSessionBeanTest.class.getResource("/correlation/host_down-rule.xml").toURI())));
		zip.close();
		new PackageManager(0, dir.getPath(), false).loadPackage("Correlation.zip", null, null, false);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/** The root cause map of the object, once the rule's message has been taken. */
	private static Hashtable rootCause(CorrelationManagerSession session, CmdbObjectID id) throws Exception {
		// Tries up to 101 times, sleeping 100 ms after each DortanorException, which gives the
		// rule's message about 10 seconds to be taken; the 101st failure is rethrown.
		for (int i = 0;; i++) {
			try {
				return session.getBaseRootCause(EventContainerId.Factory.restoreFromObjectId(id), "operation");
			} catch (DortanorException e) {
				if (i == 100) throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void deployedRuleGivesRootCauseAndCorrelationDataIsSaved() throws Exception {
		CorrelationManagerSession session = SessionBeanFactory.getCorrelationSession();
		Hashtable map = rootCause(session, hostAndIp[1]);
		Set nodes = new HashSet();
		// Only ObjectStateHolderVector values count, each one by the container id restored from
		// its first holder.
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			Object node = it.next();
			if (node instanceof ObjectStateHolderVector)
				nodes.add(EventContainerId.Factory.restoreId(((ObjectStateHolderVector) node).get(0)));
		}
		// The host must be among the root cause nodes, and so must the ip itself.
		assertTrue(nodes.toString(), nodes.contains(EventContainerId.Factory.restoreFromObjectId(hostAndIp[0])));
		assertTrue(nodes.toString(), nodes.contains(EventContainerId.Factory.restoreFromObjectId(hostAndIp[1])));
		assertEquals("[host_down]", session.getTopologyRulesNamesBasedOnPql("host_ips").toString());
		// No rule in this class is based on host_ips_off, and the bean gives null for it rather
		// than an empty list.
		assertNull(session.getTopologyRulesNamesBasedOnPql("host_ips_off"));
		session.remove();

		ParamHashTable names = CorrelationProvider.getRuleNames(new ParamHashTable());
		assertEquals("[host_down]", names.getParamValue("Rule Names").toString());

		// The text that SaveCorrelation.main prints is what EventToolsTest.run returns here.
		String printed = EventToolsTest.run(SaveCorrelation::main);
		assertTrue(printed, printed.contains("Correlation were saved properly"));
		Vector saved = Storage.retrieveCorrelationData();
		assertEquals(1, saved.size());
		assertEquals(EventContainerId.Factory.restoreFromObjectId(hostAndIp[1]), ((CorrelationData) saved.get(0)).getContainerId());

		// a read that fails is reported, not taken for an empty store
		Connection connection = Portable.getConnection();
		try {
			// Renaming the table makes the read fail, and the read must then throw
			// DortanorEventException rather than return an empty vector.
			connection.createStatement().execute("ALTER TABLE correlationdata RENAME TO correlationdata_off");
			Storage.retrieveCorrelationData();
			fail("a failed read returned data");
		} catch (DortanorEventException e) {
			// expected
		} finally {
			// Runs in finally, so the table gets its name back even when fail throws, before the
			// connection closes.
			connection.createStatement().execute("ALTER TABLE correlationdata_off RENAME TO correlationdata");
			connection.close();
		}
	}
}
