// Stand-in for the outside CMDB API: how many items of one class a model update added, updated and removed.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info;

import java.io.Serializable;

public interface CmdbUpdatedModelDataInfo extends Serializable {

	String getClassName();

	int getAddedCount();

	int getUpdatedCount();

	int getRemovedCount();
}
