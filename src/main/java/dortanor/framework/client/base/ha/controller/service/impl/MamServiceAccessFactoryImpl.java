/*
 * Creates MamServiceAccess objects for the service controller. Each local access request returns a
 * new LocalServiceAccessImpl. Remote access looks up the session home in the server's naming
 * service through JNDI, narrows it to MamApiSessionHome and wraps it in a MamBeanServiceAccess.
 * getJNDIName and the three-argument createRemoteAccess are protected, so a subclass can change
 * the binding name or the wrapper type.
 */
package dortanor.framework.client.base.ha.controller.service.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.client.manage.api.beans.api.MamApiSessionHome;

import com.mercury.am.platform.controller.Server;
import com.mercury.am.platform.controller.Service;
import com.mercury.am.platform.controller.ServiceAccess;
import com.mercury.am.platform.controller.ServiceNotAvailableException;
import com.mercury.am.platform.controller.spi.ServiceAccessFactory;

import java.util.Properties;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class MamServiceAccessFactoryImpl implements ServiceAccessFactory {

    /**
     * Returns the same binding name for every service.
     */
    protected String getJNDIName (Service service) {
          return "ViewSys"; 
    }
    
    public Class getAccessClass (Service serviceType) {
         return  MamServiceAccess.class;
    }

	public ServiceAccess createRemoteAccess (Service serviceType, Server server)
       throws ServiceNotAvailableException {

        String bindNameInServer = getJNDIName(serviceType);
    	
        try {
            // Obtain the jndi binding for MamApi
        	Properties h = new Properties(); 
			h.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory"); 
			h.put(Context.PROVIDER_URL,"jnp://"+server.getName()+":1099" ); 
			h.put("java.naming.factory.url.pkgs","org.jboss.naming"); 
			InitialContext context = new InitialContext(h);
			
            
			Object p_cmdbApiHomeRefObj = context.lookup(bindNameInServer); 
            
            // narrow checks and converts the looked-up reference. A binding of another type makes
            // it throw ClassCastException, which is not turned into ServiceNotAvailableException.
            MamApiSessionHome cmdbApiHomeRef = (MamApiSessionHome) PortableRemoteObject.narrow(p_cmdbApiHomeRefObj, MamApiSessionHome.class); 

            return createRemoteAccess(cmdbApiHomeRef, serviceType, server);
        } catch (NamingException e) {
       
           // Any naming failure, such as an unbound name or an unreachable server, is reported as
           // ServiceNotAvailableException with the binding, service and server in the message.
           throw new ServiceNotAvailableException("Cannot obtain remote binding '" 
                   + bindNameInServer + " for service " + serviceType + " from server '" + server + "'", e);
       }
    }    
	
	protected ServiceAccess createRemoteAccess (EJBHome home, Service serviceType, Server server){
		
	   return new MamBeanServiceAccess (home, server);
	
	}
	
	public ServiceAccess createLocalAccess (Service service) 
		throws ServiceNotAvailableException {
		return new LocalServiceAccessImpl();
	}
    

}
