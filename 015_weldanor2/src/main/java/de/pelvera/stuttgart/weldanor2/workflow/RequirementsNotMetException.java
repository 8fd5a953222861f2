/*
 * Checked exception for unmet prerequisites; every constructor only forwards its arguments to
 * Exception and adds no state.
 */
package de.pelvera.stuttgart.weldanor2.workflow;

public class RequirementsNotMetException extends Exception {

    private static final long serialVersionUID = 2669588688181039695L;

    public RequirementsNotMetException() {
        super();
    }

    /**
     * Passing false for writableStackTrace skips filling in the stack trace.
     */
    public RequirementsNotMetException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public RequirementsNotMetException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequirementsNotMetException(String message) {
        super(message);
    }

    public RequirementsNotMetException(Throwable cause) {
        super(cause);
    }

}
