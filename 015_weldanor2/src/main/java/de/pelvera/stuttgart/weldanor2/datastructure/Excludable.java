/*
 * An object counts as excluded exactly when it holds a non-null exclusion reason.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

public interface Excludable {

    default boolean isExcluded() {
        return getExclusionReason() != null;
    }
    
    void exclude(ExclusionReason reason);
    
    ExclusionReason getExclusionReason();
}
