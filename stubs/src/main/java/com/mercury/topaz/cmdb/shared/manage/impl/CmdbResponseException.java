// Stand-in for the outside CMDB API: thrown when a CMDB operation fails; carries the failed request's id.
package com.mercury.topaz.cmdb.shared.manage.impl;

import com.mercury.topaz.cmdb.shared.base.CmdbException;

public class CmdbResponseException extends CmdbException {

	private final String _requestID;

	public CmdbResponseException(String message, Throwable cause, String requestID) {
		super(message, cause);
		_requestID = requestID;
	}

	public String getRequestID() {
		return _requestID;
	}
}
