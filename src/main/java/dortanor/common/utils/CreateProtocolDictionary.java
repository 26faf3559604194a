/*
 * Builds two domain records, each with a list of scope strings and a list of protocol entries, and
 * writes them as one XML document to a fixed file path. A secret key is generated and installed in
 * CipherUtility first, so every value sent through encrypt is stored as cipher bytes rather than
 * text. Each domain is built in the same order: protocol holders are appended to a fresh vector,
 * that vector is attached as the domain's protocol list, and the domain is appended to the
 * dictionary vector that is serialized at the end.
 */
package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.FileWriter;

/**
 * Creates a protocol dictionary with two domains: niceDomain & defaultDomain.
 **/
public class CreateProtocolDictionary {

	/**
	 * Everything runs inside one try block, so the first exception from key setup, encryption or
	 * file output stops all later steps and is only printed; main then returns normally and gives
	 * no exit status for the failure.
	 */
	public static void main(String[] argv) {

		try {

			// Key generation: the cipherUtility secret key is generated and set here.
			 byte[] binaryKey = CipherUtility.generateKey();
			 // The key has to be installed before the first encrypt call, because encrypt takes no
			 // key argument and relies on the key CipherUtility holds. A new key is generated on
			 // each run and this method does not store it anywhere, so each output file is
			 // encrypted under the key of the run that wrote it.
			 CipherUtility.seteKey(binaryKey);
			 
			// Both variables are reassigned for every entry; the previous object is already held
			// by the vector it was added to, so reassigning the variable leaves that entry in
			// place.
			ObjectStateHolder domain = null;
			ObjectStateHolder protocol = null;

			// Top-level list whose elements are the domain holders, kept in the order they are
			// added, niceDomain first and defaultDomain second.
			ObjectStateHolderVector dictionary = new ObjectStateHolderVector();
			// Holds the protocol entries of the domain currently being built; it gets a new vector
			// for each domain.
			ObjectStateHolderVector domainVector = null;


		// Domain #1
			domain = new ObjectStateHolder("domain", 6);
			domainVector = new ObjectStateHolderVector();
			// data_name is the attribute DomainScopeManager.validateDomainScope reads as the
			// domain's name; it uses the three-argument constructor, unlike the protocol
			// attributes below.
			domain.setAttribute(new AttributeStateHolder("data_name","niceDomain",1));
			// Scopes come in two shapes, a wildcard last octet such as 192.168.0.* and an explicit
			// start-end pair. When DomainScopeManager loads them, each string becomes a Range, and
			// any string Range rejects is dropped with only a debug message, so a typo here
			// quietly shrinks the domain.
			StringVector domainScopeList = new StringVector(
					new String[] {
							"10.0.64.*",
							"10.0.80.*",
							"10.0.48.*",
							"172.30.0.0-172.30.0.10",
							"192.168.0.*",
							"203.0.113.0-203.0.113.64"
						}
				);
				// domain_scopelist is the attribute DomainScopeManager looks up; a domain without
				// it gets null ranges and is ignored by getDomainByIp.
				domain.setAttribute(new AttributeStateHolder("domain_scopelist", domainScopeList));
			// SNMP Protocol
		   protocol = new ObjectStateHolder("snmpprotocol" ,6);
		   // Secret values are passed through encrypt and labelled "Password"; the fourth argument
		   // labels each value's type, "Integer" for boxed numbers and "String" for text.
		   protocol.setAttribute(new AttributeStateHolder("snmpprotocol_community", encrypt("public".getBytes()),
					0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("snmpprotocol_retry", new Integer(10), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(161), 0, "Integer"));
		   // Every protocol entry in this file sets protocol_netaddress to DEFAULT.
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_timeout", new Integer(2000), 0, "Integer"));
		   // The holder is appended only after all of its attributes are set, so the list never
		   // holds a half-built entry.
		   domainVector.add(protocol);
		   // Oracle protocol
		   protocol = new ObjectStateHolder("sqlprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbtype","oracle", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbversion","8", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbname","skazal", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbsid","skazal", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","system", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("manager".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(1521), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress","DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // SQL Server protocol
		   protocol = new ObjectStateHolder("sqlprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbtype","MicrosoftSQLServer", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbversion","NA", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbname","DB", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbsid","DB", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","sa", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("sa".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(1433), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress","DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   
		   protocol = new ObjectStateHolder("sqlprotocol" ,6); // Sybase
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbtype","Sybase", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbversion","12.5", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbname","srv1", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbsid","srv1", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","sa", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("sa".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(2048), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress","DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // DB2
		   protocol = new ObjectStateHolder("sqlprotocol" ,6); // DB2
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbtype","DB2", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbversion","7.2", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbname","DWCTRLDB", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbsid","DWCTRLDB", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","db2admin", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("db2admin".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(6789), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress","DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // WMI protocol
		   protocol = new ObjectStateHolder("wmiprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("wmiprotocol_wmidomain","EXAMPLEDOMAIN", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","administrator", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // WebLogic protocol
		   protocol = new ObjectStateHolder("weblogicprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","system", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("password".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(7001), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // TELNET protocol
		   protocol = new ObjectStateHolder("telnetprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("telnetprotocol_adminpassword",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","exampleuser", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("USER_PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(23), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   
		   protocol = new ObjectStateHolder("telnetprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","root", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(23), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // FTP protocol
		   protocol = new ObjectStateHolder("ftpprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","root", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(23), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // NTCMD (NT) protocol
		   protocol = new ObjectStateHolder("ntadminprotocol" ,6);
		   // The doubled backslash is a Java escape, so the stored user name contains a single
		   // backslash between the workgroup and the account.
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","WORKGROUP\\administrator", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   
		   
		   // The protocol list is attached only after every entry for this domain has been
		   // appended, so the domain sees the complete list.
		   domain.setAttribute(new AttributeStateHolder("domain_protocollist", domainVector));
		   dictionary.add(domain);


		   
		   
		// Domain #2
		   domain = new ObjectStateHolder("domain" ,6);
		   // A new vector is needed here; reusing the first one would append this domain's
		   // protocols to niceDomain's protocol list.
		   domainVector = new ObjectStateHolderVector();
		   domain.setAttribute(new AttributeStateHolder("data_name", "defaultDomain", 1));
		   domainScopeList = new StringVector(new String[]{"10.0.65.100-10.0.65.101"});
		   domain.setAttribute(new AttributeStateHolder("domain_scopelist", domainScopeList));

		  // SNMP protocol
		   protocol = new ObjectStateHolder("snmpprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("snmpprotocol_community",encrypt("public".getBytes()),
					0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("snmpprotocol_retry", new Integer(10), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(161), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_timeout", new Integer(2000), 0, "Integer"));
		   domainVector.add(protocol);
		   // Oracle protocol
		   protocol = new ObjectStateHolder("sqlprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbtype","oracle", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbversion","8", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbname","skazal", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("sqlprotocol_dbsid","skazal", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","system", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("manager".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(1521), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress","DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // NTCMD (NT) protocol (2)
		   protocol = new ObjectStateHolder("ntadminprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","WORKGROUP\\administrator", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // WMI protocol
		   protocol = new ObjectStateHolder("wmiprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("wmiprotocol_wmidomain","EXAMPLEDOMAIN", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","administrator", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("PASSWORD_PLACEHOLDER".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   // WebLogic protocol
		   protocol = new ObjectStateHolder("weblogicprotocol" ,6);
		   protocol.setAttribute(new AttributeStateHolder("protocol_username","system", 0, "String"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_password",encrypt("password".getBytes()), 0, "Password"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_port", new Integer(7001), 0, "Integer"));
		   protocol.setAttribute(new AttributeStateHolder("protocol_netaddress", "DEFAULT", 0, "String"));
		   domainVector.add(protocol);
		   
		   domain.setAttribute(new AttributeStateHolder("domain_protocollist", domainVector));
		   dictionary.add(domain);

		FileWriter out;
		// The path is fixed and absolute, and FileWriter encodes text with the platform's default
		// charset.
		out = new FileWriter("d:/user1/_111protocols.xml");
		// toXmlString builds the whole document in memory, and it is then written in a single
		// call.
		out.write(dictionary.toXmlString());
		out.flush();
		out.close();

		}
		catch (Exception e) {
		e.printStackTrace();
		}
	}

	/**
	 * Thin wrapper over CipherUtility.encrypt that uses the key installed at the start of main;
	 * any exception it raises propagates to main's catch and ends the run.
	 */
	private static byte[] encrypt(byte[] content)
	throws Exception

	{
	    byte[] ret = CipherUtility.encrypt(content);
		return ret;
	}
}
