/*
 * Physics version of the library holder. The plain constructor starts with one empty scenario. The
 * enum constructor loads the built-in library at once and adds a protected scenario whose variant
 * shares are all zero.
 */
package de.pelvera.stuttgart.weldanor2.assessment;

import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;

public class PhysicsXmlLib extends GeneralXmlLibrary<BuildingPhysics, BuildingPhysics.Library, PhysicsXmlScenario> {
	public PhysicsXmlLib() {
		super();
		this.scenarii.add(new PhysicsXmlScenario());
	}

	public PhysicsXmlLib(final BuildingPhysics.Library lib) {
		super();
		// Must come before getLibrary, which would otherwise import from the path, still null
		// here.
		this.setStandardLibrary(lib);
		final PhysicsXmlScenario originalScenario = new PhysicsXmlScenario(this.getLibrary());
		originalScenario.setName("All original scenario");
		originalScenario.setProtection(true);
		this.scenarii.add(originalScenario);
	}

	@Override
	protected BuildingPhysics importLibraryFromPath() {
		return WeldaNorLibraryImport.buildingPhysics(this.path);
	}

	@Override
	public PhysicsXmlScenario getScenario(){
		final PhysicsXmlScenario scenario = super.getScenario();
		// Clearing the cache makes result recompute from the current percentages after each fetch.
		if(scenario != null) scenario.probabilitiesMap.clear();
		return scenario;
	}

}
