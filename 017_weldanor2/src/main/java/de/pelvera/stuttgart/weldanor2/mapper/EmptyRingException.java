package de.pelvera.stuttgart.weldanor2.mapper;

/**
 * Exception that is thrown whenever the mapper encounters a ring with no
 * points.
 *
 */
public class EmptyRingException extends Exception {

	/** Required for serializable classes. */
	private static final long serialVersionUID = -8210839915594338107L;

	/**
	 * Creates a {@link EmptyRingException} without a message.
	 */
	public EmptyRingException() {
		// With no message and no cause, getMessage returns null.
		super();
	}

	/**
	 * Creates a {@link EmptyRingException} with a message.
	 * @param message the exception message
	 * @param cause the cause of the exception
	 * @param enableSuppression if suppression is enabled or disabled
	 * @param writableStackTrace whether the stack trace is writable
	 */
	public EmptyRingException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		// When writableStackTrace is false, no stack trace is recorded. When enableSuppression is
		// false, suppressed exceptions are discarded.
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * Creates a {@link EmptyRingException} with a message and cause.
	 * @param message the exception message
	 * @param cause the cause of the exception
	 */
	public EmptyRingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a {@link EmptyRingException} with a message.
	 * @param message the exception message
	 */
	public EmptyRingException(String message) {
		super(message);
	}

	/**
	 * Creates a {@link EmptyRingException} with a cause.
	 * @param cause the cause of the exception
	 */
	public EmptyRingException(Throwable cause) {
		// Following Throwable, the message becomes cause.toString(), or null when the cause is
		// null.
		super(cause);
	}

}
