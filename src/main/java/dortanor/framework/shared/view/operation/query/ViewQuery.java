package dortanor.framework.shared.view.operation.query;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.query.MamQuery;

/**
 *Implemented by transfered view query 
 *
 */
public interface ViewQuery extends MamQuery {
    
		/**
		* Executes the query and sets the result in response using 
		* addResult(String key, Serializable data)
		*@param viewQueryManager view query manager
		*@param response where the result is put
		*/
		public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response)throws MamResponseException;
		
}
