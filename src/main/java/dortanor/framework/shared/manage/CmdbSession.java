/*
 * Ties a session ID to its request and to a response that is set later.
 */
package dortanor.framework.shared.manage;

public interface CmdbSession {
	
	String getID();
	
	MamRequest getReqest();
	
	MamResponse getResponse();
	
	void setResponse(MamResponse response);

}
