package dortanor.server.security.acl;

import dortanor.common.system.acl.AclController;
import dortanor.common.system.acl.AclException;
import dortanor.common.system.acl.AclModel;
import dortanor.common.system.acl.types.Role;

/**
 * Interface of an object that communicates with the repository to retrieve and persist the ACL model.
 */
public interface AclDbAdaptor
{
	/**
	 * Return the ACL model.
	 */
	AclController getModel();

	/**
	 * Return the ACL model visible to the specified role.
	 */
	AclModel getModel(String userName);

	/**
	 * Persists the specified ACL model.
	 * If an ACL model already exists, it removes it and overwrite with the specified one.
	 */
	void setModel(AclController model);

	/**
	 * Persists the specified ACL role.
	 * If an equivalent role already exists, it removes the previous
	 * and overwrites it with the specified one.
	 * When a new role is added, all attachments will be attached from the specified role 'tempAttachments' collection.
	 *
	 * @param role the role to set.
	 */
	void setRole(Role role) throws AclException;

	/**
	 * Removes the specified role.
	 * This methods removes the role along with all roles attachments.
	 *
	 * @param roleName the role name to remove
	 */
	void removeRole(String roleName);
}
