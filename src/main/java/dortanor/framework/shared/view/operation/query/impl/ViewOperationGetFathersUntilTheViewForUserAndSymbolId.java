/*
 * Asks the view query manager for the fathers of a real object up to a view, keyed by the object's
 * CMDB id. It yields two results: the fathers Vector and a second Vector that the manager fills as
 * an out parameter. Each result travels in the response under its own key, and
 * updateQueryWithResponse reads both back. Failures are wrapped with the response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

import org.apache.log4j.Category;

public class ViewOperationGetFathersUntilTheViewForUserAndSymbolId extends AbstractViewQuery {
    static Category cat = Category.getInstance(ViewOperationGetFathersUntilTheViewForUserAndSymbolId.class.getName());

    /**
     * Two keys are needed because the response carries two separate results. Both must match
     * between executeQuery and updateQueryWithResponse.
     */
    private static final String FATHERS_KEY = "GET_FATHERS_UNTIL_THE_VIEW_FOR_USER_FATHERS_KEY";
    private static final String SYMBOL_ID_KEY = "GET_FATHERS_UNTIL_THE_VIEW_FOR_USER_SYMBOL_ID_KEY";

    private CmdbObjectID realObjId;
    private CmdbObjectID viewId;

    private Vector fathers;
    private Vector symbolIdToGet;

    public ViewOperationGetFathersUntilTheViewForUserAndSymbolId(CmdbObjectID realObjId, CmdbObjectID viewId) {
        this.realObjId = realObjId;
        this.viewId = viewId;
    }

    public void executeQuery(ViewQuerySubsystemManager manager , MamResponse response) throws MamResponseException {
        try {
            // A fresh vector on each execution keeps entries from an earlier run out of this one's
            // result.
            symbolIdToGet = new Vector();
            fathers = manager.getViewQueryManager().getFathersUntilTheViewForUser(realObjId, viewId, symbolIdToGet);
            response.addResult(FATHERS_KEY,fathers);
            // The out vector is published only after the manager call returns, so it holds the
            // fully filled contents.
            response.addResult(SYMBOL_ID_KEY,symbolIdToGet);
        } catch (Exception e){
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        fathers = (Vector) response.getResult(FATHERS_KEY);
        symbolIdToGet = (Vector) response.getResult(SYMBOL_ID_KEY);
    }

    public Vector getFathers() {
        return fathers;
    }

    /**
     * Returns the vector the manager filled during getFathersUntilTheViewForUser, or the one
     * restored from a response.
     */
    public Vector getSymbolId() {
        return symbolIdToGet;
    }

}
