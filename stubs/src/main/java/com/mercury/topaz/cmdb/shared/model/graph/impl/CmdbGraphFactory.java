// Stand-in for the outside CMDB API: creates graphs.
package com.mercury.topaz.cmdb.shared.model.graph.impl;

import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;

public class CmdbGraphFactory {

	public static ModifiableCMDBGraph createModifiableCMDBGraph() {
		return new CmdbGraphImpl();
	}
}
