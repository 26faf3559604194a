/*
 * Fires alert actions when a symbol's value moves into an alert's limits. performActions visits
 * each alert of the inherited definition and, for every active alert whose limits hold the new
 * value but not the old one, passes that alert's non-empty actions to the event session with an id
 * built from the symbol's CMDB object id. Failures are logged per alert so the rest still run.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolAlert;
import dortanor.common.system.types.mapsymbols.SymbolAlertDefinition;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.server.utils.SessionBeanFactory;

import org.apache.log4j.Category;

public class SymbolAlertManager extends SymbolAlertDefinition {
    protected static Category cat = Category.getInstance(SymbolAlertManager.class.getName());

    public SymbolAlertManager(ObjectStateHolder osh){
        super(osh);
    }

    public void performActions(ObjectStateHolder symbol, int oldVal, int newVal) {
        if (cat.isDebugEnabled()) {
            cat.debug("performActions symbol "+symbol+" oldVal "+oldVal+" newVal "+newVal);
        }

        for (int i = 0; i < size(); i++) {
            SymbolAlert cur = get(i);
            if (cat.isDebugEnabled()) {
                cat.debug("performActions for cur: "+cur);
            }
            
            // Fires only on entry: if 4 is within the limits and 2 is not, 2→4 fires, while 4→5
            // with both inside, and 4→2, do not.
            if (cur.isActive() && cur.isInLimits(newVal) && !cur.isInLimits(oldVal)) {
                if (cat.isDebugEnabled()) {
                    cat.debug(" in limits ! and active ");
                }
                ActionVector actions = cur.getActions();
                if (actions != null && actions.size() > 0) {
                    try{
                        if (cat.isDebugEnabled()) {
                            cat.debug("performActions do jordan action !!!");
                        }
                        // The event id is the fixed prefix plus the symbol's CMDB object id, so
                        // alerts on one symbol share one id.
                        String eventId = "map_alert_availability."+symbol.getCmdbObjectId();
                        SessionBeanFactory.getEventSession().performActions(actions, symbol, eventId);
                    }catch(Exception ex){
                        cat.error("performActions failed",ex);
                    }
                }
            }
        }
    }
}
