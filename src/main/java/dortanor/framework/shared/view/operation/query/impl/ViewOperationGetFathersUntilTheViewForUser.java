/*
 * Rebuilds a SymbolNode from the given ObjectStateHolder and asks the view query manager for that
 * node's fathers up to the view with viewId. The fathers come back as a Vector. The symbol is
 * built with a DataFactory created from the manager's current class model. The result goes into
 * the response under RESULT_KEY and into the field, and updateQueryWithResponse restores it. Any
 * exception is wrapped with the response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

import org.apache.log4j.Category;

public class ViewOperationGetFathersUntilTheViewForUser extends AbstractViewQuery {
    static Category cat = Category.getInstance(ViewOperationGetFathersUntilTheViewForUser.class.getName());

    private static final String RESULT_KEY = "GET_FATHERS_UNTIL_THE_VIEW_FOR_USER_KEY";

    private ObjectStateHolder symbolOsh;
    private CmdbObjectID viewId;

    private Vector result;

    public ViewOperationGetFathersUntilTheViewForUser(ObjectStateHolder symbolOsh, CmdbObjectID viewId) {
        this.symbolOsh = symbolOsh;
        this.viewId = viewId;
    }

    public void executeQuery(ViewQuerySubsystemManager manager , MamResponse response) throws MamResponseException {
        try {
        	// A new factory is created on every execution, so it always reflects the class model
        	// the manager holds at that moment.
        	DataFactory dataFactory = DataFactoryCreator.create(manager.getClassModel());
            SymbolNode mapServerObj =  SymbolFactory.createSymbolNode( symbolOsh, dataFactory ) ;        	
            // The field is assigned before addResult, so it holds the fathers even if adding them
            // to the response fails.
            result = manager.getViewQueryManager().getFathersUntilTheViewForUser(mapServerObj, viewId);
            response.addResult(RESULT_KEY,result);
        } catch (Exception e){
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
