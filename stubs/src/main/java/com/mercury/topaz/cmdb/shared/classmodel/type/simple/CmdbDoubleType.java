// Stand-in for the outside CMDB API: the double simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbDoubleType extends Numeric {
}
