// Stand-in for the outside CMDB API: a graph that objects, links and other graphs are added to.
package com.mercury.topaz.cmdb.shared.model.graph;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

public interface ModifiableCMDBGraph extends CmdbGraph {

	void addObject(CmdbObject object);

	void addLink(CmdbLink link);

	/** adds every object and link of the other graph */
	void addGraph(CmdbGraph graph);
}
