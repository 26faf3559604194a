package dortanor.framework.server.messages;

import dortanor.common.messagefunction.MessageFunction;
import dortanor.common.system.types.collections.StringList;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;

/**
 * A ServerMessageFunction computes messages that will be sent to local JVM Clients.
 */
public abstract class ServerMessageFunction {
    
    /**
     * Factory for MessageFunction's
     */
    public static final ServerMessageFunctionFactory Factory = new ServerMessageFunctionFactory();
    /**
     * Only getMessageFunction creates instances, and the MessageFunction argument plays no part in
     * what that instance returns.
     */
    public static class ServerMessageFunctionFactory{
        public ServerMessageFunctionFactory() {}
        
        /**
         * Returns a ServerMessageFunction for the given MessageFunction.
         * The returned function ignores the given MessageFunction and always yields a fixed message.
         * @param func the MessageFunction
         * @return a ServerMessageFunction with a fixed message and no attributes
         */
        public ServerMessageFunction getMessageFunction(MessageFunction func) {
            ServerMessageFunction MsgFunc = new ServerMessageFunction(){
                public String getMessage(CmdbData object) {
                    // The result is the same fixed text for every object, including null, so no
                    // message depends on the CmdbData passed in.
                    return "nnnnnnnnnn" ;
                }

                public StringList getAttributes() {
                    // A new, empty list is built on each call, so callers get no attribute names
                    // and never share one list instance.
                    return new StringList();
                }                
            };
            return MsgFunc;
        }
    }
    
    
    /**
     * Default constructor
     *
     */
    public ServerMessageFunction(){}

    /**
     *  
     * @param object
     * @return the message computed from the parameter object.
     */
    public abstract String getMessage(CmdbData object);      

    /**
     * Returns the names of the attributes this function reads when building a message.
     */
    public abstract StringList getAttributes();
    
}
