// Stand-in for the outside CMDB server: a configuration item named by id and class, as a query takes it.
package com.mercury.topaz.cmdb.server.model.graph.object;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

public interface ModelObject extends CmdbObject {
}
