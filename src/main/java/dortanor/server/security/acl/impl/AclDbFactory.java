package dortanor.server.security.acl.impl;

import dortanor.server.security.acl.AclDbAdaptor;

/**
 * Factory to create a DB adaptor implementation.
 */
public class AclDbFactory
{
	/**
	 * Create a new ACL DB adaptor.
	 *
	 * @return a new instance of an ACL DB adaptor.
	 */
	public static AclDbAdaptor createDbAdaptor()
	{
		// A new adaptor with its own repository context is created on every call.
		return new AclDbAdaptorImpl();
	}
}
