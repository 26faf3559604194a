package dortanor.common.system.exceptions;

/**
 * Base exception class for all unchecked application runtime exceptions.
 *
 */
public class DortanorRunTimeException extends RuntimeException {

    /** Default error code for general errors. */
    public static final int ERR_DEFAULT = 0;

    /** The specific error code for this exception. */
    private int errorCode = ERR_DEFAULT;


    /**
     * Creates a new DortanorRunTimeException with a detail message, cause, and error code.
     *
     * @param message the detail message
     * @param cause the cause of this exception
     * @param errorCode the specific error code associated with this exception
     */
    public DortanorRunTimeException(String message, Throwable cause, int errorCode) {
        // This class does not extend DortanorException, so it has its own code field, which is set
        // here after the cause.
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Creates a new DortanorRunTimeException with a detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause of this exception
     */
    public DortanorRunTimeException(String message, Throwable cause) {
        this(message, cause, ERR_DEFAULT);
    }

    /**
     * Creates a new DortanorRunTimeException with a detail message.
     *
     * @param message the detail message
     */
    public DortanorRunTimeException(String message) {
        // The cause is null here, which leaves getCause() returning null.
        this(message, null, ERR_DEFAULT);
    }

    /**
     * Returns a string representation of this exception including the error code.
     *
     * @return a string representation of this exception including the error code
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        // The same "[ERROR - code] " prefix as DortanorException, so logs look alike for checked
        // and unchecked errors.
        s.append("[ERROR - " + errorCode + "] ");
        s.append(super.toString());
        return s.toString();
    }

    /**
     * Returns the error code associated with this exception.
     *
     * @return the error code associated with this exception
     */
    public int getErrorCode() {
        return errorCode;
    }
}
