// Stand-in for the outside CMDB API: a type definition whose values live outside the class model.
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef.resource;

import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;

public interface CmdbExternalResource extends CmdbTypeDef {
}
