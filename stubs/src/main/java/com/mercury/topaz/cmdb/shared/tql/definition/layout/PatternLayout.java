// Stand-in for the outside CMDB API: the element layouts of a pattern, by element number.
package com.mercury.topaz.cmdb.shared.tql.definition.layout;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;
import java.util.Set;

public interface PatternLayout extends Serializable {
	void setElementLayout(PatternElementNumber number, ElementLayout layout);

	/** Null when the element has no layout. */
	ElementLayout getElementLayout(PatternElementNumber number);

	/** Merges the other layout's element layouts into this one; true when this layout changed. */
	boolean append(PatternLayout layout);

	/** The element numbers that have a layout. */
	Set getElementNumbers();
}
