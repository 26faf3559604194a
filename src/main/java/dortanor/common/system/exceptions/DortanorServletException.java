package dortanor.common.system.exceptions;

/**
 * ApplicationLog specific exception class for Servlet errors.
 *
 */
public class DortanorServletException extends DortanorException {

    /** The original exception that was wrapped (if any). */
    private Exception originalException = null;


    /**
     * Creates a new DortanorServletException with a detail message and error code.
     *
     * @param msg the detail message
     * @param code the specific error code associated with this exception
     */
    public DortanorServletException(String msg, int code) {
        super(msg, code);
    }

    /**
     * Creates a new DortanorServletException with a detail message.
     *
     * @param s the detail message
     */
    public DortanorServletException(String s) {
        super(s);
    }

    /**
     * Creates a new DortanorServletException with a detail message and original exception.
     *
     * @param s the detail message
     * @param e the original exception that caused this exception
     */
    public DortanorServletException(String s, Exception e) {
        // Here e is only kept in originalException and is not passed as the cause, so getCause()
        // returns null for this constructor.
        super(s);
        originalException = e;
    }

    /**
     * Creates a new DortanorServletException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorServletException(Exception e) {
        // This constructor records e twice, once as the cause and once as originalException.
        super(e);
        originalException = e;
    }

    /**
     * Returns the original exception that was wrapped by this exception (if any).
     *
     * @return the original exception, or null if none
     */
    public Exception getOriginalException() {
        // This is null for the (String, int) and (String) constructors.
        return originalException;
    }
}
