// Stand-in for the outside CMDB API: makes objects, links and their ids from a class and properties, as the class model defines them.
package com.mercury.topaz.cmdb.shared.classmodel.util;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;

public interface DataFactory {

	/**
	 * The id of the object of that class with those properties: made from the class and the values
	 * of its key (ID_ATTRIBUTE) attributes, so the same key gives the same id; a new id when the
	 * class has no key attributes.
	 */
	CmdbObjectID createObjectID(String className, CmdbProperties properties);

	/** an object whose id is createObjectID(className, properties) */
	CmdbObject createObject(String className, CmdbProperties properties);

	/** an object of the given id */
	CmdbObject restoreObject(CmdbObjectID id, String className, CmdbProperties properties);

	/** the id of the link of that class between the two ends */
	CmdbLinkID createLinkID(String linkClass, CmdbObjectID end1, CmdbObjectID end2);

	/** the id of the link of that class between the two ends, with the values of its key attributes if it has any */
	CmdbLinkID createLinkID(String linkClass, CmdbObjectID end1, CmdbObjectID end2, CmdbProperties properties);

	CmdbLink createLink(String linkClass, CmdbObjectID end1, CmdbObjectID end2);

	CmdbLink createLink(String linkClass, CmdbObjectID end1, CmdbObjectID end2, CmdbProperties properties);

	/** a link of the given id */
	CmdbLink restoreLink(CmdbLinkID id, String linkClass, CmdbObjectID end1, CmdbObjectID end2, CmdbProperties properties);
}
