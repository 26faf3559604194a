// Stand-in for the outside CMDB API: a layout naming the returned properties (or all of them).
package com.mercury.topaz.cmdb.shared.tql.definition.layout.impl;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class ElementSimpleLayoutImpl implements ElementSimpleLayout {
	private final Set keys = new LinkedHashSet();
	private boolean allLayer;

	public void addKey(String key) {
		keys.add(key);
	}

	public boolean addLayout(ElementLayout layout) {
		boolean changed = false;
		if (layout instanceof ElementSimpleLayoutImpl) {
			ElementSimpleLayoutImpl other = (ElementSimpleLayoutImpl) layout;
			changed = keys.addAll(other.keys);
			if (other.allLayer && !allLayer) {
				allLayer = true;
				changed = true;
			}
		}
		else if (layout != null) {
			throw new IllegalArgumentException("Only a simple layout can be added to a simple layout");
		}
		return changed;
	}

	public void setAllLayer(boolean allLayer) {
		this.allLayer = allLayer;
	}

	public boolean isEmpty() {
		return !allLayer && keys.isEmpty();
	}

	public Set getKeys(String className, CmdbClassModel classModel) {
		return allLayer ? null : new LinkedHashSet(keys);
	}

	public boolean equals(Object o) {
		return o instanceof ElementSimpleLayoutImpl && ((ElementSimpleLayoutImpl) o).keys.equals(keys) && ((ElementSimpleLayoutImpl) o).allLayer == allLayer;
	}

	public int hashCode() {
		return keys.hashCode();
	}

	public String toString() {
		return allLayer ? "all" : keys.toString();
	}
}
