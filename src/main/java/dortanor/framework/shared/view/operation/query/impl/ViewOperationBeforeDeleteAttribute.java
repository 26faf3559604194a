/*
 * On the server, sends a list of attribute names to the layer manager's beforeDeleteAttribute
 * check and stores the returned state holder in the response under a fixed key. On the client,
 * updateQueryWithResponse reads that key back into the same field that getResult returns.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import org.apache.log4j.Category;

public class ViewOperationBeforeDeleteAttribute extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationBeforeDeleteAttribute.class.getName());

	private static final String RESULT_KEY = "BEFORE_DELETE_ATTRIBUTE_KEY";

	private StringVector attrNames;
	private ObjectStateHolder result;

	public ViewOperationBeforeDeleteAttribute(StringVector attrNames) {
		super();
		this.attrNames = attrNames;
	}

	public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response) throws MamResponseException {
		try {
			// Any failure here, including one from addResult, is wrapped with the response id into
			// a MamResponseException.
			result = viewQueryManager.getLayerManager().beforeDeleteAttribute(attrNames);
			response.addResult(RESULT_KEY,result);
		} catch (Exception ex) {
			throw new MamResponseException(ex, response.getID());
		}
	}

	/**
	 * Depends on RESULT_KEY matching the key that executeQuery wrote; the cast assumes the stored
	 * value is an ObjectStateHolder.
	 */
	public void updateQueryWithResponse(MamResponse response) {
		Object obj = response.getResult(RESULT_KEY);
		result = (ObjectStateHolder)obj;
	}

	/**
	 * Holds the server-side value after executeQuery or the client-side copy after
	 * updateQueryWithResponse, and null before either has run.
	 */
	public ObjectStateHolder getResult() {
		return result;
	}

}
