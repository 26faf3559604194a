/*
 * Orders symbol nodes by comparing the string forms of their symbol ids as text, so an id "10"
 * sorts before "9".
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.SymbolNode;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Comparator;

/**
 * Comparator for select shortest path
 *
 */
class ShortestPathComparator implements Comparator {

    /**
     * Both arguments must be SymbolNode instances; any other type raises ClassCastException.
     */
    public int compare(Object object1, Object object2) {
        final CmdbObjectID id1 = ((SymbolNode) object1).getSymbolId();
        final CmdbObjectID id2 = ((SymbolNode) object2).getSymbolId();

        return id1.toString().compareTo(id2.toString());
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }

}
