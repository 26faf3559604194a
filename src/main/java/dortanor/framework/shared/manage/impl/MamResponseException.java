package dortanor.framework.shared.manage.impl;

import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A failed response: thrown by operations and sent back on the response queue in place of the
 * response of the request whose id it carries.
 */
public class MamResponseException extends MamException implements MamResponse {

	private String _id;

	private String _message;

	private long _serverRunningTime;

	/**
	 * Results put on a failed response are kept and read back like those of a normal response.
	 */
	private Map _results = new HashMap();

	/**
	 * Keeps the message only; the response id stays unknown.
	 */
	public MamResponseException(String message) {
		// The id stays null.
		super(message);
		setMessage(message);
	}

	public MamResponseException(String message, String id) {
		super(message);
		setMessage(message);
		setID(id);
	}

	public MamResponseException(String message, Throwable throwable, String id) {
		super(message, throwable);
		setMessage(message);
		setID(id);
	}

	public MamResponseException(Throwable throwable, String id) {
		super(throwable);
		// Read through super because getMessage is overridden here and would return the still
		// unset field.
		setMessage(super.getMessage());
		setID(id);
	}

	public String getID() {
		return _id;
	}

	private void setID(String id) {
		_id = id;
	}

	/**
	 * Overridden to return the field, which setMessage can change after construction.
	 */
	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}

	public long getServerRunningTime() {
		return _serverRunningTime;
	}

	public void setServerRunningTime(long runningTime) {
		_serverRunningTime = runningTime;
	}

	public Object getResult(String resultID) {
		return _results.get(resultID);
	}

	public void addResult(String resultID, Serializable result) {
		_results.put(resultID, result);
	}

	/**
	 * An exception is built from an id alone, so it carries no context.
	 */
	public MamContext getContext() {
		// Always null, whatever the request's context was.
		return null;
	}

	public String toString() {
		// Unlike MamResponseImpl, this text includes the cause.
		return new StringBuffer().append("{response exception: ID='").append(getID())
				.append("' Message='").append(getMessage()).append("' Cause='")
				.append(getCause()).append("'}").toString();
	}
}
