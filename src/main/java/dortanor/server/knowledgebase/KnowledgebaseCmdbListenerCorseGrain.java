/*
 * On each class-model change notification for the customer given to its constructor, fetches the
 * whole class model again through the CmdbFacade API and hands it to CmdbFacade.init.
 */
package dortanor.server.knowledgebase;

import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.change.manage.AbstractClassModelChangeListenerCorseGrained;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

import org.apache.log4j.Category;

public class KnowledgebaseCmdbListenerCorseGrain extends
		AbstractClassModelChangeListenerCorseGrained {

	static Category cat = Category
			.getInstance(KnowledgebaseCmdbListenerCorseGrain.class);

	public KnowledgebaseCmdbListenerCorseGrain(CmdbCustomerID customerID) {
		super(customerID);
	}

	/**
	 * Any notification causes a full reload rather than applying the individual changes;
	 * exceptions from the query or from init are not caught here.
	 */
	public void onChanges(CmdbChanges cmdbChanges) {
		ClassModelQueryGetWholeClassModel getSchemaOp = new ClassModelQueryGetWholeClassModel(
				true);
		CmdbApi api = CmdbFacade.getApi();
		api.executeCMDBOperation(getSchemaOp, CmdbFacade.CONTEXT);
		CmdbClassModel model = getSchemaOp.getClassModel();
		CmdbFacade.init(model);
		if (cat.isDebugEnabled())
			cat
					.debug("...KnowledgebaseCmdbListenerCorseGrain updated classModell...");
	}
}
