/*
 * Adapts the building-physics library to the generic GUI library base by supplying the hooks that
 * the base calls. These hooks build the wrapped XML library from a path, import the physics
 * library, read its name and turn each stored XML scenario into a GUI scenario bound to this
 * object. originalScenario creates a protected scenario tied to this library. getIds exposes the
 * variant identifiers as plain strings.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlLib;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlScenario;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;
import de.pelvera.stuttgart.weldanor2.utility.Utils;

import java.util.List;

public class PhysicsGuiLibrary extends GeneralGuiLibrary<
	BuildingPhysics,
	BuildingPhysics.Library,
	PhysicsGuiScenario,
	PhysicsXmlScenario,
	PhysicsXmlLib> {

	public PhysicsGuiLibrary(final String path) {
		super(path);
	}

	public PhysicsGuiLibrary(final PhysicsXmlLib wrap) {
		super(wrap);
	}

	@Override
	public PhysicsGuiScenario originalScenario() {
		// The true flag marks the scenario as original. The scenario constructor reads the variant
		// count and the category tree from this library, so the library must already be loaded.
		PhysicsGuiScenario scenario = new PhysicsGuiScenario("All original scenario", this, true);
		return scenario;
	}

	public List<String> getIds() {
		// Reads the ids from the wrapped XML library's library and maps each variant id object to
		// its string through Utils.listString.
		return Utils.listString(dataLibWrapped.getLibrary().getVariantIds(), BuildingPhysicsVariantId::getId);
	}

	public boolean getProtection() {
		return isProtection();
	}

	public void setName(final String name) {
	}

	@Override
	protected PhysicsXmlLib initWrapped(final String path) {
		PhysicsXmlLib dataLib = new PhysicsXmlLib();
		dataLib.setPath(path);
		return dataLib;
	}

	@Override
	protected void initScenariiFromWrapped() {
		// Each stored XML scenario is wrapped in a GUI scenario that shares this library and is
		// appended to the inherited scenario list.
		dataLibWrapped.getScenarii().forEach(dataScenario -> scenario.add(new PhysicsGuiScenario(dataScenario, this)));
	}

	@Override
	protected void initFieldsFromLibData() {
	}

	@Override
	protected String getLibraryName(final BuildingPhysics l) {
		// The cast assumes the imported object is a BuildingPhysicsLibrary; any other type throws
		// ClassCastException.
		return ((BuildingPhysicsLibrary) l.getLibrary()).getName();
	}

	@Override
	protected BuildingPhysics initLibrary(final String path) {
		return WeldaNorLibraryImport.buildingPhysics(path);
	}
}
