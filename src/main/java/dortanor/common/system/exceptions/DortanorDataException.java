package dortanor.common.system.exceptions;

/**
 * ApplicationLog specific exception class for data errors.
 *
 */
public class DortanorDataException extends DortanorException {

    // Database related errors:

    /** Error code: no data found. */
    public static final int ERR_NO_DATA_FOUND = ERR_DATA_DEFAULT + 1;

    /** Error code: wrong database selection. */
    public static final int ERR_WRONG_DATABASE = ERR_DATA_DEFAULT + 2;

    /** Error code: wrong attribute. */
    public static final int ERR_WRONG_ATTRIBUTE = ERR_DATA_DEFAULT + 3;

    /** Error code: data already exists. */
    public static final int ERR_ALREADY_EXIST = ERR_DATA_DEFAULT + 9;

    // Model related errors:

    /** Error code: unknown class. */
    public static final int ERR_UNKNOWN_CLASS = ERR_DATA_DEFAULT + 10;

    /** Error code: unknown attribute. */
    public static final int ERR_UNKNOWN_ATTRIBUTE = ERR_DATA_DEFAULT + 11;

    /** Error code: incorrect attribute type. */
    public static final int ERR_ATTRIBUTE_TYPE = ERR_DATA_DEFAULT + 20;

    /** Error code: SQL exception. */
    public static final int ERR_SQL_EXCEPTION = ERR_DATA_DEFAULT + 50;

    /** Error code: multiple results found. */
    public static final int ERR_MULTIPLE_RESULT = ERR_DATA_DEFAULT + 51;

    /** Error code: computed attribute error. */
    public static final int ERR_COMPUTED_ATTRIBUTE = ERR_DATA_DEFAULT + 60;

    /** Error code: must attribute error. */
    public static final int ERR_MUST_ATTRIBUTE = ERR_DATA_DEFAULT + 61;


    /**
     * Creates a new DortanorDataException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorDataException(String msg, int errorCode) {
        // Codes here sit at ERR_DATA_DEFAULT plus an offset, e.g. ERR_SQL_EXCEPTION is 10050 and
        // ERR_MUST_ATTRIBUTE is 10061.
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorDataException with a message.
     *
     * @param msg the error message
     */
    public DortanorDataException(String msg) {
        // With no code given, the code falls back to ERR_DEFAULT (0), not to the 10000 data base.
        super(msg);
    }

    /**
     * Creates a new DortanorDataException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorDataException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorDataException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorDataException(Exception e) {
        // The message comes from e.getMessage(), so it can be null, and the code is 0.
        super(e);
    }
}
