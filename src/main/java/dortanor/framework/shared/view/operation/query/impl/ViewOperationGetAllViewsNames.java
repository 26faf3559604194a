package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import org.apache.log4j.Category;

/**
 * ViewOperationGetAllViewsNames is a type of ViewOperationQuery.<br>
 * It fetches all view names in the system.
 * </P>
 * The class extends <code>AbstractViewQuery</code>.
 * </P>
 * ViewOperationGetAllViewsNames can be in two stages as any <code>
 * ViewOperationQuery</code> Those stages are creation of a request and
 * update of response.
 * </P>
 * <b>Creating Request</b> <br>
 * There is no additional attribute to be set for this stage.
 * </P>
 * <b> Updating response</b> <br>
 * At this stage the <code>ViewOperationGetAllViewsNames</code> retrieves the
 * result from the response set to it and can be accessed with
 * <code>getResult()</code>
 * This will contain a <code>StringVector</code> holding all the
 * view names of the system.
 *
 */
public class ViewOperationGetAllViewsNames extends AbstractViewQuery {

	static Class cachedClass;
	/**
	 * Logger named after this class, built once through the cached Class object.
	 */
	static Category cat = Category.getInstance((cachedClass ==
			null ? cachedClass = classForName(
			"dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViewsNames") : cachedClass)
			.getName());
	/**
	 * result key object
	 */
	private static final String RESULT_KEY = "GET_ALL_VIEWS_NAMES_KEY";

	private StringVector result;

	/**
	 * @see abstract method of AbstractViewOperation with the same signature
	 */
	public void executeQuery
			(
					ViewQuerySubsystemManager subsystemManager,
					MamResponse response)
			throws MamResponseException {

		try {
			// Names come from the view query manager, while the view list comes from the layer
			// manager.
			result = subsystemManager.getViewQueryManager().getAllViewsNames();

			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			// Any failure is wrapped with the response ID so the caller can match it to the
			// request.
			throw new MamResponseException(ex, response.getID());
		}

	}

	/**
	 * @see abstract method of AbstractViewQuery with the same signature
	 */
	public void updateQueryWithResponse(MamResponse response) {
		// Result is null if nothing was stored under RESULT_KEY.
		result = (StringVector) response.getResult(RESULT_KEY); //$NON-NLS-1$
	}

	/**
	 * Get the result of operation.
	 * @return a vector with all view names
	 */
	public StringVector getResult() {
		return result;
	}

	static  Class classForName(String name) {
		try { return Class.forName(name); } catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
