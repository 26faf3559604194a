package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * ViewOperationGetAllViews is a type of ViewOperationQuery.<br>
 * It fetches all views in the system.
 * </P>
 * The class extends <code>AbstractViewQuery</code>.
 * </P>
 * ViewOperationGetAllViews can be in two stages as any <code>
 * ViewOperationQuery</code> Those stages are creation of a request and
 * update of response.
 * </P>
 * <b>Creating Request</b> <br>
 * There is no additional attribute to be set for this stage.
 * </P>
 * <b> Updating response</b> <br>
 * At this stage the <code>ViewOperationGetAllViews</code> retrieves the
 * result from the response set to it and can be accessed with
 * <code>getResult()</code>
 * This will contain a <code>java.util.Vector</code> holding all the
 * views of the system.
 *
 */
public class ViewOperationGetAllViews extends AbstractViewQuery {

	static Class cachedClass;
	/**
	 * Logger named after this class, built once through the cached Class object.
	 */
	static Category cat = Category.getInstance((cachedClass ==
			null ? cachedClass = classForName(
			"dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViews") : cachedClass)
			.getName());
	/**
	 * result key object
	 */
	private static final String RESULT_KEY = "GET_ALL_VIEWS_KEY";

	private Vector result;

	/**
	 * @see abstract method of AbstractViewOperation with the same signature
	 */
	public void executeQuery
			(
					ViewQuerySubsystemManager subsystemManager,
					MamResponse response)
			throws MamResponseException {

		try {
			// Stores the layer manager's vector as is and passes the same object to the response.
			result = subsystemManager.getLayerManager().getAllViews();

			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			// Any failure is wrapped with the response ID.
			throw new MamResponseException(ex, response.getID());
		}

	}

	/**
	 * @see abstract method of AbstractViewQuery with the same signature
	 */
	public void updateQueryWithResponse(MamResponse response) {
		// Result is null if nothing was stored under RESULT_KEY.
		result = (Vector) response.getResult(RESULT_KEY); //$NON-NLS-1$
	}

	/**
	 * Get the result of operation.
	 * @return a vector with all views
	 */
	public Vector getResult() {
		return result;
	}

	static  Class classForName(String name) {
		try { return Class.forName(name); } catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
