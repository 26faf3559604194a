// Stand-in for the outside CMDB API: the integer simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbIntegerType extends Numeric {
}
