/*
 * Chooses how building parts are weighted. AREA gives the sum of the zones' heated areas, and
 * NO_WEIGHT gives null.
 */
package de.pelvera.stuttgart.weldanor.refurbishment.strategy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;

public enum WeightFactor {
    NO_WEIGHT("Building number"),
    AREA("Building heated area");

    private final String name;

    WeightFactor(String name) {
        this.name = name;
    }

    /**
     * A part whose zones have heated areas 50 and 30 gets 80 under AREA.
     */
    public Double from(WeldaNorBuildingPart part) {
        switch (this) {
            case AREA:
                return getHeatedAreaOfBuildingPart(part);
            case NO_WEIGHT:
                return null;
            default:
                return null;
        }
    }

    /**
     * A part with no zones gets 0.
     */
    private double getHeatedAreaOfBuildingPart(WeldaNorBuildingPart part) {
        double value = 0;

        for (Zone zone : part.getZones()) {
            value += zone.getHeatedArea();
        }

        return value;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
