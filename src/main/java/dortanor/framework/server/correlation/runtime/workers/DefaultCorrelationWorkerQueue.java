/*
 * Double-buffered worker queue that also keeps the executable actions for its TQL. Producers call
 * put, which appends to the active list. swap exchanges the two lists, and execute then drains the
 * inactive one, running each worker against this queue and returning it to the worker factory.
 * start() must run before put, because it sets both list references. While an action is present in
 * the map, its state is also registered in the repository.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.base.dispatcher.WorkerQueueState;
import dortanor.framework.server.correlation.runtime.CorrelationQueueRepository;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;
import dortanor.framework.server.correlation.runtime.QueueContext;
import dortanor.framework.server.correlation.runtime.actions.CmdbActionsHelper;
import dortanor.framework.shared.manage.MamContext;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class DefaultCorrelationWorkerQueue implements CorrelationWorkerQueue {

	/**
	 * Two lists that trade roles on each swap; code outside start reaches them only through
	 * activeQueue and notActiveQueue.
	 */
	private LinkedList				queue1	= new LinkedList();
	private LinkedList				queue2	= new LinkedList();

	private LinkedList				activeQueue;
	private LinkedList				notActiveQueue;

	/**
	 * Keyed by action.getKey(); adding a second action with an equal key replaces the first one in
	 * the map.
	 */
	private Map						executableActions = new HashMap();
	private String					tqlName;

	private CorrelationQueueRepository	repository = new CorrelationQueueRepository();
	private CmdbActionsHelper actionsHelper;
	private QueueContext context;

	private static Log				log		= LogFactory.getEasyLog(DefaultCorrelationWorkerQueue.class);

	private WorkerQueueState	state;

	private dortanor.framework.server.base.dispatcher.WorkersFactory getWorkerFactory() {
		return null;
	}

	public void start() {
		queue1.clear();
		queue2.clear();
		activeQueue = queue1;
		notActiveQueue = queue2;
	}

	/**
	 * The action is put in the map, its state registered, then started; object-event workers that
	 * run later reach it through actionsIterator.
	 */
	public void addAction(ExecutableCorrelationAction action) {
		executableActions.put(action.getKey(), action);
		repository.register(action.getState());
		action.start();
	}

	public void removeAction(CmdbPatternID removeAction) {
		// An unknown id gives null, and then there is nothing to remove.
		ExecutableCorrelationAction action = (ExecutableCorrelationAction)executableActions.remove(removeAction);
		if (action == null) {
			return;
		}
		// The removed action leaves the map, so later object events no longer reach it.
		repository.unregister(action.getState());
		action.cancelAction();
	}

	/**
	 * The iterator runs over the live map values, so changing the map during iteration makes
	 * HashMap's iterator throw ConcurrentModificationException.
	 */
	public Iterator actionsIterator() {
		return executableActions.values().iterator();
	}

	public void start(QueueContext context) {
		this.context=context;
		
	}

	public void stop() {
		
	}

	/**
	 * Only workers queued before the last swap run here, oldest first; workers put after it wait
	 * in the active list for the next swap, and each worker is recycled once returned to the
	 * factory.
	 */
	public void execute() {
		QueuedWorker worker;

		// drain the inactive queue; poll() yields null once it is empty
		while ((worker = (QueuedWorker)notActiveQueue.poll()) != null) {
			worker.doWork(this);
			getWorkerFactory().putBack(worker);
		}
	}

	public Object getKey() {
		return tqlName;
	}

	public void put(QueuedWorker worker) {
		// Appending at the tail while execute polls from the head keeps workers in arrival order.
		activeQueue.addLast(worker);
	}

	// put() fills the active queue while execute() drains the other one
	public void swap() {
		LinkedList temp = activeQueue;
		activeQueue = notActiveQueue;
		notActiveQueue = temp;
	}

	public WorkerQueue newInstance() {
		return null;
	}

	public void setState(WorkerQueueState state) {
		this.state = state;
	}

	public MamContext getMamContext() {
		// TODO pass context
		return null;
	}

	public WorkerQueueState getState() {
		return state;
	}

}
