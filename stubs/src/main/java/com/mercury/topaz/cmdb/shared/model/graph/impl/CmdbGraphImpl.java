// Stand-in for the outside CMDB API: a graph kept as objects and links by id.
package com.mercury.topaz.cmdb.shared.model.graph.impl;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class CmdbGraphImpl implements ModifiableCMDBGraph {

	private final CmdbObjects _objects = CmdbObjectFactory.createObjects();
	private final CmdbLinks _links = CmdbLinkFactory.createLinks();

	public void addObject(CmdbObject object) {
		_objects.add(object);
	}

	public void addLink(CmdbLink link) {
		_links.add(link);
	}

	public void addGraph(CmdbGraph graph) {
		for (ReadOnlyIterator it = graph.getObjectsIterator(); it.hasNext();) {
			addObject((CmdbObject) it.next());
		}
		for (ReadOnlyIterator it = graph.getLinksIterator(); it.hasNext();) {
			addLink((CmdbLink) it.next());
		}
	}

	public CmdbObjects getObjects() {
		return _objects;
	}

	public CmdbLinks getLinks() {
		return _links;
	}

	public CmdbObject getObject(CmdbObjectID id) {
		return _objects.get(id);
	}

	public boolean containsObject(CmdbObjectID id) {
		return _objects.contains(id);
	}

	public boolean containsLink(CmdbLinkID id) {
		return _links.contains(id);
	}

	public ReadOnlyIterator getObjectsIterator() {
		return _objects.getObjectsIterator();
	}

	public ReadOnlyIterator getLinksIterator() {
		return _links.getLinksIterator();
	}

	public ReadOnlyIterator getRootsIterator() {
		return ReadOnlyIteratorFactory.create(roots());
	}

	public CmdbObject getRoot() {
		List<CmdbObject> roots = roots();
		return roots.isEmpty() ? null : roots.get(0);
	}

	public CmdbGraphIterator getGraphIterator() {
		CmdbObject root = getRoot();
		return root == null ? null : new GraphIterator(root);
	}

	public CmdbGraphIterator getGraphIterator(CmdbObjectID id) {
		CmdbObject object = getObject(id);
		return object == null ? null : new GraphIterator(object);
	}

	public Collection getLinksToSource(CmdbObjectID id) {
		List<CmdbLink> links = new ArrayList<>();
		for (CmdbLink link : links()) {
			if (link.getEnd2().equals(id)) {
				links.add(link);
			}
		}
		return links;
	}

	/** objects no link points at; when every object has one (a cycle), the first object */
	private List<CmdbObject> roots() {
		Set<CmdbObjectID> pointedAt = new LinkedHashSet<>();
		for (CmdbLink link : links()) {
			pointedAt.add(link.getEnd2());
		}
		List<CmdbObject> roots = new ArrayList<>();
		List<CmdbObject> all = new ArrayList<>();
		for (ReadOnlyIterator it = getObjectsIterator(); it.hasNext();) {
			CmdbObject object = (CmdbObject) it.next();
			all.add(object);
			if (!pointedAt.contains(object.getID())) {
				roots.add(object);
			}
		}
		if (roots.isEmpty() && !all.isEmpty()) {
			roots.add(all.get(0));
		}
		return roots;
	}

	private List<CmdbLink> links() {
		List<CmdbLink> links = new ArrayList<>();
		for (ReadOnlyIterator it = getLinksIterator(); it.hasNext();) {
			links.add((CmdbLink) it.next());
		}
		return links;
	}

	public String toString() {
		return "graph " + _objects + " " + _links;
	}

	private class GraphIterator implements CmdbGraphIterator {

		private final CmdbObject _current;
		private final List<CmdbObject> _children = new ArrayList<>();
		private final List<CmdbObject> _parents = new ArrayList<>();
		private int _nextChild;
		private int _nextParent;

		GraphIterator(CmdbObject current) {
			_current = current;
			for (CmdbLink link : links()) {
				if (link.getEnd1().equals(current.getID()) && getObject(link.getEnd2()) != null) {
					_children.add(getObject(link.getEnd2()));
				}
				if (link.getEnd2().equals(current.getID()) && getObject(link.getEnd1()) != null) {
					_parents.add(getObject(link.getEnd1()));
				}
			}
		}

		public CmdbObject getCurrentObject() {
			return _current;
		}

		public boolean hasNextChild() {
			return _nextChild < _children.size();
		}

		public CmdbGraphIterator nextChildIterator() {
			return new GraphIterator(_children.get(_nextChild++));
		}

		public boolean hasNextParent() {
			return _nextParent < _parents.size();
		}

		public CmdbGraphIterator nextParentIterator() {
			return new GraphIterator(_parents.get(_nextParent++));
		}
	}
}
