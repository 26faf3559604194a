// Stand-in for the outside CMDB API: the boolean values of a list property.
package com.mercury.topaz.cmdb.shared.model.property.value;

public interface CmdbBooleanPropertyValues extends CmdbPropertyValues {

	void add(Boolean value);
}
