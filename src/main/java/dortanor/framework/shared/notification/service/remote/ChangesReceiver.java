/*
 * Serializable, lifecycle-managed receiver type that the factory returns for subscriptions.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.server.base.Lifecycle;

import java.io.Serializable;

interface ChangesReceiver extends Serializable, Lifecycle{
}
