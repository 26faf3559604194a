package dortanor.common.system.exceptions;

/**
 * Base exception class for all application-specific exceptions.
 *
 */
public class DortanorException extends Exception {

    /** Default error code for general errors. */
    public static final int ERR_DEFAULT = 0;

    /** Base error code for general application errors. */
    public static final int ERR_GENERAL = ERR_DEFAULT + 10;

    /** Base error code for data-related errors. */
    public static final int ERR_DATA_DEFAULT = ERR_DEFAULT + 10000;

    /** Base error code for PQL-related errors. */
    public static final int ERR_PQL_DEFAULT = ERR_DEFAULT + 20000;

    /** Base error code for mapping-related errors. */
    public static final int ERR_MAP_DEFAULT = ERR_DEFAULT + 30000;

    /** Base error code for connection-related errors. */
    public static final int ERR_CONNECTION_DEFAULT = ERR_DEFAULT + 50000;

    /** Error code indicating an illegal parameter. */
    public static final int ERR_ILLEGAL_PARAMETER = 1;

    /** The specific error code for this exception. */
    private int errorCode = ERR_DEFAULT;


    /**
     * Creates a new DortanorException with a detail message and error code.
     *
     * @param message the detail message
     * @param errorCode the specific error code associated with this exception
     */
    public DortanorException(String message, int errorCode) {
        super(message);
        // Set after super because Exception has no constructor that takes a code; this replaces
        // the field default of 0.
        this.errorCode = errorCode;
    }

    /**
     * Creates a new DortanorException with a detail message and default error code.
     *
     * @param message the detail message
     */
    public DortanorException(String message) {
        this(message, ERR_DEFAULT);
    }

    /**
     * Creates a new DortanorException wrapping another exception and setting an error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code associated with this exception
     */
    public DortanorException(Exception e, int errorCode) {
        // e must not be null: e.getMessage() is called before anything else, so a null e throws
        // NullPointerException here. The cause is kept through the (String, Throwable)
        // constructor.
        this(e.getMessage(), e);
        // The delegated constructor leaves the code at 0, so it has to be assigned afterwards.
        this.errorCode = errorCode;
    }

    /**
     * Creates a new DortanorException wrapping another exception.
     *
     * @param e the exception to wrap
     */
    public DortanorException(Exception e) {
        // The code stays at ERR_DEFAULT (0).
        this(e.getMessage(), e);
    }

    /**
     * Creates a new DortanorException with a detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause of this exception
     */
    public DortanorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns a string representation of this exception including the error code.
     *
     * @return a string representation of this exception including the error code
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        // For example, code 10050 gives "[ERROR - 10050] " followed by the class name and message.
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
