/*
 * Supplies the shared CMDB customer ID and context built from the default customer ID, and hands
 * out CMDB API instances from the factory. Both fields are public, static and reassignable, and
 * other classes read CONTEXT directly when they execute operations. init rebuilds both fields from
 * the same default.
 */
package dortanor.server.common.cmdb;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;

public class CmdbFacade extends dortanor.common.system.knowledgebase.CmdbFacade
{

    public static CmdbCustomerID customerID = MamCustomerID.Factory.convert(MamConstants.Customer.Default.ID);
    public static final String NAMESPACE = "";

    /**
     * This relies on customerID being set first, which the declaration order above guarantees.
     */
    public static CmdbContext CONTEXT = CmdbContextFactory.createCmdbContext(customerID, 911, "MAM_");
       
    
    public CmdbFacade() {
    }
    
    /**
     * Each call goes to the factory. Callers pass CONTEXT with every operation, as CmdbUtils does.
     */
    public static CmdbApi getApi() {
        return CmdbApiFactory.createCMDBAPI();
    }

    public static CmdbCustomerID getCustomerID() {
        return customerID;
    }
    
    public static void init()
    {
        // customerID is reassigned before CONTEXT so that the new context is built from the fresh
        // ID.
        customerID = MamCustomerID.Factory.convert(MamConstants.Customer.Default.ID);
        CONTEXT = CmdbContextFactory.createCmdbContext(customerID, 911, "MAM_");
    }
}
