/*
 * Maps a priority option to a numeric key for one building part. The key is null for options that
 * compute none. OLDER_FIRST yields the refurbishment year, or the construction year when that is
 * missing. LESS_EFFICIENT_FIRST yields the negated average of the zones' mean U values.
 */
package de.pelvera.stuttgart.weldanor.refurbishment.strategy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;

public enum PriorityIndex {
    RANDOM("Random"),
    OLDER_FIRST("Older first"),
    LESS_EFFICIENT_FIRST("Less efficient first"),
    CUSTOM("Custom");

    private final String name;

    PriorityIndex(String name) {
        this.name = name;
    }

    public Double from(WeldaNorBuildingPart part) {
        switch (this) {
            case LESS_EFFICIENT_FIRST -> {
                // With negation, zone means averaging 1.2 and 0.4 give keys -1.2 and -0.4, so an
                // ascending order puts the higher value first.
                return -getMeanUValueOfBuildingPart(part);
            }
            case OLDER_FIRST -> {
                return getYoc(part);
            }
            case RANDOM, CUSTOM -> {
                return null; // todo: custom will need a list of values, to define the order.
            }
            default -> {
                return null;
            }
        }
    }

    private double getYoc(WeldaNorBuildingPart part) {
        Integer yoc = (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
        if(yoc == null) {
            // If both attributes are null, unboxing here throws a NullPointerException.
            return (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
        }
        return yoc;
    }

    private double getMeanUValueOfBuildingPart(final WeldaNorBuildingPart part) {
        double value = 0;

        for (Zone zone : part.getZones()) {
            value += zone.getMeanUValue();
        }

        // With no zones this is 0.0 / 0, giving NaN.
        return value / part.getZones().size();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
