package dortanor.framework.client.manage.api.impl;

import dortanor.framework.client.manage.api.MamApiEnvironment;

import java.util.Hashtable;

import javax.naming.Context;

/**
 * JNDI environment for reaching the MAM API session bean of a remote server; it is handed as is to
 * the initial context that looks the bean up.
 */
public class RmiEnvironment extends Hashtable implements MamApiEnvironment {

	private static final String NAMING_CONTEXT_FACTORY = "org.jnp.interfaces.NamingContextFactory";

	private static final String DEFAULT_PROVIDER_URL = "localhost:1099";

	/**
	 * Environment of the naming service on this machine.
	 */
	public RmiEnvironment() {
		this(DEFAULT_PROVIDER_URL);
	}

	/**
	 * @param providerUrl host:port of the naming service, with or without the jnp:// scheme
	 */
	public RmiEnvironment(String providerUrl) {
		if (providerUrl == null || providerUrl.length() == 0) {
			throw new IllegalArgumentException("provider url is null or empty !!!");
		}
		put(Context.INITIAL_CONTEXT_FACTORY, NAMING_CONTEXT_FACTORY);
		put(Context.PROVIDER_URL, providerUrl);
	}

	/**
	 * The host part of the provider url.
	 */
	public String getHostName() {
		String host = (String) get(Context.PROVIDER_URL);
		int schemeEnd = host.indexOf("://");
		if (schemeEnd >= 0) {
			host = host.substring(schemeEnd + 3);
		}
		// The port starts after the last colon. A url with no port, e.g. "host", is returned
		// whole.
		int portStart = host.lastIndexOf(':');
		if (portStart >= 0) {
			host = host.substring(0, portStart);
		}
		return host;
	}

	public String toString() {
		return "RmiEnvironment [" + get(Context.PROVIDER_URL) + "]";
	}
}
