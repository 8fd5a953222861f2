package de.pelvera.stuttgart.weldanor2.geoprocessing.greendb;

/**
 * Indicates that the parsing of the green database file has failed, because an error occurred while XML parsing.
 */
public class GreenDatabaseParseException
    extends Exception
{
    /**
     * Fixed value keeps serialized forms compatible while the class's fields stay unchanged.
     */
    private static final long serialVersionUID = -6682677859322609529L;

    /**
     * Creates a new instance without detail message.
     */
    public GreenDatabaseParseException()
    {
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message
     *            the detail message. The detail message is saved for later retrieval by the {@link #getMessage()}
     *            method.
     * @param cause
     *            the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     * @param enableSuppression
     *            whether or not suppression is enabled or disabled
     * @param writableStackTrace
     *            whether or not the stack trace should be writable
     */
    public GreenDatabaseParseException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message
     *            the detail message. The detail message is saved for later retrieval by the {@link #getMessage()}
     *            method.
     * @param cause
     *            the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public GreenDatabaseParseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message
     *            the detail message. The detail message is saved for later retrieval by the {@link #getMessage()}
     *            method.
     */
    public GreenDatabaseParseException(String message)
    {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param cause
     *            the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public GreenDatabaseParseException(Throwable cause)
    {
        // Used by GreenDatabase.loadGreenDatabase to wrap JAXB and XML stream errors. The message
        // becomes the cause's toString().
        super(cause);
    }
}
