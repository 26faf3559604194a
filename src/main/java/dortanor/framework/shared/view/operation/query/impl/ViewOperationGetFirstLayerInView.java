/*
 * Collects the SymbolBase objects in a view's first layer. The view is identified by id or by a
 * name resolved when executeQuery runs. The layer's tree nodes come from the view query manager's
 * getLayerNoTomSawyer, called with the view id as both id arguments. The node user objects are
 * copied into a new Vector in layer order. The vector is published under RESULT_KEY and kept in
 * the field, and updateQueryWithResponse restores it. Only DortanorException is wrapped with the
 * response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetFirstLayerInView extends AbstractViewQuery {
    static Category cat = Category.getInstance(ViewOperationGetFirstLayerInView.class.getName());

    private static final String RESULT_KEY = "GET_FIRST_LAYER_IN_VIEW_KEY";

    private CmdbObjectID viewId;
    private String viewName;

    private Vector result;

    public ViewOperationGetFirstLayerInView(CmdbObjectID viewId) {
        this.viewId = viewId;
    }

    public ViewOperationGetFirstLayerInView(String viewName) {
        this.viewName = viewName;
    }

    public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
        try {
            if (viewId == null) {
                // The resolved id replaces the null field, so repeated executions skip the name
                // lookup.
                viewId = this.getViewIdByViewName(manager, response, viewName);
            }
            Vector layer = manager.getViewQueryManager().getLayerNoTomSawyer(viewId, false, viewId);
            // A new vector is built on every run. An empty layer gives an empty vector, not null.
            result = new Vector();
            int numNodesInLayer = layer.size();
            for (int i = 0; i < numNodesInLayer; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) layer.get(i);
                // Each node's user object must be a SymbolBase, otherwise a ClassCastException
                // escapes, because only DortanorException is caught.
                result.add(((SymbolBase) node.getUserObject()));
            }
            // The result is published only after every node has been converted, so a failed cast
            // leaves nothing in the response.
            response.addResult(RESULT_KEY, result);
        } catch (DortanorException e) {
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (Vector) response.getResult(RESULT_KEY);
    }

    public Vector getResult() {
        return result;
    }

}
