/*
 * A response that can hold a MamResponseException and throw it again later through rethrow.
 */
package dortanor.framework.shared.manage;

import dortanor.framework.shared.manage.impl.MamResponseException;

public interface MamHttpResponse extends MamResponse  {
	
	void rethrow() throws MamResponseException;
	
	void setException(MamResponseException mrException);
	
}
