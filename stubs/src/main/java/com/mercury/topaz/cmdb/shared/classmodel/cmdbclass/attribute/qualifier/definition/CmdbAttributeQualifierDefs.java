// Stand-in for the outside CMDB API: the well-known attribute qualifiers, looked up by name.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModelElements;

public final class CmdbAttributeQualifierDefs {

	/** the attribute is part of the key that makes the id of an object or link */
	public static final CmdbAttributeQualifier ID_ATTRIBUTE = ClassModelElements.attributeQualifier("ID_ATTRIBUTE");

	public static final CmdbAttributeQualifier REQUIRED_ATTRIBUTE = ClassModelElements.attributeQualifier("REQUIRED_ATTRIBUTE");

	public static final CmdbAttributeQualifier HIDDEN_ATTRIBUTE = ClassModelElements.attributeQualifier("HIDDEN_ATTRIBUTE");

	public static final CmdbAttributeQualifier ENCRYPTED_ATTRIBUTE = ClassModelElements.attributeQualifier("ENCRYPTED_ATTRIBUTE");

	private CmdbAttributeQualifierDefs() {
	}
}
