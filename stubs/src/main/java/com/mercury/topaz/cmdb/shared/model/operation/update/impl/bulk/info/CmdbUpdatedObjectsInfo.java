// Stand-in for the outside CMDB API: the counts of the configuration items of one class that a model update changed.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info;

public interface CmdbUpdatedObjectsInfo extends CmdbUpdatedModelDataInfo {
}
