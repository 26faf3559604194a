// Stand-in for the outside CMDB API: one named, typed value of a configuration item or link.
package com.mercury.topaz.cmdb.shared.model.property;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;

import java.io.Serializable;

public interface CmdbProperty extends Serializable {

	String getKey();

	CmdbType getType();

	Object getValue();

	boolean isValueEmpty();
}
