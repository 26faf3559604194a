/*
 * A Retriable whose result, a MamResponse, can be read after execution finishes.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.util.retry.Retriable;

interface MamApiInvokeRetriable extends Retriable {

    public MamResponse getResponse();
    
}
