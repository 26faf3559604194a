// Stand-in for the outside CMDB API: the condition of a pattern element (class, properties, ids).
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;

import java.io.Serializable;

public interface ElementCondition extends Serializable {
	/** Null matches every class. */
	ElementClassCondition getClassCondition();

	/** Null matches every element. */
	ElementPropertiesCondition getPropertiesCondition();

	/** The element ids the element is restricted to, or null for no restriction. */
	CmdbObjectIds getIdsCondition();
}
