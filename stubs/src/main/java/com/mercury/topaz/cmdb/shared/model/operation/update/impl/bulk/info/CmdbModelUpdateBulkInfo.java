// Stand-in for the outside CMDB API: per class, what a model update changed.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbModelUpdateBulkInfo extends Serializable {

	/** a CmdbUpdatedObjectsInfo for each class with changed objects */
	ReadOnlyIterator getObjectsInfo();

	/** a CmdbUpdatedModelDataInfo for each class with changed links */
	ReadOnlyIterator getLinksInfo();
}
