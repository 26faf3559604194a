/*
 * Callbacks for changes to TQL results, each carrying an UpdateMap; TqlClientBridge calls three of
 * them, and CorrelationQueue extends this interface.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.framework.server.correlation.types.UpdateMap;

public interface UpdateListener {
	public void onAddObject(UpdateMap map);
	public void onUpdateObject(UpdateMap map);
	public void onRemoveObject(UpdateMap map);
	public void onRebuild(UpdateMap map);
}
