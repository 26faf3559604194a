// Stand-in for the outside CMDB API: the boolean simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbBooleanType extends CmdbSimpleType {
}
