// Stand-in for the outside CMDB API: the string simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbStringType extends CmdbSimpleType {
}
