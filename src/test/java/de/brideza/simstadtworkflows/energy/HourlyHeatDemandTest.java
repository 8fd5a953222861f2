/*
 * Runs the hourly heat demand workflow and the heat storage workflow on the example project. The
 * first test runs from the command line and sums one column of the hourly CSV by month with
 * monthlySums. It compares January with the monthly balance read through
 * HeatDemandAnalysisTest.rows and expects nothing in July. The second test writes one hourly file
 * per building and sets restricted time, bridging time and temperature spread on the storage step.
 * It then checks the storage sizes in its CSV against figures derived from those settings. One
 * HTTP server from startPvgis runs for the whole class.
 */
package de.brideza.simstadtworkflows.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.simstadtworkflowsteps.energy.HeatStorageSimulation;
import de.brideza.simstadtworkflowsteps.energy.HourlyHeatDemand;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.desktop.WeldaNorCommandLineInterfaceTest;
import eu.weldanor.workflows.CityGmlWorkflow;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Hourly Heat Demand Analysis" and "Heat Storage Analysis" on the example quarter. */
class HourlyHeatDemandTest {

	static HttpServer pvgis;

	@TempDir
	Path repository;

	@BeforeAll
	static void startPvgis() throws Exception {
		pvgis = WeatherProcessorTest.startPvgis();
	}

	@AfterAll
	static void stopPvgis() {
		pvgis.stop(0);
	}

	/**
	 * Puts the workflow into the example project in this test's repository; unlike the heat demand
	 * tests, no weather file name is passed.
	 */
	CityGmlWorkflow<WeldaNorModel> create(CityGmlWorkflow<WeldaNorModel> workflow) throws Exception {
		return ImportCityGmlTest.inExampleProject(repository, workflow);
	}

	/** Sums of a column of the hourly demand file by month (1-12). */
	static double[] monthlySums(Path hourlyCsv, int column) throws Exception {
		double[] sums = new double[13];
		try (Stream<String> lines = Files.lines(hourlyCsv)) {
			lines.filter(l -> l.startsWith("20")).map(l -> l.split(";"))
					.forEach(cells -> sums[Integer.parseInt(cells[0].substring(5, 7))] += Double.parseDouble(cells[column]));
		}
		return sums;
	}

	@Test
	void distributesTheMonthlyBalanceOverTheHoursOfTheHeatingSeason() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = create(new HourlyHeatDemandAnalysisWorkflowProvider().createWorkflow("hourly"));
		workflow.createDirectoriesAndSaveWorkflow();

		WeldaNorCommandLineInterfaceTest.run(0, workflow.getLocation().toString());

		double[] hourly = monthlySums(workflow.getLocation().resolve("05_HourlyHeatDemand.step/Stuttgart_hourly_demand.csv"), 5);
		Map<String, String[]> balance = HeatDemandAnalysisTest.rows(
				workflow.getLocation().resolve("04_MonthlyEnergyBalance.step/Stuttgart_DIN18599_HEATING.csv"));
		// The first of each row's last twelve cells is taken as January and summed over all
		// buildings.
		double january = balance.values().stream().mapToDouble(cells -> Double.parseDouble(cells[cells.length - 12])).sum();
		// The tolerance is 0.2 % of the January total plus 5.
		assertEquals(january, hourly[1], january * 0.002 + 5);
		assertEquals(0, hourly[7], "no heating outside October to April");
		assertTrue(hourly[12] > hourly[4]);
	}

	@Test
	void sizesTheHeatStorageOfEachBuildingFromItsPeakLoads() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = create(new HourlyHeatDemandWithHeatStorageWorkflowProvider().createWorkflow("storage"));
		HourlyHeatDemand hourlyStep = HeatDemandAnalysisTest.step(workflow, HourlyHeatDemand.class);
		// Writing one file per building is what the per-building file list below checks.
		hourlyStep.setOneFilePerBuilding(true);
		HeatStorageSimulation storage = HeatDemandAnalysisTest.step(workflow, HeatStorageSimulation.class);
		// With restricted time 2 and bridging time 6, the longer one, 6, is the relevant time
		// expected in column 6.
		storage.setRestrictedTime(2);
		storage.setBridgingTime(6);
		storage.setTemperatureSpread(20);
		workflow.createDirectoriesAndSaveWorkflow();
		workflow.initAndRun();

		try (Stream<Path> files = Files.list(hourlyStep.getLocation())) {
			assertEquals(List.of("DEBW_0001", "DEBW_0002", "DEBW_0003", "DEBW_0003_part", "DEBW_0004"),
					files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith("_hourly_demand.prn"))
							.map(n -> n.replace("_hourly_demand.prn", "")).sorted().collect(Collectors.toList()));
		}
		List<String> lines = Files.readAllLines(storage.getLocation().resolve("Stuttgart_heatStorageValues.csv"));
		assertTrue(lines.get(0).contains("Alternative storage size in [l];"), lines.get(0));
		Map<String, List<String>> rows = lines.stream().filter(l -> l.startsWith("DEBW_")).map(l -> List.of(l.split(";")))
				.collect(Collectors.toMap(cells -> cells.get(0), cells -> cells));
		List<String> house = rows.get("DEBW_0001");
		double qtMax = Double.parseDouble(house.get(1));
		double pMaxHeatPump = Double.parseDouble(house.get(2));
		assertTrue(pMaxHeatPump < qtMax);
		assertEquals("6", house.get(6), "relevant time is the longer of restricted and bridging time");
		// Worked value: 1000 × 6 / (1.16 × 20) × 0.98 = 6000 / 23.2 × 0.98 ≈ 253.45, the factor
		// from column 3 to column 8.
		double litresPerKilowatt = 1000 * 6 / (1.16 * 20) * 0.98;
		assertEquals(Double.parseDouble(house.get(3)) * litresPerKilowatt, Double.parseDouble(house.get(8)), 0.05 * litresPerKilowatt + 0.1);
		// Column 11 must be about 30 times the maximum in column 1, within ±3.
		assertEquals(30 * qtMax, Double.parseDouble(house.get(11)), 0.1 * 30);
		// Column 14 must equal column 11 plus column 12 times column 13, within 0.2.
		double alternativeLitres = Double.parseDouble(house.get(11)) + Double.parseDouble(house.get(12)) * Double.parseDouble(house.get(13));
		assertEquals(alternativeLitres, Double.parseDouble(house.get(14)), 0.2);
	}
}
