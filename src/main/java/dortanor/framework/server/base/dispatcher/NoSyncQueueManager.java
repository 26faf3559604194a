package dortanor.framework.server.base.dispatcher;

import dortanor.framework.server.manage.subsystem.CommonManager;

/**
 * <CODE>NoSyncQueue</CODE> -Queue Manger that works in a no syncronization mode.
 * This mode means that all requests that this manger gets will be worked in a none blocking way! It means that the order
 * worked may not be the order of receiving the request.
 *
 *
 */
public interface NoSyncQueueManager extends CommonManager,Dispatcher{

}
