// Stand-in for the outside CMDB API: which properties a query returns for the objects or links of one pattern element.
package com.mercury.topaz.cmdb.shared.tql.definition.layout;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;

import java.io.Serializable;
import java.util.Set;

public interface ElementLayout extends Serializable {
	void addKey(String key);

	/** Adds the keys (and all-layer flag) of the other layout; true when this layout changed. */
	boolean addLayout(ElementLayout layout);

	void setAllLayer(boolean allLayer);

	/**
	 * The property names returned for an element of the given class, or null for all of them.
	 */
	Set getKeys(String className, CmdbClassModel classModel);
}
