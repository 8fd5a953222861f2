package de.pelvera.stuttgart.weldanor2.workflow;

/**
 * Container that contains a single object thats required to be filled and not null. Can be used where an object is required for processing.
 *
 */
public class ObjectRequirement extends Requirement {

    private Object o;

    public ObjectRequirement(String name, Object o) {
        super(name);
        this.o = o;
    }

    @Override
    public boolean isMet() {
        // Only null fails; an empty string or an empty collection counts as met.
        return o != null;
    }

}
