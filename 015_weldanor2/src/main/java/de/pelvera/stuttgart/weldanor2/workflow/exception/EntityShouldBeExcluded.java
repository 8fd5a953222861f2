package de.pelvera.stuttgart.weldanor2.workflow.exception;

import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

/** Thrown when an entity cannot be processed and is to be excluded from the further steps. */
public class EntityShouldBeExcluded extends WorkflowStepException {

    private static final long serialVersionUID = 5140562093380164367L;

    public EntityShouldBeExcluded(String message, Throwable cause) {
        super(message, cause);
    }

    public EntityShouldBeExcluded(String message) {
        super(message);
    }
}
