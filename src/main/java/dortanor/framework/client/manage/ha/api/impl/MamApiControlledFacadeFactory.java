/*
 * Hands out a new facade instance on each call; callers see only the interface.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.manage.ha.api.MamApiControlledFacade;

public class MamApiControlledFacadeFactory {
    
	public static MamApiControlledFacade create() {
		return new MamApiControlledFacadeImpl();
	}

}
