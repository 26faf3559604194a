// Stand-in for the outside CMDB API: a named value of a qualifier or an enum entry.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItem;

class DataItemImpl implements DataItem {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Object value;

	DataItemImpl(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
