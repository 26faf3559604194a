package dortanor.framework.shared.util.retry.exception;

/**
 * signals that unknown checked exception raised.
 * (is thrown if action results with checked exception that was not expected and thus, not
 * handled)
 */
public class RetryFailUnexpectedCheckedException extends Exception {
	
	/**
     * Constructs a <code>RetryFailUnexpectedCheckedException</code> with no detail message.
     */
	public RetryFailUnexpectedCheckedException(){
		// No message and no cause, so getMessage() and getCause() both return null.
		super();
	}
	
	/**
     * Constructs a <code>RetryFailUnexpectedCheckedException</code> with the specified detail message.
     * @param   s   the detail message.
     */
    public RetryFailUnexpectedCheckedException(String s) {
		super(s);
	}
    
    /**
     * Constructs a <code>RetryFailUnexpectedCheckedException</code> with the specified cause and
     * a detail message of <code>(cause==null ? null : cause.toString())</code> 
     * (which typically contains the class and detail message of <code>cause</code>).
     * @param cause - the cause (which is saved for later retrieval by the Throwable.getCause() method). 
     * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public RetryFailUnexpectedCheckedException(Throwable cause) {
		// The message is taken from cause.toString(), and is null when cause is null.
		super(cause);
	}
    
    /**
     * Constructs a <code>RetryFailUnexpectedCheckedException</code> with the specified detail message and cause. 
     * @param   s   the detail message.
     * @param   cause  - the cause (which is saved for later retrieval by the Throwable.getCause() method). 
     * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public RetryFailUnexpectedCheckedException(String s, Throwable cause) {
		// Used by the executor to wrap a checked exception that the action did not list as
		// expected.
		super(s, cause);
	}

}
