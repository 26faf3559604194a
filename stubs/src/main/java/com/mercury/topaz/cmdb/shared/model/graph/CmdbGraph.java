// Stand-in for the outside CMDB API: configuration items and the links between them, walked from roots to children.
package com.mercury.topaz.cmdb.shared.model.graph;

import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphXml;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;
import java.util.Collection;

public interface CmdbGraph extends Serializable {

	CmdbObjects getObjects();

	CmdbLinks getLinks();

	CmdbObject getObject(CmdbObjectID id);

	boolean containsObject(CmdbObjectID id);

	boolean containsLink(CmdbLinkID id);

	ReadOnlyIterator getObjectsIterator();

	ReadOnlyIterator getLinksIterator();

	/** the objects that no link of the graph points at, in the order added */
	ReadOnlyIterator getRootsIterator();

	/** the first root, null when the graph is empty */
	CmdbObject getRoot();

	/** an iterator standing on the first root */
	CmdbGraphIterator getGraphIterator();

	/** an iterator standing on the object of that id */
	CmdbGraphIterator getGraphIterator(CmdbObjectID id);

	/** the links of the graph that point at the object (its second end is the object) */
	Collection getLinksToSource(CmdbObjectID id);

	class Utils {

		/** the graph written in the XML form that CmdbGraphXml reads */
		public static CmdbGraph fromXML(String xml) {
			return CmdbGraphXml.read(xml);
		}
	}
}
