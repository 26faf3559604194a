// Stand-in for the outside CMDB API: a qualifier of a class or an attribute, with its data items.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.CmdbClassQualifier;

class QualifierImpl implements CmdbAttributeQualifier, CmdbClassQualifier {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final DataItemsImpl dataItems;

	QualifierImpl(String name, DataItemsImpl dataItems) {
		this.name = name;
		this.dataItems = dataItems == null ? new DataItemsImpl() : dataItems;
	}

	public String getName() {
		return name;
	}

	public DataItems getDataItems() {
		return dataItems;
	}

	DataItemsImpl dataItems() {
		return dataItems;
	}

	public String toString() {
		return name;
	}
}
