/*
 * Builds the quarter archetype workflow named qa inside the example project, saves it, runs it and
 * keeps the first model it returns. Most tests read that one shared model, which the @BeforeAll
 * method sets. The test that changes building functions builds its own model in a fresh folder and
 * runs UsagePreprocessor on single zones with the German standard usage library.
 */
package eu.weldanor.workflowsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.sektorsim.quarterarchetypes.QuarterarchetypeAssignmentProvider;
import de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing.QuarterarchetypeAssignmentAI;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.UsagePreprocessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignmentAccessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The quarter archetype workflow: import, year injection, preprocessing and archetypes on the example quarter. */
class PreprocessingTest {

	/**
	 * This model is set once before all tests. Tests that only read from it may share it, but a
	 * test that changes attributes would affect the others.
	 */
	static WeldaNorModel model;

	@BeforeAll
	static void runQuarterArchetypeWorkflow(@TempDir Path repository) throws Exception {
		model = quarterArchetypes(repository);
	}

	static WeldaNorModel quarterArchetypes(Path repository) throws Exception {
		// The workflow is placed in the example project and saved before it runs. initAndRun
		// returns a list, and the first element is the model.
		CityGmlWorkflow<WeldaNorModel> workflow = ImportCityGmlTest.inExampleProject(repository, new QuarterarchetypeAssignmentProvider().createWorkflow("qa"));
		workflow.createDirectoriesAndSaveWorkflow();
		return workflow.initAndRun().get(0);
	}

	static WeldaNorBuildingPart part(String gmlId) {
		return model.getWeldaNorBuildingPartById(gmlId);
	}

	@Test
	void preprocessesAndClassifiesEveryBuilding() {
		// The list includes the separate part DEBW_0003_part next to the five buildings; each must
		// stay included and carry an archetype.
		for (String id : List.of("DEBW_0001", "DEBW_0002", "DEBW_0003", "DEBW_0003_part", "DEBW_0004", "DEBW_0005")) {
			assertFalse(part(id).isExcluded(), id);
			assertTrue(part(id).getAttribute(QuarterarchetypeAssignmentAI.ARCHETYPE) != null, id);
		}
		// the injector gives a year to the building that has none
		assertTrue(part("DEBW_0005").getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION) != null);
	}

	@Test
	void estimatesVolumeTypeAndHouseholds() {
		// The roof adds 10 · 8 · 3.5 / 2 = 140 m³ to the 80 · 6 = 480 m³ below the eaves, which
		// gives 620.
		Zone house = part("DEBW_0001").getZones().get(0);
		// 10 m x 8 m, eaves at 6 m, ridge at 9.5 m: 80 * 6 + 10 * 8 * 3.5 / 2
		assertEquals(620, house.getGrossVolume(), 1e-6);
		assertEquals(80, house.getFootprintArea(), 1e-6);
		assertEquals("EFH", part("DEBW_0001").getAttribute(BuildingPartAttribute.BUILDING_TYPE));
		// the 15 m block counts as a multi-family house, the two joined parts as terraced houses
		assertEquals("MFH", part("DEBW_0002").getAttribute(BuildingPartAttribute.BUILDING_TYPE));
		assertEquals("RH", part("DEBW_0003").getAttribute(BuildingPartAttribute.BUILDING_TYPE));
		assertTrue(house.getNumberOfHouseholds() >= 1);
		// The two checks give a lower bound only: at least one household, and no fewer occupants
		// than households.
		assertTrue(house.getNumberOfOccupants() >= house.getNumberOfHouseholds());
		// The multi-family block gets zero households.
		assertEquals(0, part("DEBW_0002").getZones().get(0).getNumberOfHouseholds());
	}

	@Test
	void unknownFunctionExcludesTheZoneUnlessResidentialIsAssumed(@TempDir Path repository) throws Exception {
		// a model of its own, since the functions are changed
		WeldaNorModel own = quarterArchetypes(repository);
		BuildingUsageLibrary germany = BuildingUsageLibrary.loadStandardLibrary(StandardUsageLibrary.GERMANY);
		Zone unknown = own.getWeldaNorBuildingPartById("DEBW_0004").getZones().get(0);
		// Function code 9999 is not in the German library. With the flag set to true, the zone is
		// still excluded, and the reason names the code.
		own.getWeldaNorBuildingPartById("DEBW_0004").setAttribute(BuildingPartAttribute.BUILDING_FUNCTION, "9999");
		new UsagePreprocessor(new UsageAssignmentAccessor(germany), true, own).executeFor(unknown);
		assertTrue(unknown.getExclusionReason().getMessage().contains("Unknown function code: 9999"));

		Zone missing = own.getWeldaNorBuildingPartById("DEBW_0001").getZones().get(0);
		// A missing function, with the same true flag, leaves the zone included.
		own.getWeldaNorBuildingPartById("DEBW_0001").setAttribute(BuildingPartAttribute.BUILDING_FUNCTION, null);
		new UsagePreprocessor(new UsageAssignmentAccessor(germany), true, own).executeFor(missing);
		assertFalse(missing.isExcluded());
	}
}
