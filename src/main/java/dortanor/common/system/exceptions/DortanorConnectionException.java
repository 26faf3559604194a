package dortanor.common.system.exceptions;

/**
 * Application specific exception class for handling connection errors.
 *
 */
public class DortanorConnectionException extends DortanorException {

    /** Error code indicating a general connection failure. */
    public static final int CONNECTION_FAIL = ERR_CONNECTION_DEFAULT + 1;

    /** Error code indicating a connection timeout. */
    public static final int CONNECTION_TIMEOUT = ERR_CONNECTION_DEFAULT + 2;

    /** Error code indicating a general connection error. */
    public static final int CONNECTION_GENERAL_ERROR = ERR_CONNECTION_DEFAULT + 3;

    /** Error message for connection timeout. */
    public static final String CONNECTION_TIMEOUT_MSG = "server time out !";

    /** Error message for connection failure. */
    public static final String CONNECTION_FAIL_MSG = "no connection to the server !";

    /** General error message. */
    public static final String CONNECTION_GENERAL_MSG = "general error !";

    /** Success message when no error occurs. */
    public static final String NO_ERROR_MSG = "ok";

    /**
     * Creates a new DortanorConnectionException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorConnectionException(String msg, int errorCode) {
        // The code is kept as given; the constants here are ERR_CONNECTION_DEFAULT plus 1 to 3, so
        // 50001 to 50003.
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorConnectionException with a message.
     *
     * @param msg the error message
     */
    public DortanorConnectionException(String msg) {
        // With no code given, this defaults to ERR_PQL_DEFAULT (20000), the PQL base, not the
        // 50000 connection base the constants in this class are built on.
        this(msg, ERR_PQL_DEFAULT);
    }

    /**
     * Creates a new DortanorConnectionException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorConnectionException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorConnectionException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorConnectionException(Exception e) {
        // Same default as the message form: the wrapped exception gets code 20000, not a code from
        // the connection range.
        this(e, ERR_PQL_DEFAULT);
    }
}
