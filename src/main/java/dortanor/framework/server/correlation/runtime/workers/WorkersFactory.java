/*
 * Pool of reusable workers, held in lists keyed by WorkerType. getWorker takes a worker from a
 * list's end, and putBack recycles a worker and appends it again.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkersFactory implements dortanor.framework.server.base.dispatcher.WorkersFactory {

	private Map	workers = new HashMap();

	public WorkersFactory(int size) {
		put(new AddActionWorker(), size);
	}

	/**
	 * Fills the list with size workers: the given one plus size - 1 copies from newInstance; with
	 * a size of 1 or less, only the given worker is stored.
	 */
	private void put(QueuedWorker worker, int size) {
		LinkedList l = new LinkedList();
		l.add(worker);
		for (int i = 1; i < size; i++)
			l.add(worker.newInstance());
		workers.put(worker.getType(), l);
	}

	public synchronized void putBack(QueuedWorker worker) {
		worker.recycle();
		List l = getList(worker.getType());
		synchronized (l) {
			l.add(worker);
		}
	}

	public QueuedWorker getWorker(WorkerType type) {
		List l = getList(type);
		synchronized (l) {
			// The last worker in a list is kept as a prototype: when only one is left, a fresh
			// instance is built instead, so the list never empties. With size 3, the first two
			// calls take pooled workers and the third creates a new one.
			if (l.size() == 1)
				return ((QueuedWorker)l.get(0)).newInstance();
			else
				return (QueuedWorker)l.remove(l.size() - 1);
		}
	}

	private List getList(WorkerType type) {
		List l = (List)workers.get(type);
		return l;

	}

}
