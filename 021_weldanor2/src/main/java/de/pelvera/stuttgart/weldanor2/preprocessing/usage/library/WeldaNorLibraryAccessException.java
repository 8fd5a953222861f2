/*
 * Unchecked exception thrown by UsageAssignmentAccessor.resolveBuildingFunction when a function
 * code has no assignment; each constructor forwards its arguments unchanged to RuntimeException,
 * so callers need not catch it.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

public class WeldaNorLibraryAccessException extends RuntimeException {
	private static final long serialVersionUID = 5753486433752740228L;

	public WeldaNorLibraryAccessException() {
	}

	public WeldaNorLibraryAccessException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public WeldaNorLibraryAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public WeldaNorLibraryAccessException(String message) {
		super(message);
	}

	public WeldaNorLibraryAccessException(Throwable cause) {
		super(cause);
	}
}
