// Stand-in for the outside CMDB API: one key and value of an enum type definition.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnumEntry;

class CmdbEnumEntryImpl implements CmdbEnumEntry {

	private static final long serialVersionUID = 1L;

	private final int key;
	private final String value;
	private final DataItemsImpl dataItems;

	CmdbEnumEntryImpl(int key, String value, DataItemsImpl dataItems) {
		this.key = key;
		this.value = value;
		this.dataItems = dataItems == null ? new DataItemsImpl() : dataItems;
	}

	public int getEnumKey() {
		return key;
	}

	public String getEnumValue() {
		return value;
	}

	public DataItems getDataItems() {
		return dataItems;
	}

	DataItemsImpl dataItems() {
		return dataItems;
	}

	public String toString() {
		return key + "=" + value;
	}
}
