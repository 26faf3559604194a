package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * ViewOperationGetAllSymbolViews is a type of ViewOperationQuery.<br>
 * It fetches all symbol views in the system.
 * </P>
 * The class extends <code>AbstractViewQuery</code>.
 * </P>
 * ViewOperationGetAllSymbolViews can be in two stages as any <code>
 * ViewOperationQuery</code> Those stages are creation of a request and
 * update of response.
 * </P>
 * <b>Creating Request</b> <br>
 * There is no additional attribute to be set for this stage.
 * </P>
 * <b> Updating response</b> <br>
 * At this stage the <code>ViewOperationGetAllSymbolViews</code> retrieves the
 * result from the response set to it and can be accessed with
 * <code>getResult()</code>
 * This will contain a <code>java.util.Vector</code> holding all the
 * symbol views of the system.
 *
 */
public class ViewOperationGetAllSymbolViews extends AbstractViewQuery {

	static Class cachedClass;
	/**
	 * This logger is looked up under the ViewOperationGetAllViews class name, so its output shares
	 * that logger's name and settings.
	 */
	static Category cat = Category.getInstance((cachedClass ==
			null ? cachedClass = classForName(
			"dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViews") : cachedClass)
			.getName());
	/**
	 * result key object
	 */
	private static final String RESULT_KEY = "GET_ALL_SYMBOL_VIEWS_KEY";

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
			// The vector from the layer manager is stored as is and also handed to the response
			// under RESULT_KEY.
			result = subsystemManager.getLayerManager().getAllSymbolViews();

			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			// Any failure, including from the layer manager, is wrapped with the response ID.
			throw new MamResponseException(ex, response.getID());
		}

	}

	/**
	 * @see abstract method of AbstractViewQuery with the same signature
	 */
	public void updateQueryWithResponse(MamResponse response) {
		// The cast assumes the response holds a Vector under RESULT_KEY; result becomes null if
		// the key is absent.
		result = (Vector) response.getResult(RESULT_KEY); //$NON-NLS-1$
	}

	/**
	 * Get the result of operation.
	 * @return a vector with all symbol views
	 */
	public Vector getResult() {
		return result;
	}

	static  Class classForName(String name) {
		try { return Class.forName(name); } catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
