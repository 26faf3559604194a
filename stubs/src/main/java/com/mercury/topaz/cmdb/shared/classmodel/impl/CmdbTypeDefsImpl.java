// Stand-in for the outside CMDB API: type definitions found by name.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDefs;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class CmdbTypeDefsImpl implements CmdbTypeDefs {

	private static final long serialVersionUID = 1L;

	private final Map<String, CmdbTypeDef> typeDefs = new LinkedHashMap<String, CmdbTypeDef>();

	void add(CmdbTypeDef typeDef) {
		typeDefs.put(typeDef.getName(), typeDef);
	}

	CmdbTypeDef remove(String name) {
		return typeDefs.remove(name);
	}

	Collection<CmdbTypeDef> list() {
		return typeDefs.values();
	}

	public ReadOnlyIterator getIterator() {
		return ReadOnlyIteratorFactory.create(typeDefs.values());
	}

	public CmdbTypeDef getCmdbTypeDefByName(String name) {
		return typeDefs.get(name);
	}

	public boolean contains(CmdbTypeDef typeDef) {
		return typeDef != null && typeDefs.containsKey(typeDef.getName());
	}
}
