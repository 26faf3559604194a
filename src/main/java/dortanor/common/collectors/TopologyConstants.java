/*
 * Defines string constants: a package file name, a timestamp key, two task id prefixes, and the
 * class and attribute names of CDM classes such as domain, ip, host, probe gateway and manager,
 * and discovery pattern, module and destination. Attribute values mostly carry their class name
 * and an underscore as prefix. Six name constants share the value data_name.
 */
package dortanor.common.collectors;

/**
 * Being an interface, every field is implicitly public, static and final, so implementing classes
 * can use the names unqualified.
 */
public interface TopologyConstants {
	public static final String AUTO_DISCOVERY_PKG = "AutoDiscovery.zip";
	public static final String TIMESTAMP = "timestamp";
        public static final String LOCAL_TASK_ID_PREFIX = "Topology_Task_";
        /**
         * Equals "probe_" followed by LOCAL_TASK_ID_PREFIX, so the local prefix appears inside
         * every probe id at offset 6 rather than at its start.
         */
        public static final String PROBE_TASK_ID_PREFIX = "probe_Topology_Task_";

//*******************************************************************
// CDM CLASS & ATTRIBUTES
//*******************************************************************
    public static final String CLASS_DOMAIN = "domain";
    /**
     * Values take their class name plus an underscore as prefix, for example domain_isactive for
     * class domain.
     */
    public static final String ATTR_DOMAIN_IS_ACTIVE = "domain_isactive";
    public static final String ATTR_DOMAIN_DESCRIPTION = "domain_description";
    public static final String ATTR_DOMAIN_SCOPELIST = "domain_scopelist";
    /**
     * The constant name says PROTOCOLS, but the value is domain_protocollist; code using it sees
     * only the value.
     */
    public static final String ATTR_DOMAIN_PROTOCOLS = "domain_protocollist";
	/**
	 * Same value as the TQL, probe gateway, static pattern id, module and cmdbclass name
	 * constants, so these cannot be told apart by value.
	 */
	public static final String ATTR_DOMAIN_NAME = "data_name";

    public static final String CLASS_IP = "ip";
    public static final String ATTR_IP_ADDRESS = "ip_address";
    public static final String ATTR_IP_DOMAIN = "ip_domain";

    public static final String CLASS_HOST = "host";
    public static final String ATTR_HOST_IP_LIST = "host_iplist";
    /**
     * Dotted form joining ATTR_HOST_IP_LIST with ATTR_IP_ADDRESS; the next constant joins it with
     * ATTR_IP_DOMAIN the same way.
     */
    public static final String ATTR_HOST_IP_LIST_IP_ADDRESS = "host_iplist.ip_address";
    public static final String ATTR_HOST_IP_LIST_IP_DOMAIN = "host_iplist.ip_domain";
    public static final String ATTR_HOST_TIS_CONTAINER = "host_tiscontainer";

    public static final String CLASS_DISCOVERY_TQL = "discoverytql";
    public static final String ATTR_DISCOVERYTQL_NAME = "data_name";
    public static final String ATTR_DISCOVERY_TQL_OUTCLASS = "discoverytql_outputclass";

    public static final String CLASS_PROBEGW = "discoveryprobegateway";
    public static final String ATTR_PROBEGW_LAST_CHANGE_ATTR = "discoveryprobegateway_lastchange";
    public static final String ATTR_PROBEGW_DOMAIN = "discoveryprobegateway_domain";
    /**
     * The value ends in domainscopeupdate, not the UPDATED of the constant name.
     */
    public static final String ATTR_PROBEGW_DOMAIN_SCOPE_UPDATED ="discoveryprobegateway_domainscopeupdate";
    public static final String ATTR_PROBEGW_IP = "discoveryprobegateway_ip";
    public static final String ATTR_PROBEGW_PROTOCOL = "discoveryprobegateway_protocol";
    public static final String ATTR_PROBEGW_HTML_PORT = "discoveryprobegateway_htmlport";
    public static final String ATTR_PROBEGW_NAME = "data_name";

    public static final String CLASS_PROBEMGR = "discoveryprobemanager";
    public static final String ATTR_PROBEMGR_ACTIVE = "discoveryprobemanager_active";
    public static final String ATTR_PROBEMGR_DOMAIN = "discoveryprobemanager_domain";
    public static final String ATTR_PROBEMGR_IP = "discoveryprobemanager_ip";
    public static final String ATTR_PROBEMGR_HTML_PORT = "discoveryprobemanager_htmlport";
    public static final String ATTR_PROBEMGR_RMI_PORT = "discoveryprobemanager_rmiport";

    public static final String CLASS_DISCOVERY_PATTERN = "discoverypattern";
    /**
     * The static pattern id is stored under the shared data_name value, not under a
     * discoverypattern_ prefix.
     */
    public static final String ATTR_DISCOVERY_PATTERN_STATIC_PATTERN_ID = "data_name";
    public static final String ATTR_DISCOVERY_PATTERN_PACKAGE = "discoverypattern_package";
    public static final String ATTR_DISCOVERY_PATTERN_DESCRIPTION = "discoverypattern_description";
    public static final String ATTR_DISCOVERY_PATTERN_ISACTIVE = "discoverypattern_isactive";
    public static final String ATTR_DISCOVERY_PATTERN_ISDELETABLE = "discoverypattern_isdeletable";
    public static final String ATTR_DISCOVERY_PATTERN_PROTOCOLS = "discoverypattern_protocols";
    public static final String ATTR_DISCOVERY_PATTERN_DISCOVERED_CLASSES = "discoverypattern_discoveredclasses";
    public static final String ATTR_DISCOVERY_PATTERN_VERSION = "discoverypattern_version";
    public static final String ATTR_DISCOVERY_PATTERN_INPUT_CLASS = "discoverypattern_inputclass";
    public static final String ATTR_DISCOVERY_PATTERN_DATA = "discoverypattern_patterndata";

    public static final String CLASS_DISCOVERY_MODULE = "discoverymodule";
    public static final String ATTR_DISCOVERY_MODULE_NAME = "data_name";
    public static final String ATTR_DISCOVERY_MODULE_DESCRIPTION = "discoverymodule_description";
    public static final String ATTR_DISCOVERY_MODULE_IS_ACTIVE = "discoverymodule_isactive";
    public static final String ATTR_DISCOVERY_MODULE_PATTERNLIST = "discoverymodule_patterns";

    public static final String CLASS_DISCOVERY_DEST = "discoverydest";
    public static final String ATTR_DISCOVERY_DEST_DOMAIN = "discoverydest_domain";
    public static final String ATTR_DISCOVERY_DEST_IS_DEL = "discoverydest_isdeleted";
    public static final String ATTR_DISCOVERY_DEST_IS_MANUAL = "discoverydest_ismanual";
    public static final String ATTR_DISCOVERY_DEST_STATUS = "discoverydest_status";

    public static final String CLASS_CMDBCLASS = "cmdbclass";
    public static final String ATTR_CMDBCLASS_NAME = "data_name";

    public static final String CLASS_PATTERNSTATS = "patternstats";
    public static final String ATTR_PATTERNSTATS_CREATED_COUNT = "patternstats_createdcount";
    public static final String ATTR_PATTERNSTATS_UPDATED_COUNT = "patternstats_updatedcount";
    public static final String ATTR_PATTERNSTATS_REMOVED_COUNT = "patternstats_removedcount";
    /**
     * The value is patternstats_txtime; the LAST in the constant name has no counterpart in it.
     */
    public static final String ATTR_PATTERNSTATS_LAST_TX_TIME  = "patternstats_txtime";

    public static final String CLASS_TRIGGERS = "triggers";
    public static final String ATTR_TRIGGERS_DOMAINLIMIT = "triggers_domainlimit";

    /**
     * These three class names come with no attribute constants here.
     */
    public static final String CLASS_PROTOCOL = "protocol";
    public static final String CLASS_DISCOVERS = "discovers";
    public static final String CLASS_MANAGEMENT = "management";
    public static final String UNKNOWN_DOMAIN = "unknown";
    /**
     * A display-style string with angle brackets and spaces, unlike the lowercase identifiers
     * above it.
     */
    public static final String TQL_DISABLED = "<< Disabled >>";
}
