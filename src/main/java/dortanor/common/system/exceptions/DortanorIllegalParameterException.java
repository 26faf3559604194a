package dortanor.common.system.exceptions;

/**
 * ApplicationLog specific exception class.
 */
public class DortanorIllegalParameterException extends DortanorException {

    /**
     * Creates a new DortanorIllegalParameterException with a specific error message.
     *
     * @param msg the error message
     */
    public DortanorIllegalParameterException(String msg) {
        // Every instance carries code 1 (ERR_ILLEGAL_PARAMETER), which is below ERR_GENERAL (10).
        super(msg, DortanorException.ERR_ILLEGAL_PARAMETER);
    }

    public DortanorIllegalParameterException(Exception e) {
        // The message is taken from e, so e must be non-null.
        super(e, DortanorException.ERR_ILLEGAL_PARAMETER);
    }
}
