/*
 * Serves MAM requests inside the same process. The constructor obtains a local-type MamApi from
 * MamApiFactory once, and both hooks forward each request to it unchanged and return its response.
 */
package dortanor.framework.client.base.ha.controller.service.impl;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.am.platform.controller.ServiceNotAvailableException;

public class LocalServiceAccessImpl extends AbstractMamServiceAccess {

    /**
     * Set only in the constructor; every request made through this instance uses this one API
     * object.
     */
    private MamApi _mamApi;

    public LocalServiceAccessImpl() {
        setMamApi(MamApiFactory.createAPI(MamApi.LOCAL_TYPE));
    }

    protected MamResponse doHandleReqest(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException{
        return getMamApi().handleReqest(reqest);
    }

    protected MamResponse doGetResponse(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException{
        return getMamApi().getResponse(reqest);
    }

    private MamApi getMamApi() {
        return _mamApi;
    }

    private void setMamApi(MamApi cmdbApi) {
        _mamApi = cmdbApi;
    }
}
