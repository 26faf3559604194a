/*
 * Rule under which the first end of a link joins the second end's parent as its brother, while the
 * second end stays where it is. It can be built from a generic rule, a TQL node rule or a stored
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

public class ViewRuleBrotherSecond extends ViewRule {
    public ViewRuleBrotherSecond(ViewGenericRule obj, ViewEnvironment viewEnvironment) {
        super(obj, viewEnvironment);
    }

    public ViewRuleBrotherSecond(ViewTqlNodeRule obj, ViewEnvironment viewEnvironment) {
        super(obj, viewEnvironment);
    }

    public ViewRuleBrotherSecond(ObjectStateHolder obj, ViewDefinitionData data, ViewEnvironment viewEnvironment) throws Exception {
        super(obj, data, viewEnvironment);
    }

    public NodeRelation getResults(MapSymbolNode node1, MapSymbolNode node2)
        throws DortanorException {
        // Unlike ViewRuleBrotherFirst, the ends keep link order here, so node1 is the first
        // brother.
        return new NodeRelationBrothers(node1, node2);
    }

    public void applyRule(MapLinkData aMapLink, MapView view, ViewUpdateEnvironment env) throws DortanorException {
        // Marks the link with brother 2, then applyBrother puts end1 and its brothers under end2's
        // current parent, and end1 also under the parent of each soft link copy of end2.
        aMapLink.setBrother(2);

        DefaultMutableTreeNode obj = aMapLink.getEndSymbol2();
        DefaultMutableTreeNode father = (DefaultMutableTreeNode) obj.getParent();

        DefaultMutableTreeNode brother = aMapLink.getEndSymbol1();
        applyBrother(view, father, brother, obj, env);
    }

    /**
     * End2 keeps its place while end1 moves beside it.
     */
    public String whoStays() {
        return ViewRule.END2_SHOULD_STAY;
    }
}
