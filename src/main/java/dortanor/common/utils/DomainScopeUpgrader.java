/*
 * Converts an XML file of domain definitions into ObjectStateHolder-based XML and writes the
 * result as the single entry of a zip archive. main checks the two path arguments, parses the
 * input with JDOM, passes the document to convertFormat and streams the returned string into the
 * zip entry. convertFormat calls parseDomain for each domain element, and parseDomain gathers IP
 * ranges through convertRange and protocol settings through convertProtocol, which encrypts
 * credentials with CipherUtility. The shared static xmlOut must be set up before conversion
 * starts, because the parsing methods use it to echo rejected elements to standard output.
 */
package dortanor.common.utils;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * utility class to convert DomainScopeParameters from the format of V2.3 to
 * ObjectStateHolder format of V2.4. It outputs a zip file holding the
 * protocols entry (world/protocols.xml)
 * 
 */
public class DomainScopeUpgrader {

	/**
	 * Range start-end delimiter
	 */
	public static final String RANGE_DELIM = "-";

	/**
	 * Xml outputter.
	 */
	public static XMLOutputter xmlOut = null;

	/**
	 * Path of the only entry written into the output zip, so a reader of the archive finds the
	 * converted XML under this name.
	 */
	private static final String ZIP_ENTRY_FILE = "world/protocols.xml";
	/**
	 * Size in bytes of each chunk copied from the converted XML string into the zip entry.
	 */
	private static final int BUF_SIZE = 1024;

	/**
	 * Expects the input XML path and the output zip path, and ignores any further arguments. Any
	 * argument problem ends the process through showUsageAndExit, so the later steps run only when
	 * both paths are set and the input file exists.
	 */
	public static void main(String[] args) {

		String inputFileName = null;
		File inputFile = null;
		Document inDoc = null;

		String outputFileName = null;
		File outputFile = null;
		Document outDoc = null;

		// With fewer than two arguments the process exits here, so the reads of args[0] and
		// args[1] below are always in bounds.
		if (args.length < 2) {
			showUsageAndExit("command argument not specified");
		}

		inputFileName = args[0];
		if (inputFileName == null) {
			showUsageAndExit("no input file argument found");
		}

		outputFileName = args[1];
		if (outputFileName == null) {
			showUsageAndExit("no output file argument found");
		}

		inputFile = new File(inputFileName);
		if (!inputFile.exists()) {
			showUsageAndExit("input file doesn't seem to exist:"
					+ inputFileName);
		}

		outputFile = new File(outputFileName);
		try {
			// createNewFile returns false and leaves the file alone if it already exists, so only
			// an IOException stops the run here; the FileOutputStream opened later truncates the
			// file in any case.
			outputFile.createNewFile();
		} catch (IOException e) {
			System.out.println("Failed creating output file");
			e.printStackTrace();
			System.exit(0);
		}

		// build document
		SAXBuilder builder = new SAXBuilder(false);

		try {
			// xmlOut is created before the document is converted because convertFormat,
			// parseDomain and convertRange print rejected elements through it, and calling them
			// while it is still null would fail.
			xmlOut = new XMLOutputter("\t", true);
			xmlOut.setTextNormalize(true);
			inDoc = builder.build(inputFile);
			// The whole conversion finishes in memory before the output zip is opened, so a parse
			// error stops the run before the zip is written.
			String oshvXmlString = convertFormat(inDoc);

			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
					outputFileName));
			zos.putNextEntry(new ZipEntry(DomainScopeUpgrader.ZIP_ENTRY_FILE));

			// getBytes uses the platform default charset, so any non-ASCII text in the converted
			// XML is encoded by the machine's default.
			ByteArrayInputStream bais = new ByteArrayInputStream(oshvXmlString
					.getBytes());
			byte buffer[] = new byte[BUF_SIZE];
			// Copies up to BUF_SIZE bytes per read until read returns -1 at the end of the array.
			// For example, a 2500-byte string is written as chunks of 1024, 1024 and 452 bytes.
			int count = bais.read(buffer);
			while (count != -1) {
				zos.write(buffer, 0, count);
				count = bais.read(buffer);
			}
			// Closing the entry and then the stream writes the zip's closing records, and the
			// archive is not readable without them.
			zos.closeEntry();
			zos.close();
		} catch (JDOMException e) {
			// Parse and I/O errors are printed and main then returns normally.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one ObjectStateHolder for each direct domain child of the root and returns the XML of
	 * the collected vector. Domains that parseDomain rejects are echoed and left out. A root with
	 * no domain children yields the XML of an empty vector.
	 */
	private static String convertFormat(Document inDoc) throws IOException {
		ObjectStateHolderVector oshvDomains = new ObjectStateHolderVector();
		ObjectStateHolder oshDomain = null;

		Element root = inDoc.getRootElement(); // find all elements by name
		List domainsList = root.getChildren("domain");
		if (domainsList == null) {
			System.out.println("Warning: No domains found under root element");
			return oshvDomains.toXmlString();
		}
		System.out.println("Found " + domainsList.size() + " input domains");

		// for a domain
		for (int i = 0; i < domainsList.size(); i++) {
			Element elDomain = (Element) domainsList.get(i);
			oshDomain = parseDomain(elDomain);
			// A null result means the domain had no name attribute or its name could not be
			// stored. The element is printed so it can be corrected, and the remaining domains
			// still convert.
			if (oshDomain == null) {
				System.out.println("Failed to parse domain element:");
				xmlOut.output(elDomain, System.out);
				continue;
			}

			oshvDomains.add(oshDomain);
		}
		return oshvDomains.toXmlString();
	}

	/**
	 * Returns a domain holder carrying data_name, a domain_scopelist built from the range children
	 * and a domain_protocollist built from all children. It returns null only when the name
	 * attribute is missing or data_name cannot be set. Failures while setting the scope list or
	 * the protocol list are printed, but the domain is still returned.
	 */
	private static ObjectStateHolder parseDomain(Element elDomain)
			throws IOException {
		ObjectStateHolder oshDomain = null, oshProtocol = null;
		String domainName = null;
		Element elProtocol;

		Attribute attrDomainName = elDomain.getAttribute("name");
		if (attrDomainName == null) {
			System.out.println("Domain name attribute not found for element:");
			xmlOut.output(elDomain, System.out);
			return null;
		}

		domainName = attrDomainName.getValue();
		// A blank or empty name is only reported, and the holder is still built with it.
		if (domainName == null || domainName.trim().equals("")) {
			System.out.println("Domain name null or empty for for element:");
			xmlOut.output(elDomain, System.out);
		}

		oshDomain = new ObjectStateHolder("domain", 6);
		try {
			oshDomain.setAttribute(new AttributeStateHolder("data_name",
					domainName, 1));
		} catch (DortanorIllegalParameterException e) {
			e.printStackTrace();
			return null;
		}

		// each <range> entry re-sets domain_scopelist with all the ranges
		// accumulated so far
		List ranges = elDomain.getChildren("range");
		StringVector svRange = new StringVector(); // accumulates all the ranges
													// from the element across
													// all <range> entries
		if (ranges != null) {
			// Ranges that convertRange rejects are skipped. Because svRange only grows, after the
			// loop domain_scopelist holds every converted range; for example, two ranges yielding
			// one and two strings end with three entries. A domain with no convertible range gets
			// no domain_scopelist attribute at all.
			for (int i = 0; i < ranges.size(); i++) {
				Element elRange = (Element) ranges.get(i);
				StringVector sv = convertRange(elRange);
				if (sv == null) {
					continue;
				}
				svRange.addAll(sv);
				try {
					AttributeStateHolder ashNextRange = new AttributeStateHolder(
							"domain_scopelist", svRange, 0);
					oshDomain.setAttribute(ashNextRange);
				} catch (DortanorIllegalParameterException e) {
					e.printStackTrace();
				}
			}
		}

		ObjectStateHolderVector oshvProtocols = new ObjectStateHolderVector();
		// getChildren with no name returns every child element, including the range elements.
		// convertProtocol returns null for those, for the skipped names and for unknown names, so
		// only converted protocols reach the vector.
		List protocols = elDomain.getChildren();
		if (protocols != null) {
			for (int i = 0; i < protocols.size(); i++) {
				elProtocol = (Element) protocols.get(i);
				oshProtocol = convertProtocol(elProtocol);
				if (oshProtocol != null) {
					oshvProtocols.add(oshProtocol);
				}
			} // for
		} // if got any protocols

		try {
			// The protocol list is set even when it is empty, so every domain returned from here
			// carries domain_protocollist.
			oshDomain.setAttribute(new AttributeStateHolder(
					"domain_protocollist", oshvProtocols, 0, "protocol"));
		} catch (DortanorIllegalParameterException e) {
			e.printStackTrace();
		}
		return oshDomain;
	}

	/**
	 * Maps one child element to a protocol holder chosen by the element name, compared
	 * case-insensitively. It copies attributes into protocol fields and encrypts the password or
	 * community string. It returns null for range elements, for names that are only reported, for
	 * unknown names and when key setup fails.
	 */
	private static ObjectStateHolder convertProtocol(Element elProtocol) {
		ObjectStateHolder oshProtocol = null;

		try {
			// A new key is generated and installed on every call, before the element name is
			// checked. If key setup fails, the element is dropped.
			CipherUtility.seteKey(CipherUtility.generateKey());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String strClass = elProtocol.getName();
		if (strClass.equalsIgnoreCase("snmp")) {
			oshProtocol = new ObjectStateHolder("snmpprotocol", 6);
			String port = elProtocol.getAttributeValue("port");
			String retry = elProtocol.getAttributeValue("retry");
			String timeout = elProtocol.getAttributeValue("timeout");
			String community = elProtocol.getAttributeValue("community");
			String netAddress = elProtocol.getAttributeValue("netAddress");

			// The attributes are set in order inside one try. If port, timeout or retry is missing
			// or not numeric, new Integer throws NumberFormatException, the catch prints it, and
			// the holder is returned with only the attributes set before that point. For example,
			// a missing timeout leaves only protocol_port.
			try {
				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_port", new Integer(port), 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_timeout", new Integer(timeout), 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_netaddress", netAddress, 0, "String"));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"snmpprotocol_retry", new Integer(retry), 0));

				// If the community attribute is missing, getBytes throws NullPointerException,
				// which the generic catch prints, and the holder is returned without the community
				// attribute.
				byte[] encCommunity = CipherUtility
						.encrypt(community.getBytes());

				oshProtocol.setAttribute(new AttributeStateHolder(
						"snmpprotocol_community", encCommunity, 0, "Password"));
			} catch (DortanorIllegalParameterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // if snmp protocol
		else if (strClass.equalsIgnoreCase("sql")) {
			oshProtocol = new ObjectStateHolder("sqlprotocol", 6);
			String dbType = elProtocol.getAttributeValue("db_type");
			String netAddress = elProtocol.getAttributeValue("netAddress");
			String dbVersion = elProtocol.getAttributeValue("db_version");
			String dbName = elProtocol.getAttributeValue("db_name");
			String dbSid = elProtocol.getAttributeValue("db_sid");
			String dbPort = elProtocol.getAttributeValue("port");
			String userName = elProtocol.getAttributeValue("user_name");
			String pwd = elProtocol.getAttributeValue("user_password");

			try {
				// Because protocol_port is set first, a db port that does not parse as an integer
				// leaves this holder with no attributes at all.
				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_port", new Integer(dbPort), 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"sqlprotocol_dbname", dbName, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"sqlprotocol_dbsid", dbSid, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"sqlprotocol_dbtype", dbType, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_netaddress", netAddress, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"sqlprotocol_dbversion", dbVersion, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"sqlprotocol_dbversion", dbVersion, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_username", userName, 0));

				// The password is encrypted last, so a missing user_password still leaves every
				// earlier attribute in place.
				byte[] password = CipherUtility.encrypt(pwd.getBytes());

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_password", password, 0, "Password"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (strClass.equalsIgnoreCase("wmi")) {
			// This protocol reads no port, and its domain comes from the wmiDomain attribute.
			oshProtocol = new ObjectStateHolder("wmiprotocol", 6);

			String wmiDomain = elProtocol.getAttributeValue("wmiDomain");
			String userName = elProtocol.getAttributeValue("wmiUsername");
			String pwd = elProtocol.getAttributeValue("wmiPassword");
			String netAddress = elProtocol.getAttributeValue("netAddress");

			try {
				oshProtocol
						.setAttribute(new AttributeStateHolder(
								"wmiprotocol_wmidomain", wmiDomain, 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_username", userName, 0));

				oshProtocol
						.setAttribute(new AttributeStateHolder(
								"protocol_netaddress", netAddress, 0, "String"));

				byte[] encPwd = CipherUtility.encrypt(pwd.getBytes());

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_password", encPwd, 0, "Password"));
			} catch (DortanorIllegalParameterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} // if WMI
		else if (strClass.equalsIgnoreCase("weblogic")) {
			// These three element names produce no holder; a note is printed and null is returned.
			System.out.println("NOTE: weblogic protocol ignored");
		} else if (strClass.equalsIgnoreCase("jboss")) {
			System.out.println("NOTE: jboss protocol ignored");
		} else if (strClass.equalsIgnoreCase("telnet")) {
			// The telnet, ftp and admin branches all set the encrypted password last under
			// protocol_password. Telnet and ftp parse the port first, so a bad port leaves them
			// empty.
			oshProtocol = new ObjectStateHolder("telnetprotocol", 6);

			String netAddress = elProtocol.getAttributeValue("netAddress");
			String port = elProtocol.getAttributeValue("port");
			String login = elProtocol.getAttributeValue("login");
			String pwd = elProtocol.getAttributeValue("password");

			try {
				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_port", new Integer(port), 0));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_username", login, 0));

				oshProtocol
						.setAttribute(new AttributeStateHolder(
								"protocol_netaddress", netAddress, 0, "String"));

				byte[] encPwd = CipherUtility.encrypt(pwd.getBytes());

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_password", encPwd, 0, "Password"));
			} catch (DortanorIllegalParameterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // if TELNET
		else if (strClass.equalsIgnoreCase("ftp")) {
			oshProtocol = new ObjectStateHolder("ftpprotocol", 6);

			String port = elProtocol.getAttributeValue("port");
			String netAddress = elProtocol.getAttributeValue("netAddress");
			String login = elProtocol.getAttributeValue("login");
			String pwd = elProtocol.getAttributeValue("password");

			try {
				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_port", new Integer(port), 0));

				oshProtocol
						.setAttribute(new AttributeStateHolder(
								"protocol_netaddress", netAddress, 0, "String"));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_username", login, 0));

				byte[] encPwd = CipherUtility.encrypt(pwd.getBytes());

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_password", encPwd, 0, "Password"));
			} catch (DortanorIllegalParameterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // FTP protocol
		else if (strClass.equalsIgnoreCase("patrol")) {
			System.out.println("NOTE: patrol protocol ignored");
		} // PATROL protocol
		else if (strClass.equalsIgnoreCase("admin")) {
			// This branch reads the login from the username attribute rather than login, and sets
			// no port.
			oshProtocol = new ObjectStateHolder("ntadminprotocol", 6);

			String netAddress = elProtocol.getAttributeValue("netAddress");
			String login = elProtocol.getAttributeValue("username");
			String pwd = elProtocol.getAttributeValue("password");

			try {
				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_netaddress", netAddress, 0, "String"));

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_username", login, 0));

				byte[] encPwd = CipherUtility.encrypt(pwd.getBytes());

				oshProtocol.setAttribute(new AttributeStateHolder(
						"protocol_password", encPwd, 0, "Password"));
			} catch (DortanorIllegalParameterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // ADMIN protocol
		else if (strClass.equalsIgnoreCase("range")) {
			// skip this case - ranges are handled in parseDomain
		} else {
			// Unknown element names are reported and give null, so parseDomain leaves them out.
			System.out.println("Unknown protocol name: " + strClass);
		}

		return oshProtocol;
	} // convertProtocol()

	/**
	 * Turns one range element into start-end IP strings, building each address as
	 * dstart.cstart.bstart.astart. It requires all four start attributes and aend. A present dend
	 * or cend rejects the range, and bend is optional. On any rejection it echoes the element and
	 * returns null.
	 */
	private static StringVector convertRange(Element elRange)
			throws IOException {
		StringVector sv = new StringVector();
		Attribute attrDStart = elRange.getAttribute("dstart");
		if (attrDStart == null) {
			System.out
					.println("Error: must dstart attribute missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		Attribute attrCStart = elRange.getAttribute("cstart");
		if (attrCStart == null) {
			System.out
					.println("Error: must cstart attribute missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		Attribute attrBStart = elRange.getAttribute("bstart");
		if (attrBStart == null) {
			System.out
					.println("Error: must bstart attribute missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		Attribute attrAStart = elRange.getAttribute("astart");
		if (attrAStart == null) {
			System.out
					.println("Error: must astart attribute missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		// dend, cend and bend are fetched without a presence check because they are optional at
		// this point; only aend is mandatory.
		Attribute attrDEnd = elRange.getAttribute("dend");
		Attribute attrCEnd = elRange.getAttribute("cend");
		Attribute attrBEnd = elRange.getAttribute("bend");
		Attribute attrAEnd = elRange.getAttribute("aend");
		if (attrAEnd == null) {
			System.out
					.println("Error: must aend attribute missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		String strAStart = attrAStart.getValue();
		if (strAStart == null) {
			System.out
					.println("Error: must astart value missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		String strBStart = attrBStart.getValue();
		if (strBStart == null) {
			System.out
					.println("Error: must bstart value missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		String strCStart = attrCStart.getValue();
		if (strCStart == null) {
			System.out
					.println("Error: must cstart value missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		String strDStart = attrDStart.getValue();
		if (strDStart == null) {
			System.out
					.println("Error: must dstart value missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		String strAEnd = attrAEnd.getValue();
		if (strAEnd == null) {
			System.out
					.println("Error: must aend value missing - skipping range");
			xmlOut.output(elRange, System.out);
			return null;
		}

		String strDEnd = null;
		String strCEnd = null;
		String strBEnd = null;

		if (attrDEnd != null) {
			strDEnd = attrDEnd.getValue();
		}
		if (attrCEnd != null) {
			strCEnd = attrCEnd.getValue();
		}
		if (attrBEnd != null) {
			strBEnd = attrBEnd.getValue();
		}

		// Octets are joined exactly as written in the attribute values, with no numeric check. For
		// example, dstart=10, cstart=0, bstart=1 and astart=5 give 10.0.1.5.
		String rangeStartIP = strDStart + "." + strCStart + "." + strBStart
				+ "." + strAStart;
		String rangeEndIP = null;
		// Ranges that span the first or second octet are refused rather than expanded, and the
		// whole element is skipped.
		if (attrDEnd != null) {
			System.out
					.println("D network range not supported by this util, please break D range manually in input file");
			xmlOut.output(elRange, System.out);
			return null;
		}
		if (attrCEnd != null) {
			System.out
					.println("C network range not supported by this util, please break C range manually in input file");
			xmlOut.output(elRange, System.out);
			return null;
		}
		if (attrBEnd != null) {
			if (strAStart.equals("0") && // XXX.XXX.0-X.0-255
					strAEnd.equals("255")) {
				rangeEndIP = strDStart + "." + strCStart + "." + strBEnd + "."
						+ strAEnd;
				addRange(sv, makeRange(rangeStartIP, rangeEndIP));
			} else { // XXX.XXX.0-255.YYY-ZZZ
				int start = Integer.parseInt(strBStart);
				int end = Integer.parseInt(strBEnd);
				for (int bNode = start; bNode <= end; bNode++) {
					String ipStart = strDStart + "." + strCStart + "."
							+ Integer.toString(bNode) + "." + strAStart;
					String ipEnd = strDStart + "." + strCStart + "."
							+ Integer.toString(bNode) + "." + strAEnd;
					addRange(sv, makeRange(ipStart, ipEnd));
				} // for each B node
			}
		} // b endpoint
		else { // don't have B range, so not allowing any crossing of A range
			rangeEndIP = strDStart + "." + strCStart + "." + strBStart + "."
					+ strAEnd;
			addRange(sv, makeRange(rangeStartIP, rangeEndIP));
		}

		return sv;
	}

	private static String makeRange(String start, String end) {
		return new StringBuffer().append(start).append(RANGE_DELIM).append(end)
				.toString();
	}

	/**
	 * Adds the range to the vector and prints it, so the console shows exactly which ranges went
	 * into the scope list.
	 */
	private static void addRange(StringVector sv, String range) {
		sv.add(range);
		System.out.println("added range: " + range);
	}

	/**
	 * Prints the error and the usage line, then ends the JVM with status 0, so a call to this
	 * method never returns.
	 */
	private static void showUsageAndExit(String error) {
		System.out
				.println("DomainScopeUpgrader utility converts DomainScopeParameters.xml of V2.3 into V2.4 xml format");
		System.out.println("ERROR: " + error);
		System.out.println("usage: DomainScopeUpgrader inputFile outputFile");

		System.exit(0);
	}
}
