package de.pelvera.stuttgart.weldanor2.parsers;

/**
 * The file is not valid gml or does not conform to a citygml schema.
 *
 */
public class InvalidGmlFileException extends Exception {

	private static final long serialVersionUID = 5490585939707730933L;

	public InvalidGmlFileException () {
	}

	public InvalidGmlFileException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * The parser uses this with the SAX error message and the original read exception as cause.
	 */
	public InvalidGmlFileException (String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidGmlFileException (String message) {
		super(message);
	}

	public InvalidGmlFileException (Throwable cause) {
		super(cause);
	}
}
