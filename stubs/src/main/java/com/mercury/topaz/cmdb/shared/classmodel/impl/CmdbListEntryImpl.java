// Stand-in for the outside CMDB API: one value of a list type definition.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbListEntry;

class CmdbListEntryImpl implements CmdbListEntry {

	private static final long serialVersionUID = 1L;

	private final Object value;

	CmdbListEntryImpl(Object value) {
		this.value = value;
	}

	public Object getListValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
