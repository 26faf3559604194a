/*
 * Gives access to MAM requests through a remote session bean. The constructor tries to create a
 * session from the given home and logs failures instead of throwing. getSession creates a session
 * on demand if none exists, so a failed first attempt is retried on the next call. Each public
 * method goes through getSession and turns RemoteException and CreateException into
 * ServiceNotAvailableException, so callers see one failure type when the remote side cannot be
 * reached.
 */
package dortanor.framework.client.base.ha.controller.service.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.client.manage.api.beans.api.MamApiSession;
import dortanor.framework.client.manage.api.beans.api.MamApiSessionHome;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamReqestImpl;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.am.platform.controller.Server;
import com.mercury.am.platform.controller.ServiceNotAvailableException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

import org.apache.log4j.Category;

/**
 * <i>MamBeanServiceAccess</i> is an access straab to the remote MamApi.
 * The access to the MamApi is performed on the <i>MamApiSession</i> bean, which was created using the
 * constructor parameters
 */
public class MamBeanServiceAccess implements MamServiceAccess {

	/**
	 * Logger for session creation failures in the constructor.
	 */
	static Category cat = Category.getInstance(MamBeanServiceAccess.class.getName());

    private Server server;
    
    private MamApiSession mamApiSession;

    /**
     * Kept so getSession can create a session later. It must be a MamApiSessionHome, because both
     * create calls cast it and a different home type fails with ClassCastException.
     */
    private EJBHome mamApiBeanHome;
    /**
	 * Constructs a new MamBeanServiceAccess with:
	 * @param mamApiBeanHome - MamApiSessionHome obtained from a
	 * javax.naming.InitialContext.lookup(java.lang.String) call
	 * @param server - the server the MamApi access is performed on
	 */
	public MamBeanServiceAccess( EJBHome mamApiBeanHome, Server server) {
        this.mamApiBeanHome = mamApiBeanHome;
        try {
			// A failure here leaves mamApiSession null instead of failing construction; the error
			// is only logged, and getSession tries again.
			mamApiSession = ((MamApiSessionHome)mamApiBeanHome).create();
		} catch (RemoteException e) {
			cat.error("Got RemoteException",e);
		} catch (CreateException e) {
			cat.error("Error creating remote interface",e);
		}
        this.server = server;
    }

    private MamApiSession getSession() throws ServiceNotAvailableException {
        // Once created, the session is cached and reused for all later calls; a new create happens
        // only while the session is null.
        if (mamApiSession == null) {
            try {
                mamApiSession = ((MamApiSessionHome)mamApiBeanHome).create();
            } catch (RemoteException e) {
                throw new ServiceNotAvailableException (e);
            } catch (CreateException e) {
                throw new ServiceNotAvailableException (e);
            }
        }
        return mamApiSession;
    }

    public MamResponse handleReqest(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException{
    	
    	try {
    		return getSession().handleReqest(reqest);
		} catch (RemoteException e) {
			throw new ServiceNotAvailableException (e);
		}
    }

    public MamResponse getResponse(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException{
        
        try {
            return getSession().getResponse(reqest);
        } catch (RemoteException e) {
            throw new ServiceNotAvailableException (e);
        }
    }
    
	public MamResponse executeOperation(MamOperation operation, MamContext context, boolean isSynchronic)  
		throws MamResponseException, ServiceNotAvailableException{
		   
	    try {
	    	
	        // Unlike AbstractMamServiceAccess, the response is written into the operation whatever
	        // isSynchronic is. The request is sent with a fixed description and without the
	        // customer-not-found translation.
	        MamResponse mamResponse = getSession().handleReqest(new MamReqestImpl("General MAM request", context, operation, isSynchronic));
	        operation.updateWithResponse(mamResponse);
	        return mamResponse;
	    } catch (RemoteException e) {
	        throw new ServiceNotAvailableException (e);
	    }
	}
	
	public MamResponse executeOperation(MamOperation operation, MamContext context) 
		throws MamResponseException, ServiceNotAvailableException{
	   
	    return executeOperation(operation, context, true);
	}

}
