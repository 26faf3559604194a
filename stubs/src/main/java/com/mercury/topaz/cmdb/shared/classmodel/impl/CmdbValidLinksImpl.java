// Stand-in for the outside CMDB API: a set of valid links in the order they were added.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

class CmdbValidLinksImpl implements CmdbValidLinks {

	private static final long serialVersionUID = 1L;

	private final Set<CmdbValidLink> links = new LinkedHashSet<CmdbValidLink>();

	void add(CmdbValidLink link) {
		links.add(link);
	}

	boolean remove(CmdbValidLink link) {
		return links.remove(link);
	}

	Collection<CmdbValidLink> list() {
		return links;
	}

	public ReadOnlyIterator getIterator() {
		return ReadOnlyIteratorFactory.create(links);
	}

	int size() {
		return links.size();
	}

	public String toString() {
		return links.toString();
	}
}
