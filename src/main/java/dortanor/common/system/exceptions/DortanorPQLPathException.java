package dortanor.common.system.exceptions;

/**
 * ApplicationLog specific exception class for Pattern Query Language Path operations errors.
 *
 */
public class DortanorPQLPathException extends DortanorException {

    /** Error code: wrong PQL path format. */
    public static final int ERR_WRONG_PQLPATH = ERR_PQL_DEFAULT + 1;

    /** Error code: unknown PQL path. */
    public static final int ERR_UNKNOWN_PQLPATH = ERR_PQL_DEFAULT + 2;


    /**
     * Creates a new DortanorPQLPathException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorPQLPathException(String msg, int errorCode) {
        // These constants have the same values as DortanorPQLException's, 20001 and 20002, so only
        // the class type tells a path error apart from a query error.
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorPQLPathException with a message.
     *
     * @param msg the error message
     */
    public DortanorPQLPathException(String msg) {
        // The default is the 20000 base, the same as in DortanorPQLException.
        this(msg, ERR_PQL_DEFAULT);
    }

    /**
     * Creates a new DortanorPQLPathException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorPQLPathException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorPQLPathException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorPQLPathException(Exception e) {
        // ERR_PQL_DEFAULT is inherited from DortanorException; qualifying it with this class name
        // still resolves to 20000.
        this(e, DortanorPQLPathException.ERR_PQL_DEFAULT);
    }
}
