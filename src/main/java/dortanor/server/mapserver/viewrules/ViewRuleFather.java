/*
 * Rule under which the first end of a link becomes the father of the second end in the view tree,
 * the first end staying in place. It can be built from a generic rule, a TQL node rule or a stored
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

public class ViewRuleFather extends ViewRule {
    public ViewRuleFather(ViewGenericRule obj, ViewEnvironment viewEnvironment) {
        super(obj, viewEnvironment);
    }

    public ViewRuleFather(ViewTqlNodeRule obj, ViewEnvironment viewEnvironment) {
        super(obj, viewEnvironment);
    }

    public ViewRuleFather(ObjectStateHolder obj, ViewDefinitionData data, ViewEnvironment viewEnvironment) throws Exception {
        super(obj, data, viewEnvironment);
    }

    public NodeRelation getResults(MapSymbolNode node1, MapSymbolNode node2) throws DortanorException {
        // The child is node2 and the father node1, so the relation's begin node is the link's
        // second end.
        return new NodeRelationSonFather(node2, node1);
    }

    /**
     * applyFather puts end2 under end1 and under each soft link copy of end1; end2 is moved only
     * while it still sits at the view root, otherwise a duplicate is made.
     */
    public void applyRule(MapLinkData mapLink, MapView view, ViewUpdateEnvironment env) throws DortanorException {
        DefaultMutableTreeNode father = mapLink.getEndSymbol1();
        DefaultMutableTreeNode child = mapLink.getEndSymbol2();
        applyFather(view, father, child, env);
    }

    public String whoStays() {
        return ViewRule.END1_SHOULD_STAY;
    }

}
