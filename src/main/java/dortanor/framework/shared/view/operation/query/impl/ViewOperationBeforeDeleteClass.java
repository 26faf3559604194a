/*
 * Runs the layer manager's beforeDeleteClass check for one class name, converts the Hashtable it
 * returns into an ObjectStateHolder, and stores that in the response under a fixed key. The client
 * restores it through updateQueryWithResponse and reads it with getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.LayerManager;

import java.util.Hashtable;

import org.apache.log4j.Category;

public class ViewOperationBeforeDeleteClass extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationBeforeDeleteClass.class.getName());

	private static final String RESULT_KEY = "BEFORE_DELETE_CLASS_KEY";

	private String className;
	private ObjectStateHolder result;
	
	public ViewOperationBeforeDeleteClass(String className) {
		super();
		this.className = className;
	}

	public void executeQuery(ViewQuerySubsystemManager vevMgr, MamResponse response) throws MamResponseException {
		try {
			LayerManager lm = vevMgr.getLayerManager();
			// The raw table is converted here, so the response carries one ObjectStateHolder and
			// the client-side cast in updateQueryWithResponse holds.
			Hashtable tmp= lm.beforeDeleteClass(className);
			result=lm.createOSHFromHash(tmp);
			response.addResult(RESULT_KEY,result);
		} catch (Exception ex) {
			// Lookup, conversion and addResult failures all reach the caller as one
			// MamResponseException carrying the response id.
			throw new MamResponseException(ex, response.getID());
		}
	}

	/**
	 * Must read the same RESULT_KEY that executeQuery wrote.
	 */
	public void updateQueryWithResponse(MamResponse response) {
		Object obj = response.getResult(RESULT_KEY);
		result = (ObjectStateHolder)obj;
	}


	public ObjectStateHolder getResult() {
		return result;
	}

}
