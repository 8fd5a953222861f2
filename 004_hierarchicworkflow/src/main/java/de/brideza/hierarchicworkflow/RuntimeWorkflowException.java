package de.brideza.hierarchicworkflow;

/**
 * This exception is thrown whenever Workflow processing has encountered an
 * exception that we cannot handle. It signals that the workflow needs to abort
 * itself.
 * 
 */
public class RuntimeWorkflowException extends RuntimeException {

	/**
	 * Unchecked, so it can leave stream lambdas. Workflow.stream wraps checked exceptions in it.
	 */
	private static final long serialVersionUID = 1800867519856733838L;

	public RuntimeWorkflowException() {
		super();
	}

	public RuntimeWorkflowException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public RuntimeWorkflowException(String message, Throwable cause) {
		super(message, cause);
	}

	public RuntimeWorkflowException(String message) {
		super(message);
	}

	public RuntimeWorkflowException(Throwable cause) {
		super(cause);
	}

	

}
