package dortanor.common.system.exceptions;

/**
 * ApplicationLog specific exception class for Pattern Query Language errors.
 *
 */
public class DortanorPQLException extends DortanorException {

    /** Error code: wrong PQL format. */
    public static final int ERR_WRONG_PQL = ERR_PQL_DEFAULT + 1;

    /** Error code: unknown PQL. */
    public static final int ERR_UNKNOWN_PQL = ERR_PQL_DEFAULT + 2;


    /**
     * Creates a new DortanorPQLException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorPQLException(String msg, int errorCode) {
        // ERR_WRONG_PQL is 20001 and ERR_UNKNOWN_PQL is 20002.
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorPQLException with a message.
     *
     * @param msg the error message
     */
    public DortanorPQLException(String msg) {
        // The default code is the 20000 base itself, which is distinct from both named codes.
        this(msg, ERR_PQL_DEFAULT);
    }

    /**
     * Creates a new DortanorPQLException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorPQLException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorPQLException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorPQLException(Exception e) {
        // The wrapped exception also gets the 20000 base code.
        this(e, ERR_PQL_DEFAULT);
    }
}
