/*
 * Holds an ordered pair of map symbol nodes, a begin and an end, which subclasses expose under
 * role names; both are fixed when the relation is built.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.server.mapserver.symbols.MapSymbolNode;

public abstract class NodeRelation {
    private MapSymbolNode beginNode, endNode;

    public NodeRelation(MapSymbolNode beginNode, MapSymbolNode endNode) {
        this.beginNode = beginNode;
        this.endNode = endNode;
    }

    public MapSymbolNode getBeginNode() {
        return beginNode;
    }

    public MapSymbolNode getEndNode() {
        return endNode;
    }
}
