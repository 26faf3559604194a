// Stand-in for the outside CMDB API: the definition of a class (name, super class, own attributes and qualifiers) as created, updated and parsed.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.CmdbClassQualifiers;

import java.io.Serializable;

public interface CmdbClassDefinition extends Serializable {

	String getName();

	/** the name of the super class, null for the root class */
	String getSuperClass();

	String getDisplayName();

	String getDescription();

	/** the attributes the class declares itself */
	CmdbAttributes getAttributes();

	CmdbClassQualifiers getClassQualifiers();
}
