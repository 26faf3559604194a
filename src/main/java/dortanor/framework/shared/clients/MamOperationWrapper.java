/*
 * Serializable bundle holding a context, an operation, optional user name and password, and a
 * synchronous flag, or instead a MamException. The shorter constructors funnel into the
 * five-argument one, defaulting to synchronous with null credentials. getOperation rethrows a
 * stored exception instead of returning the operation.
 */
package dortanor.framework.shared.clients;

import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.operation.MamOperation;

import java.io.Serializable;

public class MamOperationWrapper implements Serializable {
    
    private MamContext context;

    private MamOperation operation;

    private String userName = null;

    private String password = null;
    
    private MamException exception;
    
    /**
     * True by default from the constructors that take no flag; false in the exception-only
     * wrapper.
     */
    private boolean isSynchronic;
    
    public boolean isSynchronic(){
        return isSynchronic;
    }

    public MamOperationWrapper(MamContext context, MamOperation mamOperation){
        this (context, mamOperation, true, null, null);
    }
    
    public MamOperationWrapper(MamContext context, boolean isSynchronic, MamOperation mamOperation){
        this (context, mamOperation, isSynchronic, null, null);
    }
    
    public MamOperationWrapper(MamContext context, MamOperation mamOperation, String username, String password){
        this(context, mamOperation, true, username, password);
    }
    
    public MamOperationWrapper(MamContext context, MamOperation mamOperation, boolean isSynchronic, String username, String password){
        this.context = context;
        this.operation = mamOperation;
        this.userName = username;
        this.password = password;
        this.isSynchronic = isSynchronic;
    }
    
    /**
     * Context, operation and credentials stay null here, so callers learn of the failure only
     * through getOperation throwing.
     */
    public MamOperationWrapper(MamException exception){
        this.exception = exception;
    }
    
    public MamContext getContext() {
        return context;
    }

    public MamOperation getOperation() throws MamException{
        // A stored exception wins even when an operation was also given, such as after setExeption
        // on a wrapper built with one.
        if(exception != null){
            throw exception;
        }
        return operation;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }
    
    public void setExeption(MamException ex){
        exception = ex;
    }
}
