package dortanor.server.packaging.beans.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dortanor.framework.server.manage.TestServer;
import dortanor.server.packaging.PackageRunner;
import dortanor.server.packaging.PackageVerifyUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PackageRunner reaches the packaging session through its home in the server's naming: a
 * deploy that stopped on a resource goes on after it when the user answers 'Y', a licensed package
 * is refused, and display and undeploy show and remove what was deployed. PackageVerifyUtil has the
 * packaging session verify a package folder with the verifiers of packageVerifier.xml.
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
	public void packageRunnerDeploysDisplaysAndUndeploys() throws Exception {
		File dir = tmp.newFolder();
		// b.xml is not a class, so the deploy stops at it and asks before it goes on.
		zip(dir, "resume.zip", "class/a.xml", "<Class class-name=\"pkgTestRa\"/>", "class/b.xml", "not a class",
				"class/c.xml", "<Class class-name=\"pkgTestRc\"/>");
		zip(dir, "lic.zip", "descriptor.xml", "<package><license>100</license></package>",
				"class/lic.xml", "<Class class-name=\"pkgTestLic\"/>");
		// "Y" answers the one question asked about resource b, and the deploy goes on to c.xml.
		String output = run("Y\r\n", "-action=deploy", "-dir=" + dir, "-file=resume.zip");
		assertTrue(output, output.contains("can not deploy resource: b, in package: resume.zip"));
		assertTrue(output, output.contains("Packages are been deployed"));
		// The output is not checked here; that lic.zip was refused is shown below by its absence
		// from the display.
		run("", "-action=deploy", "-dir=" + dir, "-file=lic.zip", "-verbose=false");

		String all = run("", "-action=display", "-all");
		// run strips "\r", so this exact text holds whatever line ending main prints.
		assertTrue(all, all.contains("resume.zip\n---------------------\nclass/a.xml\nclass/c.xml\n"));
		assertFalse(all, all.contains("lic.zip"));

		run("", "-action=undeploy", "-dir=" + dir, "-file=resume.zip");
		assertFalse(run("", "-action=display", "-all").contains("resume.zip"));
	}

	@Test
	public void packageVerifyUtilVerifiesEachResourceWithTheVerifierOfItsSubsystem() throws Exception {
		File dir = tmp.newFolder();
		zip(dir, "checked.zip", "reports/hostrep.xml", "<object class=\"report\"/>", "views/hosts.xml", "<object class=\"mapview\"/>",
				"class/c.xml", "<Class class-name=\"pkgTestVc\"/>");
		StringWriter log = new StringWriter();
		// Each verifier message becomes one line in log, because the layout is "%m%n".
		Logger.getLogger("dortanor.packageVerifier").addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		// The arguments are the verifier configuration on the classpath, the package folder and an
		// output folder.
		String output = run(PackageVerifyUtil.class, "", "/packageVerifier.xml", dir.getPath(), tmp.newFolder().getPath());
		assertTrue(output, output.contains("done verifing"));
		assertTrue(log.toString(), log.toString().contains("Resource [reports/hostrep.xml] of package <checked.zip> verified"));
		assertTrue(log.toString(), log.toString().contains("Resource [views/hosts.xml] of package <checked.zip> verified"));
		// The verifier configuration has no verifier for subsystem "class", so that resource fails
		// while the other two pass.
		assertTrue(log.toString(), log.toString().contains("Resource [class/c.xml] of package <checked.zip> failed verification: System: <class> not found"));
	}

	/** runs PackageRunner with the given console input; what it prints */
	private static String run(String input, String... args) {
		return run(PackageRunner.class, input, args);
	}

	/** runs the tool's main with the given console input; what it prints */
	private static String run(Class tool, String input, String... args) {
		// System.in and System.out are swapped for the run and restored in finally, even when main
		// throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			// Autoflush sends everything main prints to the buffer before it is read.
			System.setOut(new PrintStream(printed, true));
			// The cast to Object passes the array as main's single argument instead of spreading
			// it as varargs.
			tool.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString().replace("\r", "");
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
