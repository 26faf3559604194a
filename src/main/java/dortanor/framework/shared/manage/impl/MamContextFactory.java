package dortanor.framework.shared.manage.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;

public class MamContextFactory {

	public static MamContext create(MamCustomerID customerID, int userID, String callerApplicationName){
        return new MamContextImpl(customerID, userID,callerApplicationName);
    }
    
	public static MamContext create(int userID, String callerApplicationName){
        return new MamContextImpl(userID,callerApplicationName);
    }

    public static MamContext create(MamCustomerID customerID, String userID){
        // The userID argument is ignored; the context always gets user 911 and caller "MAM_".
        return create(customerID,911,"MAM_");
    }

    public static MamContext create(String userID) {
        // The userID argument is ignored; this uses the default customer with user 911 and caller
        // "MAM_".
        return create(MamConstants.Customer.Default.ID,911,"MAM_");
    }

    public static MamContext convert(CmdbContext context) {
    	return MamContextFactory.create(MamCustomerID.Factory.convert(context.getCustomerID()),context.getUserId(),context.getCallerApplicationName());
    }

    public static CmdbContext convert(MamContext context) {
    	return CmdbContextFactory.createCmdbContext(MamCustomerID.Factory.convert(context.getCustomerID()),context.getUserId(),context.getCallerApplicationName());
    }

    public static CmdbContext convert(MamCustomerID mamId) {
    	// Uses the same fixed user 911 and caller "MAM_" as the other shortcut factories.
    	return CmdbContextFactory.createCmdbContext(MamCustomerID.Factory.convert(mamId),911,"MAM_");
    }
    /**
     * create a string representation of the information that the mam context provides.
     * @param mamContext the mam context to create string representation for.
     * @return the string representation of the mam context.
     */
    public static String toMsgString(MamContext mamContext){
        // Format is "<customerID> <userID>"; createFromMsgString reads only the first token back.
        String result = mamContext.getCustomerID() +
                " "+
                mamContext.getUserID();
        return result;
    }

    /**
     * crate a mam context that is defined by the messages string.
     * @param mamContextMsg the representation of the mam context in string format
     * @return the create mam context.
     */
    public static MamContext createFromMsgString(String mamContextMsg) throws DortanorException
    {
        MamContext context = null;

        try {
            // For "5 911", res[0] is "5" and becomes customer 5; the user part is dropped and
            // replaced by 911 and "MAM_".
            String res[] = mamContextMsg.split(" ");
            // A first token that is not an integer, an empty message included, ends up as an
            // DortanorException.
            int cid = Integer.parseInt(res[0]);
            MamCustomerID customerId = MamCustomerID.Factory.createMamCustomerID(cid);
            context = MamContextFactory.create(customerId,911,"MAM_");
        } catch(NumberFormatException e) {
            // Only NumberFormatException is wrapped; a null message throws NullPointerException
            // unwrapped.
            throw new DortanorException(e);
        }

        return context;
    }
}
