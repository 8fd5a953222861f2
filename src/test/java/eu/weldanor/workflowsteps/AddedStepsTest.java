/*
 * Copies the example repository into a temporary folder, starts a local PVGIS server from
 * WeatherProcessorTest and runs the workflow 02_HeatDemandWithAddedSteps.flow once through the
 * command line, which must exit with 0. Each test then reads one output file from a step folder
 * under that flow folder and checks its content, so the tests only read what the single run wrote.
 */
package eu.weldanor.workflowsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import eu.weldanor.desktop.WeldaNorCommandLineInterfaceTest;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.citygml4j.CityGMLContext;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.xml.io.CityGMLInputFactory;
import org.citygml4j.xml.io.reader.CityGMLReader;
import org.w3c.dom.Document;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example's hand-made workflow folder that names the Visualization, PV economics, PV potential, DynamicTemplate, systems, primary energy and CityGML export steps, run once from the command line. */
class AddedStepsTest {

	@TempDir
	static Path repository;

	static Path flow;

	@BeforeAll
	static void runTheExampleWorkflow() throws Exception {
		Path example = Path.of("example/repository");
		// Files.walk yields each folder before its contents, so every folder is created before the
		// files in it are copied. The example root maps onto the temp folder itself, which already
		// exists, so REPLACE_EXISTING is needed for that first copy.
		try (Stream<Path> files = Files.walk(example)) {
			// A plain loop over the stream's iterator, rather than forEach with a lambda, lets the
			// IOException from Files.copy propagate.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, repository.resolve(example.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		flow = repository.resolve("Stuttgart.proj/02_HeatDemandWithAddedSteps.flow");
		// The server is stopped in finally, so it is shut down even when the workflow run fails
		// its exit code assertion.
		HttpServer pvgis = WeatherProcessorTest.startPvgis();
		try {
			WeldaNorCommandLineInterfaceTest.run(0, flow.toString());
		} finally {
			pvgis.stop(0);
		}
	}

	@Test
	void templateStepRendersEachBuildingPart() throws Exception {
		// The output file name joins the project name, the building part id and the template name.
		String house = Files.readString(flow.resolve("02_Preprocessing.step/04_DynamicTemplate.step/Stuttgart-DEBW_0001-template_example"));
		assertTrue(house.contains("Building part: DEBW_0001") && house.contains("Brine-to-water heat pump, 12 kW: COP 4.5"), house);
	}

	@Test
	void inselTemplateStepRunsAJobForEachBuildingPart() throws Exception {
		assertEquals(12, Files.readAllLines(flow.resolve("02_Preprocessing.step/05_InselTemplate.step/Stuttgart-DEBW_0001_climate.txt")).size());
	}

	@Test
	void visualizationDrawsTheIrradianceWithGnuplot() throws Exception {
		Path png = flow.resolve("07_Visualization.step/Stuttgart_pvgis_ESTIMATE_2019_2019_Hay_irradiance_Isometric_View.png");
		// More than 10 000 bytes, so an empty or nearly blank image fails.
		assertTrue(Files.size(png) > 10_000, png.toString());
	}

	@Test
	void pvEconomicsGivesThePvPotentialItsInvestmentAndPayback() throws Exception {
		// Rows are semicolon separated, with the part id as their first field. The row of
		// DEBW_0001 is split, and its 0-based fields 30 and 35 must both be positive.
		String[] roof = Files.readAllLines(flow.resolve("09_PhotovoltaicPotential.step/Stuttgart_pvgis_ESTIMATE_2019_2019_Hay_pv_potential.csv"))
				.stream().filter(l -> l.startsWith("DEBW_0001;")).findFirst().get().split(";");
		assertTrue(Double.parseDouble(roof[30]) > 0 && Double.parseDouble(roof[35]) > 0, String.join(";", roof));
	}

	@Test
	void systemsFromTheStoredScenarioGiveEveryHeatedBuildingItsEmissions() throws Exception {
		List<String> balance = Files.readAllLines(flow.resolve("10_PrimaryEnergyAndCo2Processor.step/Stuttgart_PrimaryEnergyAndCO2.csv"));
		// One header line and five data rows make 6 lines.
		assertEquals(6, balance.size());
		for (String row : balance.subList(1, balance.size())) {
			// Integer.parseInt requires field 17 to be written as a whole number; a decimal value
			// would throw instead of failing the assertion.
			assertTrue(Integer.parseInt(row.split(";")[17]) > 0, row);
			// the electrical appliances' emissions, from the electricity factors
			assertTrue(Integer.parseInt(row.split(";")[18]) > 0, row);
		}
	}

	@Test
	void primaryEnergyRowsStartWithThePartAndItsBuilding() throws Exception {
		List<String> balance = Files.readAllLines(flow.resolve("10_PrimaryEnergyAndCo2Processor.step/Stuttgart_PrimaryEnergyAndCO2.csv"));
		// Each row starts with the part id and then its building id. A separate part
		// (DEBW_0003_part) and the main part (DEBW_0003) both name DEBW_0003 as their building.
		assertTrue(balance.stream().anyMatch(row -> row.startsWith("DEBW_0003_part;DEBW_0003;")), balance.toString());
		assertTrue(balance.stream().anyMatch(row -> row.startsWith("DEBW_0003;DEBW_0003;")), balance.toString());
	}

	@Test
	void cityGmlWriterWritesTheEnergyAdeDemandsOfEachComputedBuilding() throws Exception {
		Path gml = flow.resolve("11_CityGmlWriter.step/Stuttgart_output.gml");
		CityGMLInputFactory input = CityGMLContext.getInstance().createCityGMLBuilder().createCityGMLInputFactory();
		// This lets the reader accept the Energy ADE elements without failing on their missing
		// schema.
		input.setProperty(CityGMLInputFactory.FAIL_ON_MISSING_ADE_SCHEMA, false);
		CityGMLReader reader = input.createCityGMLReader(gml.toFile());
		// The first feature read is the CityModel, and it must hold 8 city object members.
		assertEquals(8, ((CityModel) reader.nextFeature()).getCityObjectMember().size());
		reader.close();
		DocumentBuilderFactory dom = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so that getElementsByTagNameNS matches elements of the
		// energy namespace.
		dom.setNamespaceAware(true);
		Document written = dom.newDocumentBuilder().parse(gml.toFile());
		String energy = "http://www.sig3d.org/citygml/2.0/energy/1.0";
		assertEquals(4, written.getElementsByTagNameNS(energy, "floorArea").getLength());
		assertEquals(8, written.getElementsByTagNameNS(energy, "EnergyDemand").getLength());
		// The first values element must hold 12 numbers separated by spaces.
		assertEquals(12, written.getElementsByTagNameNS(energy, "values").item(0).getTextContent().split(" ").length);
	}
}
