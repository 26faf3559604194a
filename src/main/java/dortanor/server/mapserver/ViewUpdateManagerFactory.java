/*
 * Creates a new ViewUpdateManagerImpl for the given view update environment on each call and
 * returns it as a ViewUpdateManager.
 */
package dortanor.server.mapserver;

import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateManager;

public class ViewUpdateManagerFactory {

	public static ViewUpdateManager createUpdateManager (ViewUpdateEnvironment viewUpdateEnvironment){
		return new ViewUpdateManagerImpl(viewUpdateEnvironment);
	}

}
