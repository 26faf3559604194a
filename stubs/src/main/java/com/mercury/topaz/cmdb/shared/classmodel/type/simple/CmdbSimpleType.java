// Stand-in for the outside CMDB API: a simple (built-in) attribute type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;

public interface CmdbSimpleType extends CmdbType {
}
