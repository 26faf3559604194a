/*
 * Rule under which the second end of a link joins the first end's parent as its brother, while the
 * first end stays where it is. It can be built from a generic rule, a TQL node rule or a stored
 * object, each handled by the base class.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRule;
import dortanor.framework.shared.view.manager.ViewEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.server.mapserver.MapLinkData;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import javax.swing.tree.DefaultMutableTreeNode;

public class ViewRuleBrotherFirst extends ViewRule {
    public ViewRuleBrotherFirst(ViewGenericRule obj, ViewEnvironment viewEnvironment) {
        super(obj, viewEnvironment);
    }

    public ViewRuleBrotherFirst(ViewTqlNodeRule obj, ViewEnvironment viewEnvironment) {
        super(obj, viewEnvironment);
    }

    public ViewRuleBrotherFirst(ObjectStateHolder obj, ViewDefinitionData data, ViewEnvironment viewEnvironment) throws Exception {
        super(obj, data, viewEnvironment);
    }

    public NodeRelation getResults(MapSymbolNode end1Node, MapSymbolNode end2Node)
        throws DortanorException {
        // The relation lists end2 as the first brother and end1 as the second.
        return new NodeRelationBrothers(end2Node, end1Node);
    }

    /**
     * Marks the link with brother 1, then applyBrother puts end2 and its brothers under end1's
     * current parent, and end2 also under the parent of each soft link copy of end1.
     */
    public void applyRule(MapLinkData aMapLink, MapView view, ViewUpdateEnvironment env) throws DortanorException {
        aMapLink.setBrother(1);
        DefaultMutableTreeNode original = aMapLink.getEndSymbol1();
        DefaultMutableTreeNode father = (DefaultMutableTreeNode) original.getParent();

        DefaultMutableTreeNode brother = aMapLink.getEndSymbol2();
        applyBrother(view, father, brother, original, env);
    }

    /**
     * End1 keeps its place while end2 moves beside it.
     */
    public String whoStays() {
        return ViewRule.END1_SHOULD_STAY;
    }

}
