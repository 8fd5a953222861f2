/*
 * Checked exception for step failures, raised by the Python step during environment setup and
 * script runs; executeFor wraps it in FatalError.
 */
package de.pelvera.stuttgart.weldanor2.workflow;

public class WorkflowStepException extends Exception {

    private static final long serialVersionUID = -8064353881002387695L;

    public WorkflowStepException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public WorkflowStepException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowStepException(String message) {
        super(message);
    }

    public WorkflowStepException(Throwable cause) {
        super(cause);
    }

}
