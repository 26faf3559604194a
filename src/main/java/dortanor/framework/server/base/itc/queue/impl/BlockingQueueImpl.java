package dortanor.framework.server.base.itc.queue.impl;

import dortanor.framework.server.base.itc.queue.BlockingQueue;

import java.util.LinkedList;

/**
 *
 * This is a Fifo queue has a blocking read.
 * This means that If the queue is empty the read will blocked till
 * a put will notify that there is something in the queue, or
 * some kind of a exception or interrupt will happen !!!
 *
 * 
 */
public class BlockingQueueImpl  implements BlockingQueue{

	public synchronized void put(Object msg){
		this._queue.addLast(msg);
		// One notify is enough: each put adds one element, which wakes a single taker.
		notify();
	}

	public synchronized Object take() throws InterruptedException
	{
		 // The loop rechecks after waking, since another taker may have emptied the queue first.
		 while(isEmpty()) 
		 {
			 wait(); // may also throw an InterruptedException !!!
		 } 
			
		return this._queue.removeFirst();
	}

	
	public  synchronized boolean isEmpty()
	{
		return _queue.isEmpty() ;
	}

	protected LinkedList _queue= new LinkedList();

}
