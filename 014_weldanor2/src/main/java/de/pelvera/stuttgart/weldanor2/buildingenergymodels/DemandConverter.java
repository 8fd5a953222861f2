/*
 * Exposes the energy demand of an EndUse as an Integer attribute under a caller-chosen name,
 * reading it through EndUse::getEnergyDemand.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor.exporter.shape.AttributeConverter;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;

public class DemandConverter extends AttributeConverter<EndUse, Integer> {

    public DemandConverter(String name) {
        super(name, EndUse::getEnergyDemand, Integer.class);
    }
}
