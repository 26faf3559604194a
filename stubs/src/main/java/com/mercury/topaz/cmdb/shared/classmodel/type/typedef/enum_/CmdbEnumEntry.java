// Stand-in for the outside CMDB API: one entry of an enum type definition.
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;

import java.io.Serializable;

public interface CmdbEnumEntry extends Serializable {

	int getEnumKey();

	String getEnumValue();

	DataItems getDataItems();
}
