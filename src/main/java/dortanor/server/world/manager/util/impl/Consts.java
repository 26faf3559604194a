/*
 * Holds the CMDB class and attribute names used in this package's patterns and conversions, such
 * as the domain, protocol and container classes queried by getDomainsWithFullLayout.
 */
package dortanor.server.world.manager.util.impl;

/**
 * defines some constants used in this package
 */
interface Consts {
	/** the attributes to use frequently */
	public static final String CLASS_DOMAIN = "domain";
	public static final String ATTR_DOMAIN_NAME = "data_name";
	/**
	 * Attribute that getDomainsWithFullLayout sets to an empty list on each domain and then
	 * appends converted protocol holders to.
	 */
	public static final String ATTR_DOMAIN_PROTOCOLS = "domain_protocollist";
	public static final String ATTR_DOMAIN_SCOPE = "domain_scopelist";

	public static final String CLASS_PROTOCOL = "protocol";

	public static final String CLASS_CONTAINER = "container_f";

	public static final String CLASS_NETWORK = "network";
	public static final String ATTR_NETWORK_ADDRESS = "network_netaddr";
	public static final String ATTR_NETWORK_MASK = "network_netmask";
	public static final String ATTR_NETWORK_DOMAIN = "network_domain";

	public static final String CLASS_IP = "ip";
	public static final String ATTR_IP_ADDRESS = "ip_address";
	public static final String ATTR_IP_DOMAIN = "ip_domain";
}
