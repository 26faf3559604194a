/*
 * Adds HTTP and HTTPS setup to the MAM API from a host, a port and, optionally, a key store path.
 */
package dortanor.framework.client.manage.api;

public interface MamHttpApi extends MamApi {

	public void init(String hostName, String port);

	public void initHttps(String hostName, String port);

	public void initHttps(String hostName, String port, String keyStorePath);

	public void init(String hostName, String port, String keyStorePath);

}
