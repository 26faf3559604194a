/*
 * Query-side wrapper that builds the update-package ViewOperationCreateView from the given
 * definition and runs it through a local API connection under the query manager's customer id. The
 * created ViewDefinitionData is taken from that operation and returned in the response under a
 * fixed key. This lets view creation be sent down the query path.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

public class ViewOperationCreateView extends AbstractViewQuery {

	private ViewDefinitionData data;
	private ViewDefinitionData result;
	private static final String RESULT_KEY = "CREATE_VIEW_KEY";
	
	public ViewOperationCreateView(ViewDefinitionData vd) {
		super();
		data=vd;
	}

	public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response )throws MamResponseException {
		// Execute the real create view operation (via local connections)
		dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView realCreateViewOperation = 
		new dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView(data);
		// The response returned by the local call is not used; the result is read afterwards from
		// realCreateViewOperation itself.
		this.executeLocal(realCreateViewOperation, viewQueryManager.getCustomerID());

		result = realCreateViewOperation.getResult();
		response.addResult(RESULT_KEY,result);
		
	}

	/**
	 * Reads the same RESULT_KEY that executeQuery wrote; the cast assumes a ViewDefinitionData was
	 * stored.
	 */
	public void updateQueryWithResponse(MamResponse response) {
		ViewDefinitionData obj = (ViewDefinitionData)response.getResult(RESULT_KEY);
		result = obj;
	}

	public ViewDefinitionData getResult() {
		return result;
	}
	
	/**
	 * Creates a new local API and context on every call; the context carries the customer id, a
	 * fixed number and this class's name.
	 */
	private MamResponse executeLocal(MamOperation operation, MamCustomerID mamCustomerId){
		MamApi localApi=MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
		MamContext context=MamContextFactory.create(mamCustomerId, 911, "ViewOperationCreateView");
		return localApi.executeOperation(operation, context);
		
	}

}
