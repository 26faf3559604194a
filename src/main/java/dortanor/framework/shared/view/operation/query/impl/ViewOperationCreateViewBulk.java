/*
 * Creates the views one by one through ViewOperationAttachPqlToView.createView, using the same
 * user name and customer id for each, and collects the returned holders in input order. The first
 * failure ends the loop; this code does nothing to remove views created by earlier iterations, and
 * no result is put in the response.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

/**
 * Creates one view for each mapview holder of the vector, in order, as
 * ViewOperationAttachPqlToView does for one. Returns the created views as mapview holders.
 */
public class ViewOperationCreateViewBulk extends AbstractViewQuery {

	/**
	 * Key that executeQuery stores the vector under and updateQueryWithResponse reads it back
	 * from; both must use the same key.
	 */
	private static final String RESULT_KEY = "CREATE_VIEW_BULK_KEY";

	private ObjectStateHolderVector viewsDefinitions;
	private String userName;
	private ObjectStateHolderVector result;

	public ViewOperationCreateViewBulk(ObjectStateHolderVector viewsDefinitions, String userName) {
		this.viewsDefinitions = viewsDefinitions;
		this.userName = userName;
	}

	public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response) throws MamResponseException {
		try {
			// Built locally, so result is assigned only after every view has been created.
			ObjectStateHolderVector created = new ObjectStateHolderVector();
			for (int i = 0; i < viewsDefinitions.size(); i++) {
				created.add(ViewOperationAttachPqlToView.createView(viewsDefinitions.get(i), userName,
						viewQueryManager.getCustomerID()));
			}
			result = created;
			response.addResult(RESULT_KEY, result);
		} catch (MamResponseException e) {
			throw e;
		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector) response.getResult(RESULT_KEY);
	}

	public ObjectStateHolderVector getResult() {
		return result;
	}
}
