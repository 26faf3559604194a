// Stand-in for the outside CMDB API: the numeric simple types.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface Numeric extends CmdbSimpleType {
}
