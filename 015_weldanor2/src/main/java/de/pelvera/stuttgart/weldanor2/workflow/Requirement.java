package de.pelvera.stuttgart.weldanor2.workflow;

/**
 * A named requirement that an entity must meet before a workflow step processes it.
 */
public abstract class Requirement {

    private final String name;

    protected Requirement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean isMet();
}
