// Stand-in for the outside CMDB API: the list-of-integers simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbIntegerListType extends CmdbSimpleList {
}
