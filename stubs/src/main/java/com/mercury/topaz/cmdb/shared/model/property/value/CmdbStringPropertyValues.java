// Stand-in for the outside CMDB API: the string values of a list property.
package com.mercury.topaz.cmdb.shared.model.property.value;

public interface CmdbStringPropertyValues extends CmdbPropertyValues {

	void add(String value);
}
