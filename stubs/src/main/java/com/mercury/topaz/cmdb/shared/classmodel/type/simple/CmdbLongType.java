// Stand-in for the outside CMDB API: the long simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbLongType extends Numeric {
}
