/*
 * Stores the percentage that one scenario assigns to each pair of energy system and end use, and
 * turns those values into per-end-use maps keyed by system id.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlScenario;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class SystemXmlScenario extends
	GeneralXmlScenario {


	/**
	 * Keys pair a system id with an end use; a null value marks an end use that the system does
	 * not provide.
	 */
	private HashMap<SystemXmlKey, Double> percentagesMap = new HashMap<>();

	public SystemXmlScenario() {
	}

	public SystemXmlScenario(EnergySystemAndFuels library) {
		this();
		library.getLibrary().getEnergySystem().forEach(sys -> {
			for (EndUseType endUseType : EndUseType.values()) {
				// For example, a system that provides only space heating gets 0.0 for that key and
				// null for every other end use.
				Double d = sys.getProvidedEndUses().contains(endUseType) ? 0d : null;
				percentagesMap.put(new SystemXmlKey(sys.getId(), endUseType), d);
			}});
	}

	public Map<Integer, Double> result(EndUseType endUseType) throws InvalidParameterException {
		Map<Integer, Double> result = new HashMap<>();
		// Filters the map to one end use and treats null values as 0, so every key with that end
		// use yields an entry.
		percentagesMap.entrySet().stream().filter(e -> e.getKey().getEndUseType() == endUseType).forEach(e -> {
			result.put(e.getKey().getId(), e.getValue() == null ? 0d : e.getValue());
		});
		return result;
	}
	public HashMap<SystemXmlKey, Double> getPercentagesMap() {
		// Recreates the map if the setter left it null, so callers always get a map back.
		if (percentagesMap == null) {
			percentagesMap = new HashMap<>();
		}
		return percentagesMap;
	}

	public void setPercentagesMap(final HashMap<SystemXmlKey, Double> percentagesMap) {
		this.percentagesMap = percentagesMap;
	}


}
