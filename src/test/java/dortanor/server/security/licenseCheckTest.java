package dortanor.server.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check stays in force. No valid licence is made here; every case must refuse.
 */
public class licenseCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Loads licenseCheck afresh with the given folder first on the class path and asks for it. */
	private void assertRefused(File licenceDir) throws Exception {
		// The folder goes first so its license.xml is found ahead of any on the test class path.
		List<URL> urls = new ArrayList<URL>();
		if (licenceDir != null)
			urls.add(licenceDir.toURI().toURL());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(entry).toURI().toURL());
		// The parent is the platform loader, not the application one, so licenseCheck and its
		// static state are loaded anew for each case instead of reused.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Class<?> check = loader.loadClass(licenseCheck.class.getName());
			// getInstance is static, hence the null target; anything it throws arrives wrapped in
			// InvocationTargetException.
			check.getMethod("getInstance").invoke(null);
			fail("licence check let the server through");
		} catch (InvocationTargetException e) {
			// Compared by name, since the exception class from the new loader is not the one this
			// test's loader sees.
			assertEquals("dortanor.common.system.exceptions.DortanorLicenseException", e.getCause().getClass().getName());
		}
	}

	@Test
	public void refusesWithoutLicenceFile() throws Exception {
		assertRefused(null);
	}

	/** A well formed licence whose serial does not match, and one with a foreign root, are refused. */
	@Test
	public void refusesWrongSerialOrRoot() throws Exception {
		// Both files share this body; only the root element differs, so the second case is refused
		// on the root alone.
		String body = "<costomer_name>acme</costomer_name><version>2.4</version><max_pqls>5</max_pqls>"
				+ "<expire_date>never</expire_date><max_users>3</max_users><serial>not-a-serial</serial>";
		File dir = tmp.newFolder("wrongserial");
		Files.write(new File(dir, "license.xml").toPath(), ("<pathfinder>" + body + "</pathfinder>").getBytes("UTF-8"));
		assertRefused(dir);

		dir = tmp.newFolder("wrongroot");
		Files.write(new File(dir, "license.xml").toPath(), ("<licence>" + body + "</licence>").getBytes("UTF-8"));
		assertRefused(dir);
	}
}
