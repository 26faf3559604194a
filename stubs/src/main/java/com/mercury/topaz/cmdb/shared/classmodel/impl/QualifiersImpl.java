// Stand-in for the outside CMDB API: the qualifiers of a class or an attribute, found by name.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifiers;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.CmdbClassQualifiers;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class QualifiersImpl implements CmdbAttributeQualifiers, CmdbClassQualifiers {

	private static final long serialVersionUID = 1L;

	private final Map<String, QualifierImpl> qualifiers = new LinkedHashMap<String, QualifierImpl>();

	void add(QualifierImpl qualifier) {
		qualifiers.put(qualifier.getName(), qualifier);
	}

	Collection<QualifierImpl> list() {
		return qualifiers.values();
	}

	public ReadOnlyIterator getIterator() {
		return ReadOnlyIteratorFactory.create(qualifiers.values());
	}

	public boolean containsQualifier(String qualifierName) {
		return qualifiers.containsKey(qualifierName);
	}

	public boolean contains(CmdbAttributeQualifier qualifier) {
		return qualifier != null && qualifiers.containsKey(qualifier.getName());
	}

	public boolean hasQualifier(String qualifierName) {
		return qualifiers.containsKey(qualifierName);
	}

	public boolean contains(String qualifierName) {
		return qualifiers.containsKey(qualifierName);
	}

	public String toString() {
		return qualifiers.keySet().toString();
	}
}
