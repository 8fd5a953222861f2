package de.pelvera.stuttgart.weldanor2.workflow.exception;

/** An error that ends the whole workflow run. */
public class FatalError extends RuntimeException {

    private static final long serialVersionUID = -2716478650126401447L;

    public FatalError(Throwable cause) {
        super(cause);
    }
}
