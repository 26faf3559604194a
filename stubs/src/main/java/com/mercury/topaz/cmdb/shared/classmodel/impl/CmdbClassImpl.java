// Stand-in for the outside CMDB API: a class definition; once added to a class model it also answers its hierarchy and inherited attributes.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.CmdbClassQualifiers;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CmdbClassImpl implements CmdbClass {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String superClass;
	private final String displayName;
	private final String description;
	private final CmdbAttributesImpl attributes;
	private final QualifiersImpl qualifiers;
	/** the class model this class belongs to; null for a bare definition (parsed or built, not yet added) */
	private CmdbClassModelImpl model;

	CmdbClassImpl(String name, String superClass, String displayName, String description,
			CmdbAttributesImpl attributes, QualifiersImpl qualifiers) {
		this.name = name;
		this.superClass = superClass;
		this.displayName = displayName;
		this.description = description;
		this.attributes = attributes == null ? new CmdbAttributesImpl() : attributes;
		this.qualifiers = qualifiers == null ? new QualifiersImpl() : qualifiers;
	}

	void bind(CmdbClassModelImpl model) {
		this.model = model;
		for (CmdbAttribute attribute : attributes.list()) {
			((CmdbAttributeImpl) attribute).bind(model);
		}
	}

	public String getName() {
		return name;
	}

	public String getSuperClass() {
		return superClass;
	}

	public String getDisplayName() {
		return displayName == null ? name : displayName;
	}

	public String getDescription() {
		return description;
	}

	public CmdbAttributes getAttributes() {
		return attributes;
	}

	CmdbAttributesImpl attributes() {
		return attributes;
	}

	public CmdbClassQualifiers getClassQualifiers() {
		return qualifiers;
	}

	QualifiersImpl qualifiers() {
		return qualifiers;
	}

	public boolean hasQualifier(String qualifierName) {
		return qualifiers.hasQualifier(qualifierName);
	}

	public CmdbClass getResolvedSuperClass() {
		if (model == null || superClass == null) {
			return null;
		}
		return model.getClass(superClass);
	}

	/** true for the class itself too, as the callers' common-ancestor walks need */
	public boolean isDescendantOf(String className) {
		Set<String> seen = new HashSet<String>();
		for (CmdbClass ancestor = this; ancestor != null && seen.add(ancestor.getName());
				ancestor = ancestor.getResolvedSuperClass()) {
			if (ancestor.getName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public boolean isDescendantOf(CmdbQualifiedName className) {
		return className != null && isDescendantOf(className.getName());
	}

	/** this class and its ancestors, root first */
	private List<CmdbClassImpl> lineage() {
		List<CmdbClassImpl> lineage = new ArrayList<CmdbClassImpl>();
		Set<String> seen = new HashSet<String>();
		for (CmdbClassImpl c = this; c != null && seen.add(c.getName()); c = (CmdbClassImpl) c.getResolvedSuperClass()) {
			lineage.add(c);
		}
		Collections.reverse(lineage);
		return lineage;
	}

	public CmdbAttributes getAllAttributes() {
		CmdbAttributesImpl all = new CmdbAttributesImpl();
		for (CmdbClassImpl c : lineage()) {
			for (CmdbAttribute attribute : c.attributes.list()) {
				all.add(attribute);
			}
		}
		return all;
	}

	public CmdbAttribute getAttributeByName(String attributeName) {
		for (CmdbClass c = this; c != null; c = c.getResolvedSuperClass()) {
			CmdbAttribute attribute = c.getAttributes().getAttributeByName(attributeName);
			if (attribute != null) {
				return attribute;
			}
		}
		return null;
	}

	public CmdbAttributes getAttributesByQualifier(CmdbAttributeQualifier qualifier) {
		CmdbAttributesImpl result = new CmdbAttributesImpl();
		for (CmdbAttribute attribute : ((CmdbAttributesImpl) getAllAttributes()).list()) {
			if (attribute.getQualifiers().contains(qualifier)) {
				result.add(attribute);
			}
		}
		return result;
	}

	public String toString() {
		return name + (superClass == null ? "" : " : " + superClass);
	}
}
