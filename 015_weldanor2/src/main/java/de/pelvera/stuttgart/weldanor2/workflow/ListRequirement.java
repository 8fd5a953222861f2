package de.pelvera.stuttgart.weldanor2.workflow;

import java.util.List;

/**
 * Container that contains a single list thats required to be filled and not empty or null. Can be used where a list is required for processing like a global LOD2 district.
 * If the given list is empty the requirements will fail until the list has an item.
 *
 */
public class ListRequirement extends Requirement {

    /**
     * Only the reference is held, so items added to the list later still count.
     */
    private List<?> list;

    public ListRequirement(String name, List<?> list) {
        super(name);
        this.list = list;
    }

    @Override
    public boolean isMet() {
        // A null list fails the same as an empty one.
        return list != null && !list.isEmpty();
    }

}
