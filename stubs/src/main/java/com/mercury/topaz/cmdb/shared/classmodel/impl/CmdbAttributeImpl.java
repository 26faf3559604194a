// Stand-in for the outside CMDB API: an attribute of a class; its type name resolves against the class model it belongs to.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifiers;
import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;

class CmdbAttributeImpl implements CmdbAttribute {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String type;
	private final String displayName;
	private final String description;
	private final String defaultValue;
	private final int sizeLimit;
	private final QualifiersImpl qualifiers;
	/** the class model the owning class belongs to; null while the attribute is part of a bare definition */
	private CmdbClassModelImpl model;

	CmdbAttributeImpl(String name, String type, String displayName, String description, String defaultValue,
			int sizeLimit, QualifiersImpl qualifiers) {
		this.name = name;
		this.type = type;
		this.displayName = displayName;
		this.description = description;
		this.defaultValue = defaultValue;
		this.sizeLimit = sizeLimit;
		this.qualifiers = qualifiers == null ? new QualifiersImpl() : qualifiers;
	}

	void bind(CmdbClassModelImpl model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName == null ? name : displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public CmdbType getResolvedType() {
		CmdbType simple = CmdbSimpleTypes.getTypeByName(type);
		if (simple != null || model == null) {
			return simple;
		}
		return model.getAllTypeDefs().getCmdbTypeDefByName(type);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}

	public CmdbAttributeQualifiers getQualifiers() {
		return qualifiers;
	}

	QualifiersImpl qualifiers() {
		return qualifiers;
	}

	public boolean hasQualifier(String qualifierName) {
		return qualifiers.containsQualifier(qualifierName);
	}

	public String toString() {
		return name + ":" + type;
	}
}
