/*
 * Pairs a child node with its father, stored as the begin and the end node of the relation in that
 * order.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.server.mapserver.symbols.MapSymbolNode;

public class NodeRelationSonFather extends NodeRelation {
    public NodeRelationSonFather(MapSymbolNode child, MapSymbolNode father) {
        super(child, father);
    }

    public MapSymbolNode getChild() {
        return getBeginNode();
    }

    public MapSymbolNode getFather() {
        return getEndNode();
    }
}
