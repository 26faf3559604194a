package dortanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DomainScopeUpgraderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Converts the old domain scope file into world/protocols.xml inside a zip. */
	@Test
	public void mainConvertsDomainsRangesAndProtocols() throws Exception {
		File in = new File(getClass().getResource("/tools/DomainScopeParameters.xml").toURI());
		File out = new File(tmp.getRoot(), "out.zip");
		DomainScopeUpgrader.main(new String[] {in.getAbsolutePath(), out.getAbsolutePath()});

		ObjectStateHolderVector domains;
		try (ZipFile zip = new ZipFile(out); InputStream entry = zip.getInputStream(zip.getEntry("world/protocols.xml"))) {
			domains = ObjectStateHolderVector.parseXml(entry);
		}
		// the domain without a name is dropped
		assertEquals(1, domains.size());
		ObjectStateHolder domain = domains.get(0);
		assertEquals("lab", domain.getAttribute("data_name").getValue());
		// plain A range, a B range split per B node; C range and range without aend are skipped
		assertEquals(Arrays.asList("10.1.2.3-10.1.2.9", "10.1.4.1-10.1.4.20", "10.1.5.1-10.1.5.20"),
				Arrays.asList(((StringVector) domain.getAttribute("domain_scopelist").getValue()).toStringArray()));

		// jboss is ignored and unknown elements are left out
		ObjectStateHolderVector protocols = (ObjectStateHolderVector) domain.getAttribute("domain_protocollist").getValue();
		assertEquals(2, protocols.size());
		ObjectStateHolder snmp = protocols.get(0);
		assertEquals("snmpprotocol", snmp.getObjectClass());
		assertEquals(Integer.valueOf(161), snmp.getAttribute("protocol_port").getValue());
		assertEquals(Integer.valueOf(3), snmp.getAttribute("snmpprotocol_retry").getValue());
		ObjectStateHolder telnet = protocols.get(1);
		assertEquals("telnetprotocol", telnet.getObjectClass());
		assertEquals("root", telnet.getAttribute("protocol_username").getValue());

		// secrets are stored encrypted with the CipherUtility key, readable back with it
		CipherUtility.seteKey(CipherUtility.generateKey());
		assertEquals("public", new String(CipherUtility.decrypt((byte[]) snmp.getAttribute("snmpprotocol_community").getValue())));
		assertEquals("telnetpw", new String(CipherUtility.decrypt((byte[]) telnet.getAttribute("protocol_password").getValue())));
		assertNull(telnet.getAttribute("snmpprotocol_community"));
	}
}
