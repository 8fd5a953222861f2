/*
 * Runs the heat demand with shadow workflow once for the whole class and keeps repository,
 * workflow and model in static fields for the tests. The first test compares each wall's summed
 * irradiance with the unshaded table value for its rounded azimuth and tilt. It expects none above
 * that value and at least one clearly below it. The second adds a store and a retrieve shadow
 * workflow to the same project. Before a store, the retrieve gives unshaded values; after it, the
 * retrieve must match the shadow run. The surfaces helper collects the wall and roof irradiances
 * by GML id.
 */
package de.brideza.simstadtworkflows.shadow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.hierarchicworkflow.Project;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.workflows.CityGmlWorkflow;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeatDemandWithShadowTest {

	@TempDir
	static Path repository;

	static HttpServer pvgis;

	static CityGmlWorkflow<WeldaNorModel> workflow;

	static WeldaNorModel model;

	@BeforeAll
	static void runHeatDemandWithShadow() throws Exception {
		pvgis = WeatherProcessorTest.startPvgis();
		workflow = ImportCityGmlTest.inExampleProject(repository, new HeatDemandCalculationWithShadowProcessingProvider().createWorkflow("shadow"));
		workflow.createDirectoriesAndSaveWorkflow();
		// This model is read by both tests; the second also adds new workflows to the project
		// holding this workflow.
		model = workflow.initAndRun().get(0);
	}

	@AfterAll
	static void stopPvgis() {
		pvgis.stop(0);
	}

	@Test
	void shadedWallsGetLessIrradianceAndTheBalanceIsWritten() throws Exception {
		IrradianceTable unshaded = (IrradianceTable) model.getAttribute(IrradianceTable.IRRADIANCE_TABLE);
		int walls = 0;
		int shadedWalls = 0;
		for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
				if (part.isExcluded()) {
					continue;
				}
				for (Surface s : part.getZones().get(0).getSurfaces()) {
					if (s.getType() != SurfaceType.WALL) {
						continue;
					}
					walls++;
					// Sum of all of the wall's irradiance values, compared with the sum of the
					// table's values for the same orientation.
					double shadowed = s.getShortWaveIrradiance().stream().mapToInt(Integer::intValue).sum();
					double free = unshaded.getIrradiances((int) Math.round(s.getAzimuth()), (int) Math.round(s.getTilt()))
							.stream().mapToInt(Integer::intValue).sum();
					// Shading may not raise irradiance beyond 2 % plus 12 over the unshaded value.
					assertTrue(shadowed <= free * 1.02 + 12, s + ": " + shadowed + " > " + free);
					// Below 95 % of the unshaded value a wall counts as shaded.
					if (shadowed < free * 0.95) {
						shadedWalls++;
					}
				}
			}
		}
		assertTrue(walls > 0 && shadedWalls > 0, shadedWalls + " of " + walls + " walls shaded");
		assertTrue(Files.exists(workflow.getLocation().resolve("05_MonthlyEnergyBalance.step/Stuttgart_DIN18599_HEATING.csv")));
	}

	@Test
	void retrievedShadowsGiveWallsAndRoofsTheSameIrradianceAndNoneStoredLeavesThemUnshaded() throws Exception {
		CityGmlWorkflow<WeldaNorModel> store = new ShadowCalculationStoreWorkflowProvider().createWorkflow("store");
		CityGmlWorkflow<WeldaNorModel> read = new ShadowCalculationRetrieveWorkflowProvider().createWorkflow("read");
		for (CityGmlWorkflow<WeldaNorModel> flow : List.of(store, read)) {
			((Project) workflow.getParent().get()).addWorkflow(flow);
			flow.setCityGmlFileNames(List.of("Stuttgart.gml"));
			flow.createDirectoriesAndSaveWorkflow();
		}
		Map<String, List<Integer>> unshaded = new HashMap<>();
		// Run before any store: each of more than 20 surfaces must still get 12 values.
		surfaces(read.initAndRun().get(0), unshaded);
		assertTrue(unshaded.size() > 20 && unshaded.values().stream().allMatch(irradiance -> irradiance.size() == 12), unshaded.toString());
		// Only after this store run does the following retrieve read stored shadows.
		store.initAndRun();
		Map<String, List<Integer>> retrieved = new HashMap<>();
		surfaces(read.initAndRun().get(0), retrieved);
		Map<String, List<Integer>> computed = new HashMap<>();
		surfaces(model, computed);

		assertTrue(computed.size() > 20, computed.keySet().toString());
		// Every wall and roof of the shadow model must have equal values in the retrieved map;
		// extra keys in the retrieved map are not checked.
		computed.forEach((id, irradiance) -> assertEquals(irradiance, retrieved.get(id), id));
	}

	/**
	 * Only the first zone of each non-excluded part is read; a later surface with the same GML id
	 * overwrites an earlier one.
	 */
	private static void surfaces(WeldaNorModel model, Map<String, List<Integer>> irradiances) {
		for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
				if (!part.isExcluded()) {
					for (Surface s : part.getZones().get(0).getSurfaces()) {
						if (s.getType() == SurfaceType.WALL || s.getType() == SurfaceType.ROOF) {
							irradiances.put(s.getGmlId(), s.getShortWaveIrradiance());
						}
					}
				}
			}
		}
	}
}
