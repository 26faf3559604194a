// Stand-in for the outside CMDB API: one value of a list type definition.
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list;

import java.io.Serializable;

public interface CmdbListEntry extends Serializable {

	Object getListValue();
}
