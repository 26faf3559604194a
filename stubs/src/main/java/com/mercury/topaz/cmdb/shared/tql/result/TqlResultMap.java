// Stand-in for the outside CMDB API: the result of a TQL pattern: objects and links by pattern element.
package com.mercury.topaz.cmdb.shared.tql.result;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface TqlResultMap extends Serializable {
	/** True when the result holds objects or links of the element. */
	boolean containsElementNumber(PatternElementNumber number);

	/** The objects of a node element, null when the result has none. */
	CmdbObjects getObjects(PatternElementNumber number);

	/** The links of a link element, null when the result has none. */
	CmdbLinks getLinks(PatternElementNumber number);

	/** CmdbObjectResultEntry for each node element with objects. */
	ReadOnlyIterator getObjectResultEntryIterator();

	/** CmdbLinkResultEntry for each link element with links. */
	ReadOnlyIterator getLinkResultEntryIterator();

	/** Objects and links, counted per element. */
	int size();

	int objectsSize();

	/** Null when the result was not computed for a stored pattern. */
	CmdbVersion getCmdbVersion();
}
