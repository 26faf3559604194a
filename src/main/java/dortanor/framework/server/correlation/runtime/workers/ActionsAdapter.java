/*
 * Empty marker interface; implementers have no methods to provide.
 */
package dortanor.framework.server.correlation.runtime.workers;

public interface ActionsAdapter {

}
