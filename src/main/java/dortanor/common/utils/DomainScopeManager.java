package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Vector;

import org.apache.log4j.Category;

public class DomainScopeManager {
	private static Category cat = Category.getInstance(DomainScopeManager.class);

	/**
	 * This member is an array of Domain class. the array is used by the
	 * getDomainByIp() function to find the domain of the ip.
	 **/
	private Domain[] domains = new Domain[0];

	public DomainScopeManager() {
	}

	public DomainScopeManager(ObjectStateHolderVector domainResult) throws Exception {
		// construct domain array from the input
		loadDomains(domainResult);
	}

	/**
	 *	this function is called when this class is constructed in order to load
	 *	domains data.
	 *	this function gets a vector of ObjectStateHolders; only those of
	 *	object class "domain" are loaded.
	 *	after this function will be executed, the object will hold an
	 *	array of Domain objects.
	 *	for each Domain object in this array, the following information will be included:
	 *	1. Domain Name
	 *	2. Array of scopes (each scope is an ip or a range of ips)
	 *	3. Array of Range objects (each scope after calculation will be converted to a Range object)
	 **/
	private void loadDomains(ObjectStateHolderVector domainResult) throws Exception {

		// This first dump reflects the domains held before loading, which is empty for a new
		// manager.
		if (cat.isDebugEnabled()) {
			cat.debug(getDomainStatistics());
		}

		Domain domain = null;
		Vector domainsVector = new Vector();
		ObjectStateHolder osh = null;

		for (int i=0; i < domainResult.size(); i++) {
			osh = (ObjectStateHolder) domainResult.get(i);
			// Objects of any other class in the input are skipped silently.
			if ("domain".equals(osh.getObjectClass())) {
				domain = validateDomainScope(osh);
				domainsVector.add(domain);
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("domain list has "+domains.length+" entries (before).");
		}
		domains = (Domain[]) domainsVector.toArray(new Domain[domainsVector.size()]);
		if (cat.isDebugEnabled()) {
			cat.debug("domain list has "+domains.length+" entries (after).");
		}


		if (cat.isDebugEnabled()) {
			cat.debug(getDomainStatistics());
		}

	}

	private static Domain validateDomainScope(ObjectStateHolder domainOsh)
		throws Exception {

		Domain domain = new Domain();
		// A domain without data_name fails here and aborts the whole load.
		domain.name = domainOsh.getAttribute("data_name").getStringValue();
		domain.domainOSH = domainOsh;

		AttributeStateHolder scopeList = domainOsh.getAttribute("domain_scopelist");
		if (scopeList != null && scopeList.getValue() != null) {
			StringVector scopes = (StringVector)scopeList.getValue();
			domain.scopes = (String[])scopes.toStringArray();

			// set the domain ranges array
			setDomainRanges(domain);
		}

		return domain;
	}

	/**
	 * Returns the name of a domain whose ranges overlap the network given by address and mask,
	 * preferring connectedDomain; any failure is logged and "unknown" is returned.
	 */
	public String getDomainByNetwork(String ipRange, String ipMask, String connectedDomain) {

		String result = Domain.UNKNOWN_DOMAIN;

		try {
			Vector domainsFound = new Vector();

			// calculate the IP list and Range list for this netAddress with netMask
			long[] ipList = IPUtil.calculateNodesPerNetwork(ipRange, ipMask);

			// ipList holds the first and last address of the network, giving one range to test for
			// overlap.
			Range networkRange = new Range(ipList[0], ipList[1]);

			for (int i=0; i < domains.length; i++) {
				Domain domain = domains[i];

				if (domain.ranges != null)
					for (int j=0; j < domain.ranges.length; j++) {
						 if (domain.ranges[j] != null && domain.ranges[j].isRangeOverlap(networkRange)) {
							 // A domain is added once per overlapping range, so duplicates can
							 // appear; they do not change the choice below.
							 domainsFound.add(domain.name);
						 }
					}
			}

			// With no preferred domain the first match wins; otherwise the loop stops at the
			// preferred one, and if it is absent the last match found is returned.
			for (int i=0; i < domainsFound.size(); i++) {
				result = (String)domainsFound.elementAt(i);
				if (connectedDomain == null || connectedDomain.equals("") || connectedDomain.equals(result)) {
					break;
				}
			}

		}
		catch (Exception e) {
			cat.warn("problem with domain search, "+e.getMessage(), e);
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Domain '"+result+"' was found for netAddress "+ipRange+" with preferred domain '"+connectedDomain+"'.");
		}

		return result;
	}

	/**
	 * Returns the name of a domain whose scope contains the ip, preferring
	 * connectedDomain when it matches; "unknown" if none does.
	 */
	public String getDomainByIp(String ip, String connectedDomain) {
		String result = Domain.UNKNOWN_DOMAIN;

		try {
			Vector domainsFound = new Vector();
			// The second argument is true for a single address and false for domain scopes in
			// setDomainRanges.
			Range ipRange = new Range(ip, true);

			for (int i=0; i < domains.length; i++) {
				Domain domain = domains[i];

				if (domain.ranges == null) {
					cat.debug("Domain "+domain.name+" has no scope list (getDomainByIp operation will ignore this domain).");
				}
				else {
					for (int j=0; j < domain.ranges.length; j++) {
						 if (domain.ranges[j] != null && domain.ranges[j].isIpInRange(ipRange)) {
							 domainsFound.add(domain.name);
						 }
					}
				}
			}

			for (int i=0; i < domainsFound.size(); i++) {
				result = (String)domainsFound.elementAt(i);
				if (connectedDomain == null || connectedDomain.equals("") || connectedDomain.equals(result)) {
					break;
				}
			}

		}
		catch (Exception e) {
			cat.warn("problem with domain search, "+e.getMessage(), e);
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Domain '"+result+"' was found for ip "+ip+" with preferred domain '"+connectedDomain+"'.");
		}

		return result;
	}

	// after this function will be executed, the domain will hold an
	// array of Range objects which represents the array of scopes.
	private static Domain setDomainRanges(Domain domain) throws Exception {

		Range range = null;
		Vector rangesVector = new Vector();

		for (int j=0; j < domain.scopes.length; j++) {
			try {
				range = new Range(domain.scopes[j], false);
				rangesVector.add(range);
			}
			catch (Exception e) {
				if (cat.isDebugEnabled())
					cat.debug("domain "+domain.name+" has an illegal range (that range will be ignored): "+e.toString(), e);
			}
		}
		domain.ranges = (Range[]) rangesVector.toArray(new Range[rangesVector.size()]);

		return domain;

	}

	public String getDomainStatistics() {

		StringBuffer buf = new StringBuffer("Domain Scope Statistics:\n");
		buf.append("-------------------------------\n");

		if (domains != null) {
			for (int i=0; i < domains.length; i++) {
				buf.append(domains[i].toString());
			}
		}
		return buf.toString();

	}

	public String[]  getNewRangeByDomain(String domainName) throws Exception  {
		StringVector var= new StringVector();

		for (int i=0; i < domains.length; i++) {
			Domain domain = domains[i];
			if (domain.name.equals(domainName)) {
				// A domain without a scope list has null ranges and yields an empty array.
				for (int j = 0; domain.ranges != null && j < domain.ranges.length; j++) {
					 Range range = domain.ranges[j];
					 // Each range adds two entries, its start address and then its end address, so
					 // domain ranges r yield 2r strings.
					 var.add(range.astart + "." + range.bstart + "." + range.cstart + "." + range.dstart);
					 var.add(range.aend + "." + range.bend + "." + range.cend + "." + range.dend);
					 }
				return(var.toStringArray());
			}
		}

		throw new Exception("couldnt find domain "+domainName+" in domain list.");
	}

	// return int[2000] holding the octet bounds of each range of the
	// domain, with the range count in the last cell.
	public int[]  getRangeByDomain(String domainName) throws Exception  {
		int rangeCount = 0;
		int rangeArrayIndex = 0;
		int[] rangeArray= new int[2000];
		Domain domain =null;

		if (cat.isDebugEnabled())
			cat.debug("getRangeByDomain " + domainName);

		for (int i=0; i < domains.length; i++) {
			if (domains[i].name.equals(domainName)) {
				domain = domains[i];
				break;
			}
		}
		// When no name matches, domain stays null, so this throws.
		if (domain == null) {
			throw new Exception("couldnt find domain "+domainName+" in domain list.");
		}

		if (domain.ranges != null) {
			for (int i=0; i < domain.ranges.length; i++) {
				Range range = domain.ranges[i];

				if (cat.isDebugEnabled())
					cat.debug(i + "getRangeByDomain, range.getOctetRangeAsString: " + range.getOctetRangeAsString());

				rangeArray[rangeArrayIndex++] = range.astart;
				rangeArray[rangeArrayIndex++] = range.aend;
				rangeArray[rangeArrayIndex++] = range.bstart;
				rangeArray[rangeArrayIndex++] = range.bend;
				rangeArray[rangeArrayIndex++] = range.cstart;
				rangeArray[rangeArrayIndex++] = range.cend;
				rangeArray[rangeArrayIndex++] = range.dstart;
				rangeArray[rangeArrayIndex++] = range.dend;
				rangeCount++;
			}
		}

		if (cat.isDebugEnabled())
			cat.debug("getRangeByDomain, rangeCount" + rangeCount + ", rangeArrayIndex" + rangeArrayIndex);

		// The last cell always holds the count; with eight cells per range, 250 ranges would fill
		// cells up to index 1999 and the count overwrites the final one.
		rangeArray[1999] = rangeCount;

		return (rangeArray);
	}
}
