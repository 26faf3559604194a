// Stand-in for the outside CMDB API: the integer values of a list property.
package com.mercury.topaz.cmdb.shared.model.property.value;

public interface CmdbIntegerPropertyValues extends CmdbPropertyValues {

	void add(Integer value);
}
