// Stand-in for the outside CMDB API: a simple type holding a list of values of one member type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbSimpleList extends CmdbSimpleType {

	CmdbSimpleType getMembersType();
}
