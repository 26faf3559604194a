// Stand-in for the outside CMDB API: the bytes simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbBytesType extends CmdbSimpleType {
}
