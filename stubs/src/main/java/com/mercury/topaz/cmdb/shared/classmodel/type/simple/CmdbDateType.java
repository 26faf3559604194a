// Stand-in for the outside CMDB API: the date simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbDateType extends CmdbSimpleType {
}
