// Stand-in for the outside CMDB API: a named value attached to a qualifier or an enum entry.
package com.mercury.topaz.cmdb.shared.classmodel.base.dataitem;

import java.io.Serializable;

public interface DataItem extends Serializable {

	String getName();

	Object getValue();
}
