package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import org.apache.log4j.Category;

/**
 * <code>ViewOperationGetAllViewsNamesWithTqlNames</code> is a type of
 * <code>AbstractViewQuery</code>. Its used in order to get the list of all
 * views defined in the system, together with their TQL names.
 *
 */
public class ViewOperationGetAllViewsNamesWithTqlNames extends
		AbstractViewQuery {

	static Class cachedClass;
	/**
	 * Logger named after this class, built once through the cached Class object.
	 */
	static Category cat = Category.getInstance((cachedClass ==
			null ? cachedClass = classForName(
			"dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViewsNamesWithTqlNames") : cachedClass)
			.getName());
	/**
	 * Key to retrieve the result
	 */
	private static final String RESULT_KEY = "GET_ALL_VIEWS_NAMES_WITH_TQL_NAMES_KEY";

	private StringVector result;

	/**
	 * Execute the query defined by this class.
	 * This method will be invoked by the subsystem manager to execute the
	 * query defined by the class. In that case, all view names with TQL names
	 * will be stored as a StringVector in the response.
	 * @param subsystemManager subsystem manager
	 * @param response response to insert the result.
	 */

	public void executeQuery
			(
					ViewQuerySubsystemManager subsystemManager,
					MamResponse response)
			throws MamResponseException {

		try {
			// The vector is kept locally and also added to the response, so getResult works on the
			// executing side too.
			result = subsystemManager.getViewQueryManager().
					getAllViewsNamesWithTqlName();
			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			// Any failure is wrapped with the response ID.
			throw new MamResponseException(ex, response.getID());
		}

	}

	/**
	 * Update method for getting the response and assign the result of the
	 * operation with him.
	 * The implementation of this method must have the exact same result
	 * key as the <code>executeQuery</code> method
	 * @param response response to update with.
	 */

	public void updateQueryWithResponse(MamResponse response) {
		// Result is null if nothing was stored under RESULT_KEY.
		result = (StringVector)
				response.getResult(RESULT_KEY);
	}

	/**
	 * Get the result of the operation.
	 * Important: can be called only after <code>updateQueryWithResponse</code>
	 * has been invoked.
	 * @return the result of the operation. Return StringVector
	 */
	public  StringVector getResult() {
		return result;
	}

	static  Class classForName(String name) {
		try { return Class.forName(name); } catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
