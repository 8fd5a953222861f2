package de.brideza.weldanor.viewer;

/**
 * Enumaration used for time line slider changes
 */
public enum TimeStep {
    /**
     * Listed from the coarsest to the finest step.
     */
    MONTH,
    DAY,
    HOUR
}
