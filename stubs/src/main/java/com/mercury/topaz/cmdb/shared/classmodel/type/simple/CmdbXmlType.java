// Stand-in for the outside CMDB API: the XML simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

public interface CmdbXmlType extends CmdbSimpleType {
}
