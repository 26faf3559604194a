/*
 * Looks up one symbol in a cached view and returns the names of its compound categories as an
 * ObjectStateHolder. executeQuery finds the view by viewId, takes the symbol's tree node and reads
 * its SymbolBase user object. It then stores the converted category names in the response under
 * RESULT_KEY and in the field. updateQueryWithResponse reads the same key back, so getResult also
 * works on an instance that was never executed. Any failure is rethrown as a MamResponseException
 * tagged with the response id, including a missing view or node.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetCategoriesNamesForSymbol extends AbstractViewQuery {
    static Category cat = Category.getInstance(ViewOperationGetCategoriesNamesForSymbol.class.getName());

    /**
     * addResult and getResult must use this exact key, or updateQueryWithResponse finds nothing.
     */
    private static final String RESULT_KEY = "GET_CATEGORIES_NAMES_FOR_SYMBOL_KEY";

    private CmdbObjectID symbolId;
    private CmdbObjectID viewId;

    private ObjectStateHolder result;

    public ViewOperationGetCategoriesNamesForSymbol(CmdbObjectID symbolId, CmdbObjectID viewId) {
        this.symbolId = symbolId;
        this.viewId = viewId;
    }

    public void executeQuery(ViewQuerySubsystemManager manager , MamResponse response) throws MamResponseException {
        try {
        	MapView view = manager.getCacheManager().getView(viewId);
			DefaultMutableTreeNode node = view.getTreeNode(symbolId);
			// A user object that is not a SymbolBase throws ClassCastException, which the catch
			// below wraps.
			SymbolBase sb = (SymbolBase) node.getUserObject();
        	CategoryHash category = sb.getCompoundCategoriesHash();
            ObjectStateHolder result = category.toOshCategoryNames();
            response.addResult(RESULT_KEY,result);
            // The local result shadows the field, so the field is set only here, after the result
            // was added to the response.
            this.result = result;
        } catch (Exception e){
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ObjectStateHolder) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolder getResult() {
        return result;
    }

}
