package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.ViewDefinitionHolders;

/**
 * Creates a view over a TQL from a mapview holder sent by a user: the holder names the view and
 * its TQL. The user becomes the owner when the holder names none. Returns the created view as a
 * mapview holder.
 */
public class ViewOperationAttachPqlToView extends AbstractViewQuery {

	/**
	 * The response carries the result under this key; updateQueryWithResponse reads the same key.
	 */
	private static final String RESULT_KEY = "ATTACH_PQL_TO_VIEW_KEY";

	private ObjectStateHolder data;
	private String userName;
	private ObjectStateHolder result;

	public ViewOperationAttachPqlToView(ObjectStateHolder data, String userName) {
		this.data = data;
		this.userName = userName;
	}

	public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response) throws MamResponseException {
		try {
			// result is set here as well, so getResult answers on the server without
			// updateQueryWithResponse.
			result = createView(data, userName, viewQueryManager.getCustomerID());
			response.addResult(RESULT_KEY, result);
		} catch (MamResponseException e) {
			// Rethrown as it is, keeping the response id it carries.
			throw e;
		} catch (Exception e) {
			// Any other failure, checked or not, is tied to this response.
			throw new MamResponseException(e, response.getID());
		}
	}

	/**
	 * Runs the real create view operation (via local connections) for one mapview holder.
	 */
	static ObjectStateHolder createView(ObjectStateHolder viewHolder, String userName, MamCustomerID mamCustomerId)
			throws Exception {
		ViewDefinitionData definition = ViewDefinitionHolders.fromHolder(viewHolder);
		// An owner named in the holder is kept; userName only fills a missing one.
		if (definition.getOwner() == null) {
			definition.setOwner(userName);
		}
		dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView realCreateViewOperation =
			new dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView(definition);
		MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
		// The context names this class as the caller.
		MamContext context = MamContextFactory.create(mamCustomerId, 911, "ViewOperationAttachPqlToView");
		// The created definition is read from the operation after this call.
		localApi.executeOperation(realCreateViewOperation, context);
		// The returned holder includes the TQL name.
		return ViewDefinitionHolders.toHolder(realCreateViewOperation.getResult(), true);
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolder) response.getResult(RESULT_KEY);
	}

	public ObjectStateHolder getResult() {
		return result;
	}
}
