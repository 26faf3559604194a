/*
 * Creates a new ViewQueryManagerImpl for the given view query environment on each call and returns
 * it as a ViewQueryManager.
 */
package dortanor.server.mapserver;

import dortanor.framework.shared.view.manager.ViewQueryEnvironment;
import dortanor.framework.shared.view.manager.ViewQueryManager;

public class ViewQueryManagerFactory {

	public static ViewQueryManager createQueryManager(ViewQueryEnvironment viewQueryEnv) {
		ViewQueryManagerImpl queryEngine = new ViewQueryManagerImpl(viewQueryEnv);
		return queryEngine;
	}
}
