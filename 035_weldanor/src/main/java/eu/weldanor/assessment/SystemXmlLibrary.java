/*
 * Holds the XML-side energy-system scenarios. It starts either with one empty scenario, for a
 * library loaded from a file, or with a protected original scenario pre-filled from a predefined
 * library.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlLibrary;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;

public class SystemXmlLibrary extends GeneralXmlLibrary<EnergySystemAndFuels, EnergySystemAndFuels.Library, SystemXmlScenario> {

	public SystemXmlLibrary() {
		scenarii.add(new SystemXmlScenario());
	}

	public SystemXmlLibrary(final EnergySystemAndFuels.Library lib) {
		// Set before the scenario is built, because the scenario reads its energy systems from
		// getLibrary.
		setStandardLibrary(lib);
		SystemXmlScenario originalScenario = new SystemXmlScenario(getLibrary());
		originalScenario.setName("All original scenario");
		originalScenario.setProtection(true);
		scenarii.add(originalScenario);
	}


	@Override
	protected EnergySystemAndFuels importLibraryFromPath() {
		// Imports from the inherited path field.
		return WeldaNorLibraryImport.energySystems(path);
	}
}
