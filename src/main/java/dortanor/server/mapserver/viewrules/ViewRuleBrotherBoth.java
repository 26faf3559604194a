/*
 * A rule type built only from a stored object, which the base constructor reads and registers in
 * the view definition data. Its getResults returns null, so getResultsBySingleRule gives no
 * relation for it; its applyRule leaves the view tree unchanged, and whoStays returns null.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.shared.view.manager.ViewEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.server.mapserver.MapLinkData;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

public class ViewRuleBrotherBoth extends ViewRule {
    public ViewRuleBrotherBoth(ObjectStateHolder obj, ViewDefinitionData data, ViewEnvironment viewEnvironment) throws Exception {
        super(obj, data, viewEnvironment);
    }

    public NodeRelation getResults(MapSymbolNode end1Node, MapSymbolNode end2Node)
        throws DortanorException {
        return null;
    }

    public void applyRule(MapLinkData aMapLink, MapView view, ViewUpdateEnvironment env)
        throws DortanorException {
    }

    public String whoStays() {
        return null;
    }

}
