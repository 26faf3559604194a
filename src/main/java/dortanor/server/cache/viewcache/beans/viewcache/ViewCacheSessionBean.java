package dortanor.server.cache.viewcache.beans.viewcache;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.cache.viewcache.ViewCacheManager;
import dortanor.server.model.beans.DortanorSessionModel;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;

/**
 * Session bean of ViewCacheSession: the changes of a view kept by the view cache manager.
 */
public class ViewCacheSessionBean extends DortanorSessionModel {

	/**
	 * The container routes the remote call here by name and parameter types. This signature must
	 * therefore stay in step with ViewCacheSession, minus RemoteException.
	 */
	public ArrayList getViewChanges(MamCustomerID customerId, CmdbObjectID viewId, double timestamp) {
		return ViewCacheManager.getInstance().getViewChanges(customerId, viewId, timestamp);
	}
}
