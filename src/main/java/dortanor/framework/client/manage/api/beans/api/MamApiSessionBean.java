package dortanor.framework.client.manage.api.beans.api;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.CmdbFacade;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.model.beans.DortanorSessionModel;

import java.rmi.RemoteException;

import org.apache.log4j.Category;

/**
 *
 * Description:  This class is the EJB API wrapper to the MAM API
 */
public class MamApiSessionBean extends DortanorSessionModel implements CmdbFacade {
	static Category cat = Category.getInstance(MamApiSessionBean.class.getName());

    public MamApiSessionBean() {
    }

    /**
     * Delegates the request to the local MAM API.
     * @param request
     * @return the response of the local API
     */
    public MamResponse handleReqest( MamRequest request )
    throws MamResponseException, RemoteException
    {
        // The guard skips building the message when debug is off, so the operation name is then
        // never read here.
        if (cat.isDebugEnabled()) cat.debug("Received request: "+ request.getOperation().getOperationName());

        // A local-type API is requested on every call and the bean keeps no reference, so each
        // request is handled independently.
        MamApi api = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
        return api.handleReqest(request);
    }
    /**
     * Same delegation as handleReqest but without the debug log; exceptions from the local API
     * propagate unchanged.
     */
    public MamResponse getResponse( MamRequest request )
    throws MamResponseException, RemoteException
    {
        MamApi api = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
        return api.getResponse(request);

    }


}
