/*
 * Adapts the energy-system-and-fuels library to the generic GUI library base in the same way as
 * the physics version. Its hooks build the wrapped XML library from a path, import the library,
 * read its name and turn stored XML scenarios into GUI scenarios. originalScenario creates a
 * protected scenario bound to this library.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;

public class SystemGuiLibrary extends GeneralGuiLibrary<
	EnergySystemAndFuels,
	EnergySystemAndFuels.Library,
	SystemGuiScenario,
	SystemXmlScenario,
	SystemXmlLibrary> {

	public SystemGuiLibrary(final String path) {
		super(path);
	}

	public SystemGuiLibrary(final SystemXmlLibrary wrap) {
		super(wrap);
	}

	@Override
	public SystemGuiScenario originalScenario() {
		// The true flag marks the scenario as original, and its constructor builds one row per
		// energy system of this library.
		SystemGuiScenario scenario = new SystemGuiScenario("All original scenario", this, true);
		return scenario;
	}

	public boolean getProtection() {
		return isProtection();
	}

	public void setName(final String name) {
	}

	@Override
	protected SystemXmlLibrary initWrapped(final String path) {
		// The no-argument XML library starts with one empty scenario, and the path is set on it
		// afterwards.
		SystemXmlLibrary dataLib = new SystemXmlLibrary();
		dataLib.setPath(path);
		return dataLib;
	}

	@Override
	protected void initScenariiFromWrapped() {
		// Each stored XML scenario becomes a GUI scenario whose rows are built from this library.
		dataLibWrapped.getScenarii().forEach(dataScenario -> scenario.add(new SystemGuiScenario(dataScenario, this)));
	}

	@Override
	protected void initFieldsFromLibData() {
	}

	@Override
	protected String getLibraryName(final EnergySystemAndFuels l) {
		// Throws ClassCastException if the imported object is not an EnergySystemAndFuelLibrary.
		return ((EnergySystemAndFuelLibrary) l.getLibrary()).getName();
	}

	@Override
	protected EnergySystemAndFuels initLibrary(final String path) {
		return WeldaNorLibraryImport.energySystems(path);
	}
}
