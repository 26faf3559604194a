// Stand-in for the outside CMDB API: a qualifier of an attribute (a marker such as ID_ATTRIBUTE, with optional data items).
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;

import java.io.Serializable;

public interface CmdbAttributeQualifier extends Serializable {

	String getName();

	DataItems getDataItems();
}
