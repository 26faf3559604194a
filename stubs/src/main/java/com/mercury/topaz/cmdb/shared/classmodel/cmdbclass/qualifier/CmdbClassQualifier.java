// Stand-in for the outside CMDB API: a qualifier of a class (a marker such as ABSTRACT_CLASS, with optional data items).
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;

import java.io.Serializable;

public interface CmdbClassQualifier extends Serializable {

	String getName();

	DataItems getDataItems();
}
