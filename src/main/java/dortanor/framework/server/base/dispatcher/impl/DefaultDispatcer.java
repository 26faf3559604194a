/*
 * Keeps one worker queue per key, created on demand by cloning a prototype, and delegates every
 * put, activation and deactivation to the queue's current state object. A tick walks all queues:
 * each empty queue is dropped, and each other queue is asked to activate. A state that refuses
 * activation signals this with IllegalStateException, which the tick swallows so that one busy
 * queue does not stop the others.
 */
package dortanor.framework.server.base.dispatcher.impl;

import dortanor.framework.server.base.dispatcher.Dispatcher;
import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.base.dispatcher.command.CommandsFactory;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.view.manager.AbstractMamManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultDispatcer extends AbstractMamManager implements Dispatcher{

	public DefaultDispatcer(WorkerQueue prototype,CommandsFactory commandsFactory,LocalEnvironment localEnvironment) {
		super(localEnvironment);
		this.prototype = prototype;
		this.commandsFactory = commandsFactory;
	}

	/**
	 * Maps each queue key to its WorkerQueue. Entries are added lazily by getQueue and removed by
	 * onTick once empty.
	 */
	private Map queues = new HashMap();
	
	private WorkerQueue prototype ;

	private CommandsFactory commandsFactory;

	public void start() {		
	}

	public void stop() {
		
	}

	/**
	 * Each queue's state decides whether it can be activated; an active queue is left to finish its
	 * run.
	 */
	public void onTick() {
		Iterator itr = getQueuesIterator();
		while(itr.hasNext()){
			WorkerQueue queue = (WorkerQueue) itr.next();
			// An empty queue is removed through the iterator, which avoids a
			// ConcurrentModificationException; a later put for that key creates a fresh queue from
			// the prototype.
			if (queue.getState().isEmpty(queue)){
				// remove through the iterator, the map is keyed by queue key
				itr.remove();
			}else{
				try {
					queue.getState().activate(commandsFactory,queue);
				} catch (IllegalStateException e) {
					// already active; leave it and go on with the other queues
				}
			}
		}
	}

	public void deActivateQueue(Object key) {
		WorkerQueue queue = getQueue(key);
		queue.getState().deActivate(queue);
	}

	public void put(Object queueKey, QueuedWorker worker) {
		WorkerQueue queue = getQueue(queueKey);
		queue.getState().put(queue,worker);
	}
	
	/**
	 * Creates the queue if the key is unknown. A deActivateQueue call on a new key therefore runs
	 * deActivate on a freshly created queue's initial state.
	 */
	private WorkerQueue getQueue(Object key){
		WorkerQueue queue = (WorkerQueue) queues.get(key);
		if (queue == null){
			queue = prototype.newInstance();
			queues.put(key,queue);
		}
		return queue;
	}

	private Iterator getQueuesIterator() {
		Iterator itr = queues.values().iterator();
		return itr;
	}

    public void startUp() {
        
    }

    public void shutdown() {
        
    }
}
