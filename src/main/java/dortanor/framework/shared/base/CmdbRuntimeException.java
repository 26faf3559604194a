/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException,
 * adding no state of its own.
 */
package dortanor.framework.shared.base;

public class CmdbRuntimeException extends RuntimeException {
	public CmdbRuntimeException() {
	}

	public CmdbRuntimeException(String s) {
		super(s);
	}

	public CmdbRuntimeException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public CmdbRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
