/*
 * Collects named prerequisites for a workflow step and reports the first one that fails. Static
 * factories start the list, either empty or with one object, list or condition check, and each
 * chained and call appends to the same instance and returns it.
 */
package de.pelvera.stuttgart.weldanor2.workflow;

import java.util.ArrayList;
import java.util.List;

public class Requirements {
    private List<Requirement> objectsToCheck = new ArrayList<>();

    /**
     * Alias for create; both start with no checks.
     */
    public static Requirements none() {
        return create();
    }

    public static Requirements create() {
        return new Requirements();
    }

    public static Requirements require(String name, Object o) {
        return new Requirements(name, o);
    }

    /**
     * A List argument picks this overload over the Object one, so an empty list fails as well as a
     * null.
     */
    public static Requirements require(String name, List<?> l) {
        return new Requirements(name, l);
    }

    public static Requirements require(String message, boolean condition) {
        return new Requirements(message, condition);
    }

    private Requirements() {
    }

    private Requirements(String name, Object o) {
        this.objectsToCheck.add(new ObjectRequirement(name, o));
    }

    private Requirements(String name, List<?> l) {
        this.objectsToCheck.add(new ListRequirement(name, l));
    }

    private Requirements(String name, boolean condition) {
        this.objectsToCheck.add(new ConditionRequirement(name, condition));
    }

    public Requirements and(String name, Object o) {
        this.objectsToCheck.add(new ObjectRequirement(name, o));
        return this;
    }

    public Requirements and(String name, List<?> l) {
        this.objectsToCheck.add(new ListRequirement(name, l));
        return this;
    }

    public Requirements and(String name, boolean condition) {
        this.objectsToCheck.add(new ConditionRequirement(name, condition));
        return this;
    }

    /**
     * Returns null when all checks pass, including when no checks were added.
     */
    Requirement areNotMet() {
        for (Requirement r : this.objectsToCheck) {
            if (!r.isMet()) {
                return r;
            }
        }
        return null;
    }

}
