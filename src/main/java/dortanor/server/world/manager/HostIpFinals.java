/*
 * Names of the CMDB classes and attributes used for hosts, IPs and the link joining them.
 */
package dortanor.server.world.manager;

public interface HostIpFinals {
  String CLASS_HOST = "host";
  String CLASS_IP = "ip";
  String CLASS_LINK = "contained";
  String ATTR_HOST_KEY = "host_key";
  String ATTR_HOST_IS_COMPLETE = "host_iscomplete";
  String ATTR_IP_ADDRESS = "ip_address";
  String ATTR_IP_DOMAIN = "ip_domain";
}
