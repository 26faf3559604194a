// Stand-in for the outside CMDB API: a class of the class model, with its place in the hierarchy and its inherited attributes.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedName;

public interface CmdbClass extends CmdbClassDefinition {

	/** the super class in the same class model, null for the root class */
	CmdbClass getResolvedSuperClass();

	/** true when this class derives (directly or not) from the named class; false for the class itself */
	boolean isDescendantOf(String className);

	boolean isDescendantOf(CmdbQualifiedName className);

	/** own and inherited attributes; an own attribute hides an inherited one of the same name */
	CmdbAttributes getAllAttributes();

	/** the attribute of that name among own and inherited attributes, null when none */
	CmdbAttribute getAttributeByName(String name);

	/** own and inherited attributes that carry the qualifier */
	CmdbAttributes getAttributesByQualifier(CmdbAttributeQualifier qualifier);

	boolean hasQualifier(String qualifierName);
}
