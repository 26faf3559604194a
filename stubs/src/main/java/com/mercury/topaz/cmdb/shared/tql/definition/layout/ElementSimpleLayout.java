// Stand-in for the outside CMDB API: a layout naming the returned properties (or all of them).
package com.mercury.topaz.cmdb.shared.tql.definition.layout;

public interface ElementSimpleLayout extends ElementLayout {
	boolean isEmpty();
}
