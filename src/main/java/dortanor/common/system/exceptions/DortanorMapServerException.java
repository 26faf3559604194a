package dortanor.common.system.exceptions;

/**
 * Exception class for Map Server errors.
 *
 */
public class DortanorMapServerException extends DortanorException {

    /**
     * Creates a new DortanorMapServerException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorMapServerException(String msg, int errorCode) {
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorMapServerException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorMapServerException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorMapServerException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorMapServerException(Exception e) {
        // The code is 0 (ERR_DEFAULT), and as in the license exception, a message always needs an
        // explicit code.
        this(e, DortanorException.ERR_DEFAULT);
    }
}
