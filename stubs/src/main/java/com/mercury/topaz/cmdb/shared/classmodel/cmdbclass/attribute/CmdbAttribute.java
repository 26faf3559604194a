// Stand-in for the outside CMDB API: an attribute of a class: name, type, default value, size limit and qualifiers.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifiers;
import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;

import java.io.Serializable;

public interface CmdbAttribute extends Serializable {

	String getName();

	String getDisplayName();

	String getDescription();

	/** the name of the type: a simple type ("string", "integer", ...) or a type definition of the class model */
	String getType();

	/** the type the name stands for, null when the class model has no such type */
	CmdbType getResolvedType();

	String getDefaultValue();

	/** the most characters (or bytes) a value may have; 0 when the definition sets no limit */
	int getSizeLimit();

	CmdbAttributeQualifiers getQualifiers();

	boolean hasQualifier(String qualifierName);
}
