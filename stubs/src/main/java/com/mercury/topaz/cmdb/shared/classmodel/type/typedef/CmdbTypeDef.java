// Stand-in for the outside CMDB API: a named type definition of the class model (enum, list, external resource).
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;

public interface CmdbTypeDef extends CmdbType {
}
