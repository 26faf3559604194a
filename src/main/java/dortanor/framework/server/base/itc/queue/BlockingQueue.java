package dortanor.framework.server.base.itc.queue;

/**
 *
 * This is a Fifo queue has a blocking read.
 * This means that If the queue is empty the read will blocked till
 * a put will notify that there is something in the queue, or
 * some kind of a exception or interrupt will happen !!!
 * 
 */
public interface BlockingQueue extends Puttable , Takable  {

}
