/*
 * Lists and removes TQL definitions by building a ViewCmdbConverter for a customer on each call.
 * getPQLDefinitions is getPQLNames fixed to all pattern groups of the default customer.
 */
package dortanor.server.world.pql.beans.pqlmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.model.beans.DortanorSessionModel;

import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

/**
 * Session bean of PQLManagerSession: the TQLs of the CMDB, listed and removed through
 * ViewCmdbConverter; without a customer, those of the default customer.
 */
public class PQLManagerSessionBean extends DortanorSessionModel {

	public ObjectStateHolderVector getPQLDefinitions() throws DortanorException {
		// Uses PATTERN_GROUP_ALL with the default customer ID, so it returns the same vector that
		// getPQLNames gives for those arguments.
		return getPQLNames(PatternGroupId.PATTERN_GROUP_ALL, MamConstants.Customer.Default.ID);
	}

	public ObjectStateHolderVector getPQLNames(PatternGroupId groupId, MamCustomerID customerId) throws DortanorException {
		return new ViewCmdbConverter(customerId).getTqlDefsByGroup(groupId);
	}

	public void removePQL(String pqlName) throws DortanorException {
		// Removal always targets the default customer; unlike listing, the caller cannot choose a
		// customer.
		new ViewCmdbConverter(MamConstants.Customer.Default.ID).removeTql(pqlName);
	}
}
