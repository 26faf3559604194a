/*
 * Serializable response that carries a message, the server running time and results keyed by a
 * string ID.
 */
package dortanor.framework.shared.manage;

import java.io.Serializable;

public interface MamResponse extends Serializable {
	
	String getID();

	String getMessage();
	
	void setMessage(String message);
	
	long getServerRunningTime();

	void setServerRunningTime(long runningTime);
	
	Object getResult(String resultID);

	/**
	 * Results must be Serializable so they can travel with the response.
	 */
	void addResult(String string, Serializable result);

	MamContext getContext();
}
