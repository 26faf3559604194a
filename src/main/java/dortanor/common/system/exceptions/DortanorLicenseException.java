package dortanor.common.system.exceptions;

/**
 * Application specific exception class for handling license errors.
 *
 */
public class DortanorLicenseException extends DortanorException {

    /**
     * Creates a new DortanorLicenseException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorLicenseException(String msg, int errorCode) {
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorLicenseException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorLicenseException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorLicenseException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorLicenseException(Exception e) {
        // The code is 0, and there is no constructor that takes only a message, so a String always
        // needs an explicit code.
        this(e, DortanorException.ERR_DEFAULT);
    }
}
