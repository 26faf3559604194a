/*
 * Runs the dictionary tool in a child JVM, waits for it to end, then parses the XML it wrote and
 * checks both domains, their scope and protocol lists, and that secret attributes read back as
 * plain text only after decryption. The child is found through the temp folder alone: its working
 * folder makes the tool's relative name resolve to the target created here.
 */
package dortanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tool writes a protocol dictionary to the fixed name d:/user1/_111protocols.xml. Off
 * Windows that name is relative, so the tool runs in its own JVM with a temp folder as working
 * folder.
 */
public class CreateProtocolDictionaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesTwoDomainsWithEncryptedSecrets() throws Exception {
		// Skipped where the separator is a backslash, since there the fixed name would point at a
		// real drive rather than into the temp folder.
		Assume.assumeFalse(File.separatorChar == '\\');
		// Making the d: and user1 folders under the temp root gives the relative name its parent
		// folders, so the tool's write lands at this target.
		File target = new File(tmp.newFolder("d:", "user1"), "_111protocols.xml");
		// The child gets this JVM's java and class path; its output and errors go to out.txt
		// instead of a pipe nobody reads, which could fill and block it.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CreateProtocolDictionary.class.getName())
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "out.txt")).start();
		// waitFor returns false if the child still runs after 60 seconds; the exit code is not
		// checked, so a failing tool shows up as a missing or unparsable target.
		assertTrue("tool did not end", p.waitFor(60, TimeUnit.SECONDS));

		ObjectStateHolderVector domains;
		try (InputStream in = new FileInputStream(target)) {
			domains = ObjectStateHolderVector.parseXml(in);
		}
		assertEquals(2, domains.size());
		ObjectStateHolder nice = domains.get(0), dflt = domains.get(1);
		assertEquals("niceDomain", nice.getAttribute("data_name").getValue());
		assertEquals("defaultDomain", dflt.getAttribute("data_name").getValue());
		// The nice domain must list six scope entries, while the default domain's first entry is
		// one range.
		assertEquals(6, ((StringVector) nice.getAttribute("domain_scopelist").getValue()).size());
		assertEquals("10.0.65.100-10.0.65.101", ((StringVector) dflt.getAttribute("domain_scopelist").getValue()).get(0));

		ObjectStateHolderVector protocols = (ObjectStateHolderVector) nice.getAttribute("domain_protocollist").getValue();
		assertEquals(11, protocols.size());
		assertEquals(5, ((ObjectStateHolderVector) dflt.getAttribute("domain_protocollist").getValue()).size());
		ObjectStateHolder snmp = protocols.get(0), oracle = protocols.get(1);
		assertEquals("snmpprotocol", snmp.getObjectClass());
		assertEquals(Integer.valueOf(161), snmp.getAttribute("protocol_port").getValue());
		// passwords are stored encrypted, readable with the key the tool derives
		CipherUtility.seteKey(CipherUtility.generateKey());
		assertEquals("public", new String(CipherUtility.decrypt((byte[]) snmp.getAttribute("snmpprotocol_community").getValue())));
		assertEquals("oracle", oracle.getAttribute("sqlprotocol_dbtype").getValue());
		assertEquals("manager", new String(CipherUtility.decrypt((byte[]) oracle.getAttribute("protocol_password").getValue())));
	}
}
