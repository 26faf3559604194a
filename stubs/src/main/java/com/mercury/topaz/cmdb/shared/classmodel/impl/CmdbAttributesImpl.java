// Stand-in for the outside CMDB API: attributes in declaration order, found by name.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class CmdbAttributesImpl implements CmdbAttributes {

	private static final long serialVersionUID = 1L;

	private final Map<String, CmdbAttribute> attributes = new LinkedHashMap<String, CmdbAttribute>();

	/** adds the attribute, or puts it in place of the one of the same name */
	void add(CmdbAttribute attribute) {
		attributes.put(attribute.getName(), attribute);
	}

	Collection<CmdbAttribute> list() {
		return attributes.values();
	}

	public ReadOnlyIterator getIterator() {
		return ReadOnlyIteratorFactory.create(attributes.values());
	}

	public CmdbAttribute getAttributeByName(String name) {
		return attributes.get(name);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	public boolean contains(CmdbAttribute attribute) {
		return attribute != null && attributes.containsKey(attribute.getName());
	}

	public int getSize() {
		return attributes.size();
	}

	public String toString() {
		return attributes.values().toString();
	}
}
