/*
 * Builds a new LayerManagerDAO for the given view query environment on each call and returns it as
 * a LayerManager.
 */
package dortanor.server.mapserver;

import dortanor.framework.shared.view.manager.LayerManager;
import dortanor.framework.shared.view.manager.ViewQueryEnvironment;

public class LayerManagerFactory {

	public static LayerManager create(ViewQueryEnvironment viewQueryEnvironment) {
		return new LayerManagerDAO(viewQueryEnvironment);
	}
}
