package dortanor.framework.server.base.itc.queue;

/**
 * support take method
 */
public interface Takable
{
 /** 
	  * take next msg in the queue. 
	  * take the next msg in the queue, which FIFO implementation means oldest.
	  * if no msg in the queue wait until notified via new msg put in the queue
	  * or by an interrupt
	  * @exception InterruptedException if another thread has interrupted the current
		  thread. 
	  * @return next msg in the queue
 */
 public Object take() throws InterruptedException;
}
