package dortanor.framework.server.base.itc.queue;

/**
* support put method
* This method will not block the caller.
* 
 */
public interface Puttable
{
/**
  put the <code>msg</code> into the queue
  by this implementation it'll be the last message to be take out
  @param msg - msg to be put
 */
public void  put(Object msg) ; 
 
}
