package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.StringTokenizer;

/**
 * This class contains utility methods related to host key attribute.
 */
public class HostKeyUtil {
  /**
   * Separator token between IP address and domain name in a host key
   */
  public static final String SEPARATOR = " ";


  /**
   * Consctructs a host key from the given IP and domain name.
   * @param ip IP address
   * @param domain domain name
   * @return host key string
   */
  public static String concatenate(String ip, String domain) {
    // Joins the IP and domain with one space. The trim drops the separator when the domain is
    // empty, giving just the IP.
    return new StringBuffer().append(ip).
        append(SEPARATOR).append(domain).toString().trim();
  }


  /**
   * Returns an host CIT OSH for the given IP and domain - host CIT class name is "host".
   * @param ip IP address
   * @param domain domain name
   * @return OSH of CIT host
   */
  public static ObjectStateHolder getHost(String ip, String domain) throws Exception {
    return getHost(ip, domain, "host");
  }


  /**
   * Returns an host OSH for the given IP and domain and host CIT class name.
   * @param ip IP address
   * @param domain domain name
   * @param hostClassName host CIT class name
   * @return OSH of host CIT
   */
  public static ObjectStateHolder getHost(String ip, String domain, String hostClassName) throws
      Exception {
    // The second constructor argument is passed through unchanged, the same as for ip and link
    // objects.
    ObjectStateHolder host = new ObjectStateHolder(hostClassName, 6);
    host.setAttribute(new AttributeStateHolder("host_key", concatenate(ip, domain)));
    return host;
  }


  /**
   * Returns an IP CIT OSH for the given IP address and domain.
   * @param address IP address
   * @param domain domain name
   * @return IP CIT OSH
   */
  public static ObjectStateHolder getIp(String address, String domain) throws Exception {
    ObjectStateHolder ip = new ObjectStateHolder("ip", 6);
    ip.setAttribute(new AttributeStateHolder("ip_address", address));
    ip.setAttribute(new AttributeStateHolder("ip_domain", domain));
    return ip;
  }


  /**
   * Returns an IP CIT OSH for the given host key string.
   * Host key string separated for IP and domain with space token
   * @param hostKey host key string
   * @return IP CIT OSH
   */
  public static ObjectStateHolder getIp(String hostKey) throws Exception {
    if(hostKey == null)
      throw new Exception("Wrong host key <null>");
    String[] params = new String[2];
    StringTokenizer tokenizer = new StringTokenizer(hostKey, SEPARATOR);
    int i = 0;
    // A valid key has exactly two space-separated tokens, IP then domain. One token or three or
    // more are rejected.
    while(tokenizer.hasMoreTokens() && (i < 2)) {
      params[i++] = tokenizer.nextToken();
    }
    if(i != 2 || tokenizer.hasMoreTokens()) {
      throw new Exception(new StringBuffer().append("Wrong host key <").append(hostKey).append(">").toString());
    }
    return getIp(params[0], params[1]);
  }


  /**
   * Returns a containment link OSH for the given ends OSHs.
   * @param endOne containment link end1
   * @param endTwo containment link end2
   * @return containment link OSH
   */
  public static ObjectStateHolder getLink(ObjectStateHolder endOne, ObjectStateHolder endTwo) throws
      Exception {
    ObjectStateHolder link = new ObjectStateHolder("contained", 6);
    link.setAttribute(new AttributeStateHolder("link_end1", endOne));
    link.setAttribute(new AttributeStateHolder("link_end2", endTwo));
    return link;
  }
}
