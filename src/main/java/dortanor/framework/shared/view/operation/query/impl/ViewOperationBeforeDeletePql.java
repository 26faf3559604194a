/*
 * Runs the layer manager's beforeDeletePql check for a single pql name, converts the Hashtable it
 * returns into an ObjectStateHolder, and stores that in the response under a fixed key. The client
 * side copies it back through updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.LayerManager;

import java.util.Hashtable;

import org.apache.log4j.Category;

public class ViewOperationBeforeDeletePql extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationBeforeDeletePql.class.getName());

	private static final String RESULT_KEY = "BEFORE_DELETE_PQL_KEY";

	private String pqlName;
	private ObjectStateHolder result;
	
	public ViewOperationBeforeDeletePql(String pqlName) {
		super();
		this.pqlName = pqlName;
	}

	public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response) throws MamResponseException {
		try {
			LayerManager lm = viewQueryManager.getLayerManager();
			// beforeDeletePql takes a vector of names, so the single name is wrapped in a
			// one-element StringVector.
			StringVector pqlNames = new StringVector();
			pqlNames.add(pqlName);
			Hashtable tmp = lm.beforeDeletePql(pqlNames,null);
			// The table is converted into a state holder so the response and the client-side cast
			// both deal with an ObjectStateHolder.
			result=lm.createOSHFromHash(tmp);
			response.addResult(RESULT_KEY,result);
		} catch (Exception ex) {
			// Any failure in the check, conversion or addResult is wrapped with the response id.
			throw new MamResponseException(ex, response.getID());
		}
	}

	/**
	 * Reads the same RESULT_KEY that executeQuery wrote; the cast assumes an ObjectStateHolder was
	 * stored.
	 */
	public void updateQueryWithResponse(MamResponse response) {
		Object obj = response.getResult(RESULT_KEY);
		result = (ObjectStateHolder)obj;
	}

	public ObjectStateHolder getResult() {
		return result;
	}

}
