/*
 * Worker queue for one TQL that also owns the executable actions. Action workers call addAction
 * and removeAction, and object-event workers walk actionsIterator to reach each registered action.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.ExecutableQueue;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

import java.util.Iterator;

public interface CorrelationWorkerQueue extends ExecutableQueue, WorkerQueue {
      void addAction(ExecutableCorrelationAction action);

      void removeAction(CmdbPatternID id);

      Iterator actionsIterator();

}
