/*
 * Marks a lifecycle that a communication handler plugs into the server with.
 */
package dortanor.framework.server.base.comm;

import dortanor.framework.server.base.Lifecycle;

public interface CommunicationHandlerLifecycle extends Lifecycle {
}
