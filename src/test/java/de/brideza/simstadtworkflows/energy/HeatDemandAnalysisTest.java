/*
 * Runs the heat demand analysis workflow on the example project in several set-ups and checks the
 * files it writes. One is a command-line run with CSV export. Another saves and reopens a custom
 * usage library choice. A third uses heating-and-cooling mode with a monthly weather file and an
 * INSEL Perez irradiance table that a second run must reuse. A fourth runs three SRA irradiance
 * models and checks their cache files. The last looks up a refurbishment scenario. One HTTP server
 * from WeatherProcessorTest.startPvgis runs for the whole class. The static step and rows helpers
 * are also called by the other workflow tests.
 */
package de.brideza.simstadtworkflows.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlScenario;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.desktop.WeldaNorCommandLineInterfaceTest;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.IrradianceProcessorStep;
import eu.weldanor.workflowsteps.MonthlyEnergyBalanceStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.UsagePreprocessorStep;
import eu.weldanor.workflowsteps.WeatherProcessorStep;
import eu.weldanor.workflowsteps.IrradianceProcessorStep.IrradianceModel;
import eu.weldanor.workflowsteps.utility.CustomUsageLibraryChoice;
import de.brideza.hierarchicworkflow.Project;
import de.pelvera.stuttgart.weldanor2.weather.WeatherDataSourceType;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Heat Demand Analysis with Historic and Future Refurbishment" on the example quarter. */
public class HeatDemandAnalysisTest {

	/**
	 * Shared by all tests of the class: started before the first and stopped after the last.
	 */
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
	 * Each call makes a new workflow in the example project inside the calling test's repository,
	 * passing "Stuttgart_tmy3_monthly.txt" on to inExampleProject.
	 */
	CityGmlWorkflow<WeldaNorModel> createWorkflow() throws Exception {
		return ImportCityGmlTest.inExampleProject(repository,
				new HeatDemandAnalysisWithHistoricAndFutureRefurbishmentWorkflowProvider().createWorkflow("heat demand"),
				"Stuttgart_tmy3_monthly.txt");
	}

	/**
	 * Looks only at the workflow's directly selected steps, not nested ones, which is why
	 * usageStep goes through Preprocessing; get() throws NoSuchElementException when no step of
	 * that type is selected.
	 */
	public static <T> T step(CityGmlWorkflow<WeldaNorModel> workflow, Class<T> type) {
		return workflow.selectedSteps().stream().filter(type::isInstance).map(type::cast).findFirst().get();
	}

	/** The rows of a result CSV by GML id, each row as its cells. */
	static Map<String, String[]> rows(Path csv) throws Exception {
		try (Stream<String> lines = Files.lines(csv)) {
			return lines.filter(l -> l.startsWith("DEBW_")).map(l -> l.split(";"))
					.collect(Collectors.toMap(cells -> cells[0], Function.identity()));
		}
	}

	@Test
	void runsFromTheCommandLineAndWritesTheHeatingDemand() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = createWorkflow();
		workflow.createDirectoriesAndSaveWorkflow();

		WeldaNorCommandLineInterfaceTest.run(0, workflow.getLocation().toString(), "--csv-export");

		Path balance = workflow.getLocation().resolve("06_MonthlyEnergyBalance.step");
		Map<String, String[]> rows = rows(balance.resolve("Stuttgart_DIN18599_HEATING.csv"));
		// DEBW_0005 is absent from the rows; the log below gives its missing construction year as
		// the reason.
		assertEquals(List.of("DEBW_0001", "DEBW_0002", "DEBW_0003", "DEBW_0003_part", "DEBW_0004"),
				rows.keySet().stream().sorted().collect(Collectors.toList()));
		String log = Files.readString(balance.resolve("Stuttgart_DIN18599_HEATING.log"));
		assertTrue(log.contains("DEBW_0005: Year of construction or refurbishment is missing."), log);
		// The weather step's folder must hold a file whose name starts with
		// hourly_GHI_DHI_Ta_pvgis.
		try (Stream<Path> files = Files.list(workflow.getLocation().resolve("04_WeatherProcessor.step"))) {
			assertTrue(files.anyMatch(p -> p.getFileName().toString().startsWith("hourly_GHI_DHI_Ta_pvgis")));
		}
	}

	@Test
	void aCustomUsageLibraryIsKeptWhenTheWorkflowIsSaved() throws Exception {
		// The path is resolved against the working directory and made absolute, so the string
		// compared after reopening is the same one stored here.
		String library = Path.of("021_weldanor2/src/main/resources/de/pelvera/stuttgart/weldanor2/preprocessing/usage/library/jaxb/Germany.xml").toAbsolutePath().toString();
		CityGmlWorkflow<WeldaNorModel> workflow = createWorkflow();
		UsagePreprocessorStep usage = usageStep(workflow);
		usage.getLibraries().add(new CustomUsageLibraryChoice(library));
		// The selected library is an index into getLibraries(); 1 is the entry the assertions
		// later read back as the custom choice.
		usage.setSelectedLibrary(1);
		workflow.createDirectoriesAndSaveWorkflow();

		@SuppressWarnings("unchecked")
		UsagePreprocessorStep reopened = usageStep((CityGmlWorkflow<WeldaNorModel>) Project.openRepository(repository).projectNamed("Stuttgart").get().getWorkflows().get(0));
		assertEquals(1, reopened.getSelectedLibrary());
		assertEquals(library, ((CustomUsageLibraryChoice) reopened.getLibraries().get(1)).getPath());
	}

	/**
	 * The usage step sits one level down, among the selected steps of the Preprocessing step.
	 */
	static UsagePreprocessorStep usageStep(CityGmlWorkflow<WeldaNorModel> workflow) {
		return step(workflow, Preprocessing.class).selectedSteps().stream().filter(UsagePreprocessorStep.class::isInstance)
				.map(UsagePreprocessorStep.class::cast).findFirst().get();
	}

	@Test
	void coolingModeWithPerezIrradianceAndMonthlyWeatherFile() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = createWorkflow();
		step(workflow, WeatherProcessorStep.class).setWeatherDataSource(WeatherDataSourceType.TMY3_MONTHLY_FILE);
		step(workflow, WeatherProcessorStep.class).setInputFilename("Stuttgart_tmy3_monthly.txt");
		step(workflow, IrradianceProcessorStep.class).setRadiationModel(IrradianceModel.INSEL_Perez);
		step(workflow, MonthlyEnergyBalanceStep.class).setCalculationMode(CalculationMode.HEATING_AND_COOLING);
		workflow.createDirectoriesAndSaveWorkflow();

		// With monthly weather, each non-ground surface of the first zone must get 12 irradiance
		// values.
		WeldaNorModel model = workflow.initAndRun().get(0);
		for (Surface s : model.getWeldaNorBuildingPartById("DEBW_0001").getZones().get(0).getSurfaces()) {
			if (s.getType() != SurfaceType.GROUND) {
				assertEquals(12, s.getShortWaveIrradiance().size(), s.toString());
			}
		}
		Path table;
		// The Perez table is cached under the repository's .cache/irradiances; its modification
		// time is kept to show that the later COOLING run does not rewrite it.
		try (Stream<Path> files = Files.list(repository.resolve(".cache/irradiances"))) {
			table = files.filter(p -> p.getFileName().toString().contains("Perez")).findFirst().get();
		}
		long tableWritten = Files.getLastModifiedTime(table).toMillis();

		Path balance = workflow.getLocation().resolve("06_MonthlyEnergyBalance.step");
		Path csv = balance.resolve("Stuttgart_DIN18599_HEATING_AND_COOLING.csv");
		List<String> header;
		try (Stream<String> lines = Files.lines(csv)) {
			// Columns are found by their header names from the line starting with GMLId, so a
			// change in column order does not break the lookups.
			header = List.of(lines.filter(l -> l.startsWith("GMLId")).findFirst().get().split(";"));
		}
		String[] office = rows(csv).get("DEBW_0002");
		double julyCooling = Double.parseDouble(office[header.indexOf("July Cooling demand")]);
		double januaryCooling = Double.parseDouble(office[header.indexOf("January Cooling demand")]);
		double januaryHeating = Double.parseDouble(office[header.indexOf("January Heating demand")]);
		assertTrue(julyCooling > januaryCooling && januaryHeating > 0, String.join(";", office));

		// The second run writes its own COOLING CSV while the cached irradiance table keeps its
		// time stamp.
		step(workflow, MonthlyEnergyBalanceStep.class).setCalculationMode(CalculationMode.COOLING);
		workflow.initAndRun();
		assertTrue(Files.exists(balance.resolve("Stuttgart_DIN18599_COOLING.csv")));
		assertEquals(tableWritten, Files.getLastModifiedTime(table).toMillis(), "irradiance table reused");
	}

	@Test
	void aScenarioForAYearRangeGivesThatRangesVariantShares() {
		// Worked case: EFH from 1958 to 1968 has Renovated at 0.3, and 1965 falls in that range,
		// so Original gets the rest, 1 − 0.3 = 0.7, checked with a small tolerance for the
		// subtraction.
		PhysicsXmlScenario scenario = new PhysicsXmlScenario();
		scenario.setVariantIds(List.of("Renovated"));
		scenario.getPercentagesMap().put(new PhysicsXmlKey("EFH", 1958, 1968), new Double[] {0.3});
		Map<String, Double> shares = scenario.result("EFH", 1965);
		assertEquals(0.3, shares.get("Renovated"));
		assertEquals(0.7, shares.get("Original"), 1e-9);
	}

	@Test
	void theSraModelsGiveTheBalanceItsIrradiance() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = createWorkflow();
		workflow.createDirectoriesAndSaveWorkflow();
		// The CSV is deleted before each run, so each check reads the file written by that model's
		// run and not one left over.
		Path csv = workflow.getLocation().resolve("06_MonthlyEnergyBalance.step/Stuttgart_DIN18599_HEATING.csv");
		for (IrradianceModel sra : List.of(IrradianceModel.SRA_Perez, IrradianceModel.SRA_Perez_with_tiling,
				IrradianceModel.SRA_Perez_without_shadows)) {
			step(workflow, IrradianceProcessorStep.class).setRadiationModel(sra);
			Files.deleteIfExists(csv);
			workflow.initAndRun();
			assertTrue(Files.readString(csv).contains("_SRA"), sra + " named as radiation model");
			assertTrue(rows(csv).containsKey("DEBW_0001"), sra.toString());
		}
		// The SRA cache sits beside the workflow folder; one name pattern is checked for model
		// files, one for tile files and one for the dome file.
		try (Stream<Path> files = Files.list(workflow.getLocation().getParent().resolve(".cache/SRA"))) {
			List<String> names = files.map(p -> p.getFileName().toString()).collect(Collectors.toList());
			assertTrue(names.stream().anyMatch(n -> n.startsWith("Stuttgart34900_") && n.endsWith("_SRA_SW_average.out")), names.toString());
			assertTrue(names.stream().anyMatch(n -> n.startsWith("Stuttgart_tile_") && n.endsWith("_SRA_SW_average.out")), names.toString());
			assertTrue(names.stream().anyMatch(n -> n.startsWith("8v_16v_mixed_geodesic_dome_")), names.toString());
		}
	}
}
