/*
 * Unchecked exception whose constructors each pass their arguments unchanged to the matching
 * RuntimeException constructor.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

public class LibraryWriteException extends RuntimeException {
	private static final long serialVersionUID = -4894904194547714179L;

	public LibraryWriteException() {
	}

	/**
	 * The two flags control whether suppressed exceptions are recorded and whether a stack trace
	 * is captured.
	 */
	public LibraryWriteException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LibraryWriteException(String message, Throwable cause) {
		super(message, cause);
	}

	public LibraryWriteException(String message) {
		super(message);
	}

	public LibraryWriteException(Throwable cause) {
		super(cause);
	}
}
