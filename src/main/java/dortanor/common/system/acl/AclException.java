package dortanor.common.system.acl;

import dortanor.common.system.exceptions.DortanorException;

/**
 * Failure to read or write the access control model.
 */
public class AclException extends DortanorException {

	public AclException(String msg) {
		super(msg);
	}

	/**
	 * For failures that surface as another exception, handed on to DortanorException.
	 */
	public AclException(Exception e) {
		super(e);
	}
}
