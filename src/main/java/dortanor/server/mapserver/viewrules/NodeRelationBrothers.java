/*
 * Pairs two map symbol nodes as brothers, the first held as the begin node and the second as the
 * end node, plus a flag that defaults to false and is changed only through setBothRelation.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.server.mapserver.symbols.MapSymbolNode;

public class NodeRelationBrothers extends NodeRelation {

    private boolean isRelationBoth = false;

    public NodeRelationBrothers(MapSymbolNode firstBrother, MapSymbolNode secondBrother) {
        super(firstBrother, secondBrother);
    }

    public MapSymbolNode getFirstBrother() {
        return getBeginNode();
    }

    public MapSymbolNode getSecondBrother() {
        return getEndNode();
    }

    public void setBothRelation(boolean both) {
        isRelationBoth = both;
    }

    public boolean isRelationBoth() {
        return isRelationBoth;

    }
}
