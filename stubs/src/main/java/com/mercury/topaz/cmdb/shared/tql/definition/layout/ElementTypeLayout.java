// Stand-in for the outside CMDB API: a layout that picks a simple layout by the class of each element (nearest class first).
package com.mercury.topaz.cmdb.shared.tql.definition.layout;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;

public interface ElementTypeLayout extends ElementLayout {
	void addSimpleLayout(String className, ElementSimpleLayout layout);

	/** The simple layout used for the class: its own, else its nearest ancestor's; null when none. */
	ElementSimpleLayout getTypeLayout(String className, CmdbClassModel classModel);
}
