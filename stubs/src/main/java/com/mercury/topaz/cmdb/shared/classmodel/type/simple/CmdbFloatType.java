// Stand-in for the outside CMDB API: the float simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbFloatType extends Numeric {
}
