/*
 * Checked exception with an optional message and cause; each constructor hands its arguments
 * unchanged to the matching Exception constructor.
 */
package eu.weldanor.shadow.processor;

public class CacheIncompleteException extends Exception {
	private static final long serialVersionUID = 3254412693480550241L;

	public CacheIncompleteException() {
		super();
	}

	/**
	 * Also controls whether suppressed exceptions are recorded and whether a stack trace is
	 * captured.
	 */
	public CacheIncompleteException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public CacheIncompleteException(String message, Throwable cause) {
		super(message, cause);
	}

	public CacheIncompleteException(String message) {
		super(message);
	}

	public CacheIncompleteException(Throwable cause) {
		super(cause);
	}
}
