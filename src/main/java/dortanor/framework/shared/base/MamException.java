/*
 * Unchecked exception that carries an integer error code next to the usual message and cause.
 * Constructors given no code pass DEFAULT_ERR_CODE, which is -1, along a this(...) chain, and the
 * private setter runs only from constructors, so the code cannot change after construction.
 */
package dortanor.framework.shared.base;

public class MamException extends RuntimeException {

	private int errorCode;

	public static final int DEFAULT_ERR_CODE = -1;

	public MamException() {
		this(DEFAULT_ERR_CODE);
	}

	public MamException(String s) {
		this(s, DEFAULT_ERR_CODE);
	}

	public MamException(String s, Throwable throwable) {
		this(s, throwable, DEFAULT_ERR_CODE);
	}

	public MamException(Throwable throwable) {
		this(throwable, DEFAULT_ERR_CODE);
	}

	public MamException(int errorCode) {
		setErrorCode(errorCode);
	}

	public MamException(String s, int errorCode) {
		super(s);
		setErrorCode(errorCode);
	}

	public MamException(Throwable throwable, int errorCode) {
		super(throwable);
		setErrorCode(errorCode);
	}

	/**
	 * Private; reached only through the message-and-cause constructor.
	 */
	private MamException(String s, Throwable throwable, int errorCode) {
		super(s, throwable);
		setErrorCode(errorCode);
	}

	private void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
