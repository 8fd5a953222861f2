package de.pelvera.stuttgart.weldanor2.datastructure;

/** Why an entity was excluded from the further steps of a workflow. */
public class ExclusionReason {

    private final String message;

    public ExclusionReason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
