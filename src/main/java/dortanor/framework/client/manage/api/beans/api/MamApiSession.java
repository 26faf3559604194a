package dortanor.framework.client.manage.api.beans.api;

import dortanor.framework.shared.manage.CmdbFacade;

import javax.ejb.EJBObject;

/**
 *
 * Description:  This interface is the EJB remote interface of the MAM API wrapper
 */
public interface MamApiSession extends EJBObject, CmdbFacade{

}
