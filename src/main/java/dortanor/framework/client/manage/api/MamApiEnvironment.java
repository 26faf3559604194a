/*
 * Exposes the host name of the environment an API client runs against.
 */
package dortanor.framework.client.manage.api;

public interface MamApiEnvironment {

	public String getHostName();

}
