/*
 * Checks the green water workflow on the example project with the hourly TMY3 weather file. A
 * command-line run must write a CSV with tree count, quarter area, a species header and 8760
 * hourly rows. The first hour's reference evapotranspiration ET0 must match FAO-56 worked out here
 * from that hour's weather. Hourly ET0 must stay below 1, a summer day must sum above 2, and
 * switching the weather source to the PVGIS database must make the run fail. A last test checks
 * the area that ConvexHullCalculator finds for a small GML file.
 */
package de.brideza.simstadtworkflows.greenwater;

import static java.lang.Math.exp;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.simstadtworkflows.energy.HeatDemandAnalysisTest;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.greenwater.GreenWaterProcessor;
import de.pelvera.stuttgart.weldanor2.weather.WeatherDataSourceType;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.desktop.WeldaNorCommandLineInterfaceTest;
import eu.weldanor.regionchooser.fast_xml_parser.ConvexHullCalculator;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Green Water Analysis" on the example quarter with its hourly TMY3 weather file. */
class GreenWaterTest {

	@TempDir
	Path repository;

	/**
	 * The weather step gets both the source type and the file name that inExampleProject was
	 * given. The workflow is saved before it is returned, so callers can run it directly.
	 */
	CityGmlWorkflow<WeldaNorModel> createWorkflow(WeatherDataSourceType weather) throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = ImportCityGmlTest.inExampleProject(repository,
				new GreenWaterWorkflowProvider().createWorkflow("green"), "Stuttgart_tmy3_hourly.csv");
		WeatherProcessorStep weatherStep = HeatDemandAnalysisTest.step(workflow, WeatherProcessorStep.class);
		weatherStep.setWeatherDataSource(weather);
		weatherStep.setInputFilename("Stuttgart_tmy3_hourly.csv");
		workflow.createDirectoriesAndSaveWorkflow();
		return workflow;
	}

	@Test
	void writesTheHourlyWaterBalanceOfTheTreesFromTheCommandLine() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = createWorkflow(WeatherDataSourceType.TMY3_HOURLY_FILE);

		WeldaNorCommandLineInterfaceTest.run(0, workflow.getLocation().toString());

		List<String> lines = Files.readAllLines(workflow.getLocation().resolve("03_GreenWater.step/Stuttgart_greenwater.csv"));
		// The first eight lines are shown on failure; the line after them, index 8, is the column
		// header naming the tree species.
		assertTrue(lines.contains("# Number of trees;3"), lines.subList(0, 8).toString());
		assertTrue(lines.contains("# Quarters area;0.2;ha"), lines.subList(0, 8).toString());
		assertTrue(lines.get(8).contains("Tilia cordata") && lines.get(8).contains("Quercus robur"), lines.get(8));
		// Non-comment lines minus the one header line must give one row per hour.
		assertEquals(8760, lines.stream().filter(l -> !l.startsWith("#")).count() - 1);
	}

	@Test
	void referenceEvapotranspirationFollowsFao56AndRainIsRequired() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = createWorkflow(WeatherDataSourceType.TMY3_HOURLY_FILE);
		WeldaNorModel model = workflow.initAndRun().get(0);

		// the first hour (01:00 to 02:00, night): FAO-56 equation 53 with the net radiation of a night hour
		WeatherDataSet weather = model.getAttribute(WeatherDataSet.WEATHER_DATA);
		double t = weather.getAmbientTemperature().getValues()[0];
		double u = weather.getWindSpeed().getValues()[0];
		// es is the saturation vapour pressure at air temperature t; ea scales it by the relative
		// humidity given in percent.
		double es = 0.6108 * exp(17.27 * t / (t + 237.3));
		double ea = es * weather.getRelativeHumidity().getValues()[0] / 100;
		// rnl is net longwave radiation: 2.043e-10 is the hourly Stefan-Boltzmann factor, and
		// (1.35 × 0.5 − 0.35) uses a shortwave ratio of 0.5 for a night hour.
		double rnl = 2.043e-10 * pow(t + 273.15, 4) * (0.34 - 0.14 * sqrt(ea)) * (1.35 * 0.5 - 0.35);
		// At night there is no shortwave gain, so Rn = −rnl and the soil heat flux is half of Rn,
		// leaving Rn − G = −0.5 rnl.
		double rnMinusG = -rnl * 0.5;
		// Psychrometric constant from the air pressure at 177 m elevation.
		double gamma = 0.000665 * 101.3 * pow((293 - 0.0065 * 177) / 293, 5.26);
		double delta = 4098 * es / pow(t + 237.3, 2);
		// 37 and 0.34 are the hourly wind-term coefficients; the result is clipped at 0 before the
		// comparison.
		double et0 = (0.408 * delta * rnMinusG + gamma * 37 / (t + 273.15) * u * (es - ea)) / (delta + gamma * (1 + 0.34 * u));
		assertEquals(Math.max(0, et0), model.getAttribute(GreenWaterProcessor.ET0).get(0), 1e-4);
		// near sunset the hour's extraterrestrial radiation is integrated only up to the sunset angle
		List<Double> hourly = model.getAttribute(GreenWaterProcessor.ET0);
		assertTrue(hourly.stream().allMatch(e -> e < 1), "largest hourly ET0 " + hourly.stream().mapToDouble(e -> e).max());
		// Hours 24 × 180 to 24 × 181 are the 181st day of the year, in late June.
		assertTrue(hourly.subList(24 * 180, 24 * 181).stream().mapToDouble(e -> e).sum() > 2, "a day of summer");

		HttpServer pvgis = WeatherProcessorTest.startPvgis();
		try {
			HeatDemandAnalysisTest.step(workflow, WeatherProcessorStep.class).setWeatherDataSource(WeatherDataSourceType.PVGIS_DATABASE);
			// Any exception passes, but its message must name the missing quantities;
			// String.valueOf keeps a null message from throwing here.
			Exception noRain = assertThrows(Exception.class, workflow::initAndRun);
			assertTrue(String.valueOf(noRain.getMessage()).contains("Humidity, Precipitation and Wind Speed should be known"), noRain.toString());
		} finally {
			pvgis.stop(0);
		}
	}

	@Test
	void convexHullAreaOfAllCoordinates(@TempDir Path folder) throws Exception {
		// Z values are ignored and the srsDimension="2" list is read in pairs, giving (20, 0) and
		// (10, 5); those two and (5, 5) lie inside or on the hull.
		Path gml = Files.writeString(folder.resolve("square.gml"), "<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\""
				+ " xmlns:gml=\"http://www.opengis.net/gml\"><gml:posList>0 0 0 10 0 0 10 10 5 0 10 5 0 0 0</gml:posList>"
				+ "<gml:pos>5 5 9</gml:pos><gml:posList srsDimension=\"2\">20 0 10 5</gml:posList></core:CityModel>");

		// the square 0..10 widened by the point (20, 0): 100 m² plus the triangle (10,0) (20,0) (10,10)
		assertEquals(150, ConvexHullCalculator.calculateArea(gml), 1e-9);
	}
}
