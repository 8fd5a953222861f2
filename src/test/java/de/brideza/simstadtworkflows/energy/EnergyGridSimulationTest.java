/*
 * Runs the energy grid simulation workflow end to end on the example project and checks what it
 * writes. That covers the PV potential and hourly production files, the load profile files, the
 * yield of each PV system, the yearly sum of a non-residential load profile, and the residual-load
 * CSV against the grid JSON. The run happens while the HTTP server from
 * WeatherProcessorTest.startPvgis is up, and a finally block stops it even if the run fails. Step
 * output folders are found through HeatDemandAnalysisTest.step. A second test builds the PV step's
 * special parameters GUI on the JavaFX thread and waits up to 30 s for it.
 */
package de.brideza.simstadtworkflows.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.simstadtworkflowsteps.energy.EnergyGridSimulationStep;
import de.brideza.simstadtworkflowsteps.energy.LoadProfileGeneratorStep;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicPotentialProcessor;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicSystem;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.RadiationUtils;
import de.pelvera.stuttgart.weldanor2.energy.loadprofile.LoadProfileGenerator;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.PhotovoltaicPotential;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Energy Grid Simulation" on the example quarter: PV potential, load profiles, grid data and residual load. */
class EnergyGridSimulationTest {

	@TempDir
	Path repository;

	@Test
	void runsEveryStepAndTheResidualLoadScript() throws Exception {
		// inExampleProject puts the new workflow into the example project inside this test's
		// temporary repository.
		CityGmlWorkflow<WeldaNorModel> workflow = ImportCityGmlTest.inExampleProject(repository, new EnergyGridSimulationWorkflowProvider().createWorkflow("grid"));
		workflow.createDirectoriesAndSaveWorkflow();
		HttpServer pvgis = WeatherProcessorTest.startPvgis();
		WeldaNorModel model;
		try {
			// initAndRun returns a list of models; only the first is checked below.
			model = workflow.initAndRun().get(0);
		} finally {
			pvgis.stop(0);
		}

		Path pv = HeatDemandAnalysisTest.step(workflow, PhotovoltaicPotential.class).getLocation();
		assertTrue(Files.exists(pv.resolve("Stuttgart_pvgis_ESTIMATE_2019_2019_Hay_pv_potential.csv")));
		assertTrue(Files.exists(pv.resolve("Stuttgart_pvgis_ESTIMATE_2019_2019_Hay_pv_hourly_production.csv")));
		Path loadProfiles = HeatDemandAnalysisTest.step(workflow, LoadProfileGeneratorStep.class).getLocation();
		for (String file : List.of("Stuttgart_load_profile_Hourly.csv", "Stuttgart_load_duration_curve.csv", "Stuttgart.log")) {
			assertTrue(Files.exists(loadProfiles.resolve(file)), file);
		}

		// PV yield: nominal power times the yearly mean irradiance on the surface, the hours of a year and the performance ratio
		Zone house = model.getWeldaNorBuildingPartById("DEBW_0001").getZones().get(0);
		// Counts surfaces that carry a PV system and have a tilt above 5, so near-flat surfaces
		// are left out of the count.
		int systems = 0;
		for (Surface s : house.getSurfaces()) {
			PhotovoltaicSystem system = s.getAttribute(PhotovoltaicPotentialProcessor.PV_SYSTEM);
			if (system != null && s.getTilt() > 5) {
				systems++;
				// 8.76 is the 8760 hours of a year divided by 1000 and 0.9 is the performance
				// ratio; for example, nominal power 5 and mean irradiance 120 give 5 × 120 × 8.76
				// × 0.9 = 4730.4, and a tolerance of 0.1 % of that.
				double yield = system.getNominalPower() * RadiationUtils.getYearlyAverageFromMonthlyValues(s.getShortWaveIrradiance())
						* 8.76 * 0.9;
				assertEquals(yield, system.getPotentialYield(), yield * 0.001);
			}
		}
		assertEquals(1, systems, "only the sunny half of the pitched roof is insolated enough");

		// a non-residential load profile adds up to the usage's yearly consumption per m² of its floor area
		Zone office = model.getWeldaNorBuildingPartById("DEBW_0002").getZones().get(0);
		float[] quarterHours = office.getAttribute(LoadProfileGenerator.LOAD_PROFILE);
		double yearly = 0;
		for (float kWh : quarterHours) {
			yearly += kWh;
		}
		UsageZone usage = office.getAttribute(UsageZone.USAGE_ZONES).get(0);
		// Floor area is taken as footprint times storeys above ground; the summed profile may
		// differ from the product by 1 %.
		double expected = usage.getElecAppliancesConsumptionPerSqmAndYear() * office.getFootprintArea() * office.getStoreysAboveGround();
		assertEquals(expected, yearly, expected * 0.01);

		// the grid data holds each building's hourly demand and PV production; the script subtracts them
		Path grid = HeatDemandAnalysisTest.step(workflow, EnergyGridSimulationStep.class).getLocation();
		JsonNode data = new ObjectMapper().readTree(grid.resolve("Stuttgart_grid_data.json").toFile());
		// 8760 values means one per hour of a non-leap year.
		assertEquals(8760, data.get("ambient_temperature").size());
		JsonNode first = data.get("buildings").get(0);
		List<String> residual = Files.readAllLines(grid.resolve("Stuttgart_residual_load.csv"));
		// 8761 lines are a header plus 8760 hourly rows; the header's second cell names the first
		// building, so column 1 of every row is that building.
		assertEquals(8761, residual.size());
		assertEquals(first.get("building_id").asText(), residual.get(0).split(";")[1]);
		// Index 4380 is half of 8760; the residual row is noon + 1 because of the header line. For
		// example, demand 1.2 and PV 3.5 give a residual of −2.3.
		int noon = 4380;
		double expectedResidual = first.get("building_electricity_demand").get(noon).asDouble() - first.get("pv_production").get(noon).asDouble();
		assertEquals(expectedResidual, Double.parseDouble(residual.get(noon + 1).split(";")[1]), 0.011);
		assertTrue(expectedResidual < 0, "PV surplus at noon in July");
	}

	@Test
	void thePhotovoltaicParametersPanelOpens() throws Exception {
		try {
			// startup throws IllegalStateException when the toolkit is already running. With
			// implicit exit off, closing windows does not stop the toolkit that later tests need.
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyRunning) {
			// started by another test
		}
		// The future brings the result, or the exception, from the FX thread back to the test
		// thread. get throws after 30 s instead of hanging.
		CompletableFuture<Boolean> panel = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				panel.complete(new PhotovoltaicPotential().createSpecialParametersGui().isPresent());
			} catch (Throwable t) {
				panel.completeExceptionally(t);
			}
		});
		assertTrue(panel.get(30, TimeUnit.SECONDS));
	}
}
