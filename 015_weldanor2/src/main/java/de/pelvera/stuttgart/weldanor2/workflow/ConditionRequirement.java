package de.pelvera.stuttgart.weldanor2.workflow;

/**
 * Container that contains a single boolean condition that is required. Can be used where a condition is checked in the workflow
 * and requires to be true to continue.
 *
 */
public class ConditionRequirement extends Requirement {

    /**
     * Evaluated by the caller once, at construction; later changes to the checked state are not
     * seen.
     */
    private boolean condition;

    public ConditionRequirement(String name, boolean condition) {
        super(name);
        this.condition = condition;
    }

    @Override
    public boolean isMet() {
        return condition;
    }

}
