package dortanor.framework.shared.util.retry.exception;

/**
 * signals that all the retries of an action failed; the cause is the error of the last try.
 */
public class RetryFailException extends Exception {

    /**
     * Constructs a <code>RetryFailException</code> with the specified detail message and cause.
     * @param   s   the detail message.
     * @param   cause  the error of the last try.
     */
    public RetryFailException(String s, Throwable cause) {
		// getCause then returns the last try's error.
		super(s, cause);
	}

}
