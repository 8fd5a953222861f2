package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

/**
 * Exception thrown when something went wrong while reading in the WeldaNor
 * Building Usage Library.
 */
public class LibraryParseException extends RuntimeException {
	/**
	 * Unchecked, so library reading code can throw it without declaring it. The serial version
	 * keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 7855730499699564437L;

	public LibraryParseException() {
	}

	public LibraryParseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LibraryParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public LibraryParseException(String message) {
		super(message);
	}

	public LibraryParseException(Throwable cause) {
		super(cause);
	}
}
