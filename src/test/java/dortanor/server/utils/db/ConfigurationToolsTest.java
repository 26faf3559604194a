package dortanor.server.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SaveConfiguration and LoadConfiguration, each run in its own JVM against the started
 * server: the views saved to files come back into the server's CMDB in place of what is there.
 */
public class ConfigurationToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The naming service that the start runs (the build gives each test JVM its own port). */
	private static String naming;

	@BeforeClass
	public static void start() throws Exception {
		// Read before the start, so the child JVMs use the same naming service as this one.
		naming = System.getProperty(Context.PROVIDER_URL, "localhost:1099");
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	private static ObjectStateHolder view(String name) throws Exception {
		ObjectStateHolder view = new ObjectStateHolder("mapview", 0);
		view.setAttribute(new AttributeStateHolder("mapview_name", name));
		return view;
	}

	/** runs the tool's main in a JVM of its own, as the README command does, and gives its exit status */
	private int runTool(Class tool, String folderArgument) throws Exception {
		// Same java and class path as this JVM. The export opens com.sun.crypto.provider to class
		// path code, which the module system refuses otherwise.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
				"-D" + Context.PROVIDER_URL + "=" + naming,
				"-cp", System.getProperty("java.class.path"), tool.getName(), folderArgument)
				.redirectErrorStream(true).redirectOutput(folder.newFile(tool.getSimpleName() + ".out")).start();
		// waitFor gives false if the child still runs after 120 seconds; the assertion then fails
		// instead of hanging.
		assertTrue(tool.getSimpleName() + " did not end", process.waitFor(120, TimeUnit.SECONDS));
		return process.exitValue();
	}

	private static ObjectStateHolderVector views() throws Exception {
		return WorldSelectorDAO.getInstance().getObjectListLayout(new ObjectStateHolder("mapview", 6), "ALL_LAYERS");
	}

	@Test
	public void savedViewsLoadBack() throws Exception {
		WorldManagerDAO.getInstance().createOrUpdateObject(view("v1"));
		// The test reads path + "mapview.xml", so the folder argument must end with a separator.
		String path = folder.getRoot().getPath() + File.separator;

		// it always ends with status 1
		assertEquals(1, runTool(SaveConfiguration.class, path));
		ObjectStateHolderVector saved;
		try (InputStream in = new FileInputStream(path + "mapview.xml")) {
			saved = ObjectStateHolderVector.parseXml(in, false);
		}
		assertEquals(1, saved.size());
		assertEquals("v1", saved.get(0).getAttribute("mapview_name").getStringValue());

		// All map views are removed and v2 is made, so finding only v1 afterwards shows the load
		// replaced what was there instead of adding to it.
		WorldManagerDAO.getInstance().removeGroup(new ObjectStateHolder("mapview", 1));
		WorldManagerDAO.getInstance().createOrUpdateObject(view("v2"));
		// Unlike SaveConfiguration, LoadConfiguration ends with status 0.
		assertEquals(0, runTool(LoadConfiguration.class, path));
		ObjectStateHolderVector loaded = views();
		assertEquals(1, loaded.size());
		assertEquals("v1", loaded.get(0).getAttribute("mapview_name").getStringValue());
	}
}
