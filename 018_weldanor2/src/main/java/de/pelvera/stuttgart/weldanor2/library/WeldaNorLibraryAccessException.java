/*
 * Unchecked exception for failed access to a library. It carries only the standard message and
 * cause constructors of RuntimeException.
 */
package de.pelvera.stuttgart.weldanor2.library;

/**
 * Zugriff auf eine WeldaNorLibrary hat nicht funktioniert
 */
public class WeldaNorLibraryAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeldaNorLibraryAccessException() {
	}

	/**
	 * Passes the suppression and stack-trace flags straight to RuntimeException.
	 */
	public WeldaNorLibraryAccessException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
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
