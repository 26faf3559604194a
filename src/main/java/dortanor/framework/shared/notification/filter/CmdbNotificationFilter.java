package dortanor.framework.shared.notification.filter;

import dortanor.framework.shared.change.CmdbChanges;

import java.io.Serializable;

/**
 * The <code>CmdbNotificationFilter</code> interface is implemented by application entities that are interested in notification services.
 * Each entity that would like to decide to accept / reject CMDBChanges notification is responsible for implementing <code>match</code> method.
 *
 */
public interface CmdbNotificationFilter extends Serializable
{
	/**
	 * Decides whether the given changes are accepted.
	 * if an entity will return true, it would like to get the notification.
	 * @param changes the CmdbChanges object to check.
	 * @return true if it is matched, false otherwise.
	 */
	boolean match(CmdbChanges changes);
}
