/*
 * Adapts fine-grained TQL change notifications to an UpdateListener. onAdd, onRemove and onUpdate
 * each wrap the pattern name and the change data in a new CmdbUpdateMap and forward it to the
 * matching listener method. The deployment start and finish callbacks do nothing, and onRebuild is
 * never called from this class.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.framework.server.correlation.types.CmdbUpdateMap;
import dortanor.framework.server.correlation.types.UpdateMap;

import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.tql.change.TqlNotificationData;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlChangeListenerFineGrained;

public class TqlClientBridge extends AbstractTqlChangeListenerFineGrained{
	private UpdateListener listener;
		
	public TqlClientBridge(UpdateListener listener, CmdbCustomerID id) {
		super(id);
		this.listener = listener;
	}

	public void onAdd(TqlNotificationData data){
		// A fresh map per notification carries the pattern name along with the changes, so one
		// listener can receive changes from several TQLs.
		UpdateMap map = new CmdbUpdateMap(data.getPattern().getName(), data.getChanges());
		listener.onAddObject(map);
	}
	public void onRemove(TqlNotificationData data){
		UpdateMap map = new CmdbUpdateMap(data.getPattern().getName(), data.getChanges());
		listener.onRemoveObject(map);
	}
	public void onUpdate(TqlNotificationData data){
		UpdateMap map = new CmdbUpdateMap(data.getPattern().getName(), data.getChanges());
		listener.onUpdateObject(map);
	}
	public void onStartDeployment(){
		
	}
	public void onFinishDeployment() {
	}

}
