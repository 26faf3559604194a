/*
 * Returns a new UserRepositoryAdaptorImpl on each call; no instance is cached.
 */
package dortanor.server.security.dal.impl;

import dortanor.server.security.dal.UserRepositoryAdaptor;

public class UserRepositoryAdaptorFactory {

	public static UserRepositoryAdaptor create(){
		return new UserRepositoryAdaptorImpl();
	}
}
