package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlScenario;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains the percentages assigned to each energy system of a library, per end use
 */
public class SystemXmlScenario extends GeneralXmlScenario {
    //we store the percentage of units by pairs of equipment, endUse
    private HashMap<SystemXmlKey, Double> percentagesMap;

    public SystemXmlScenario() {
        percentagesMap = new HashMap<>();
    }

    public SystemXmlScenario(final EnergySystemAndFuels library) {
        this();
        ((EnergySystemAndFuelLibrary) library.getLibrary()).getEnergySystem().forEach(sys -> {
            for (final EndUseType endUseType : EndUseType.values()) {
                // Null marks end uses the system does not provide; 0.0 marks provided ones that
                // start empty. The GUI only binds non-null entries.
                Double d = sys.getProvidedEndUses().contains(endUseType) ? 0.0 : null;
                percentagesMap.put(new SystemXmlKey(sys.getId(), endUseType), d);
            }
        });
    }

    /**
     * Collects the percentages of the given end use per energy system id
     *
     * @return a map from energy system id to percentage, 0 where no percentage is set
     */
    public Map<Integer, Double> result(final EndUseType endUseType) throws InvalidParameterException {
        // Returns an empty map when no entry has this end use.
        final Map<Integer, Double> result = new HashMap<>();
        percentagesMap.entrySet().stream()
                .filter(e -> e.getKey().getEndUseType() == endUseType)
                .forEach(e -> {
                    // Null entries, the end uses a system does not provide, are reported as 0.
                    Double d = result.put(e.getKey().getId(), e.getValue() == null ? 0.0 : e.getValue().doubleValue());
                });
        return result;
    }

    /**
     * @return the percentagesMap
     */
    public HashMap<SystemXmlKey, Double> getPercentagesMap() {
        // setPercentagesMap accepts null; the map is recreated here so callers never get null.
        if (percentagesMap == null) {
            percentagesMap = new HashMap<>();
        }
        return percentagesMap;
    }

    /**
     * @param percentagesMap the percentagesMap to set
     */
    public void setPercentagesMap(final HashMap<SystemXmlKey, Double> percentagesMap) {
        // The given map is stored as is, so later changes by the caller show up here.
        this.percentagesMap = percentagesMap;
    }
}
