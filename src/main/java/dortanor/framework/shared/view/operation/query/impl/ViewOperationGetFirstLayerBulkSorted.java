/*
 * Returns one sorted bulk of a view's top layer. It delegates to
 * ViewOperationGetLayerBulkSorted.getLayerBulkSorted and passes the view id for both of its id
 * arguments. A view is chosen by id or by name. A name is resolved to an id only when executeQuery
 * runs. The bulk is published under RESULT_KEY and kept in the field, and updateQueryWithResponse
 * restores it. Only DortanorException is wrapped with the response id, so other runtime exceptions
 * propagate unchanged.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.List;

import org.apache.log4j.Category;

public class ViewOperationGetFirstLayerBulkSorted extends AbstractViewQuery {
    static Category cat = Category.getInstance(ViewOperationGetFirstLayerBulkSorted.class.getName());

    private static final String RESULT_KEY = "GET_FIRST_LAYER_BULK_SORTED_KEY";

    private String viewName;
    private CmdbObjectID viewId;
    private String attributeName;
    private int start;
    private int sizeOfBulk;
    private boolean isAscending;
    /**
     * The caller's list is stored by reference, not copied.
     */
    private List orderedItems;

    private ObjectStateHolderVector result;

    /**
     * With this constructor viewName stays null, and the id is used directly.
     */
    public ViewOperationGetFirstLayerBulkSorted(CmdbObjectID viewId, String attributeName, int start, int sizeOfBulk,
                                                boolean isAscending, List orderedItems) {
        this.viewId = viewId;
        this.attributeName = attributeName;
        this.start = start;
        this.sizeOfBulk = sizeOfBulk;
        this.isAscending = isAscending;
        this.orderedItems = orderedItems;
    }

    /**
     * With this constructor viewId stays null, so executeQuery must resolve the name first.
     */
    public ViewOperationGetFirstLayerBulkSorted(String viewName, String attributeName, int start, int sizeOfBulk,
                                                boolean isAscending, List orderedItems) {
        this.viewName = viewName;
        this.attributeName = attributeName;
        this.start = start;
        this.sizeOfBulk = sizeOfBulk;
        this.isAscending = isAscending;
        this.orderedItems = orderedItems;
    }

    public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
        try {
            if (viewId == null) {
                // The resolved id is kept in the field, so a later execution skips the lookup and
                // ignores viewName.
                viewId = this.getViewIdByViewName(manager, response, viewName);
            }
            // start, sizeOfBulk, isAscending and orderedItems are passed through unchanged. How
            // they select and order the bulk is decided inside getLayerBulkSorted.
            result = ViewOperationGetLayerBulkSorted.getLayerBulkSorted(manager, viewId, viewId, attributeName,
                    start, sizeOfBulk, isAscending, orderedItems);
            response.addResult(RESULT_KEY, result);
        } catch (DortanorException e) {
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ObjectStateHolderVector) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolderVector getResult() {
        return result;
    }

}
