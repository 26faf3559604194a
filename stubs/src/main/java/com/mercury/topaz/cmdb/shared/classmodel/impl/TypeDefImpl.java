// Stand-in for the outside CMDB API: base of the type definitions, equal by name.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;

abstract class TypeDefImpl implements CmdbTypeDef {

	private static final long serialVersionUID = 1L;

	private final String name;

	TypeDefImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof CmdbTypeDef && name.equals(((CmdbTypeDef) o).getName());
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
