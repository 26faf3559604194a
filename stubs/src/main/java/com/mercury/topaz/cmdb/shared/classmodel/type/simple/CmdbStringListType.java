// Stand-in for the outside CMDB API: the list-of-strings simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbStringListType extends CmdbSimpleList {
}
