/*
 * Runs the weather step for the example quarter with several sources: a monthly file, the PVGIS
 * database answered by a local HTTP server, a second database, and an hourly file. It checks that
 * the hourly series keep each source's monthly means or the file's temperatures. The model is
 * imported once and shared, so each weather call overwrites its weather attribute. Implausible
 * monthly values and an hourly file without a temperature column must be refused.
 */
package de.pelvera.stuttgart.weldanor2.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;

import eu.weldanor.citygml.steps.ImportCityGmlTest;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvgis.PvgisServer;

/** Hourly weather of the example quarter from each source the weather step offers. */
public class WeatherProcessorTest {

	static final Path TMY3_MONTHLY = Path.of("example/repository/Stuttgart.proj/Stuttgart_tmy3_monthly.txt");
	/**
	 * Started before and stopped after all tests of the class.
	 */
	static HttpServer pvgis;
	static WeldaNorModel model;

	@TempDir
	Path cache;

	/** Starts the PVGIS stand-in where the setting weldanor.pvgis.server points. */
	public static HttpServer startPvgis() throws Exception {
		// Only the port is taken from the URI; without the property, URI.create receives null and
		// throws.
		return PvgisServer.start(URI.create(System.getProperty("weldanor.pvgis.server")).getPort());
	}

	@BeforeAll
	static void importExample() throws Exception {
		// The server is up before any test queries the PVGIS source.
		pvgis = startPvgis();
		model = ImportCityGmlTest.importExample(BuildingPartHandling.BUILDING_PART_AS_BUILDINGS);
	}

	@AfterAll
	static void stopPvgis() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		pvgis.stop(0);
	}

	/**
	 * Runs the processor on the shared model and reads back the set it stored. Every source must
	 * deliver 8760 hourly values of global horizontal irradiance and of sky temperature.
	 */
	static WeatherDataSet weather(WeatherDataSource source) throws Exception {
		new WeatherProcessor(source).executeFor(model);
		WeatherDataSet weather = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);
		assertEquals(8760, weather.getGlobalHorizontalIrradiance().getValues().length);
		assertEquals(8760, weather.getSkyTemperature().getValues().length);
		return weather;
	}

	@Test
	void monthlySourcesKeepTheirMonthlyMeans() throws Exception {
		assertKeepsMonthlyMeans(MeteonormWeatherProcessing.importMonthlyTMY3(TMY3_MONTHLY), weather(WeatherDataSource.ofTmy3MonthlyFile(TMY3_MONTHLY, cache)));
		// The generated hourly series is also written into the cache folder.
		assertTrue(Files.exists(cache.resolve("hourly_GHI_Ta_DHI_DNI_monthly_meteonorm_N48_78__E9_18.dat")));

		double latitude = model.getLocation().getLatitude();
		double longitude = model.getLocation().getLongitude();
		WeatherDataSet fromPvgis = weather(WeatherDataSource.ofPvgisDatabase(cache));
		assertTrue(fromPvgis.getGlobalHorizontalIrradiance().getDataSource().startsWith("PVGIS v5_3 - ESTIMATE"));
		// Monthly values fetched directly from each database are the reference for the hourly set
		// built from the same source.
		assertKeepsMonthlyMeans(PVGISWeatherProcessing.importPVGISData(null, latitude, longitude, cache), fromPvgis);

		WeatherDataSet fromInsel = weather(WeatherDataSource.ofInselDatabase(cache));
		assertKeepsMonthlyMeans(InselWeatherProcessing.importInselData(null, latitude, longitude, cache), fromInsel);
	}

	/** The hourly series keeps the monthly values that the source delivered. */
	static void assertKeepsMonthlyMeans(WeatherDataSet monthly, WeatherDataSet hourly) {
		double[] delivered = monthly.getGlobalHorizontalIrradiance().getValues();
		double[] means = hourly.getGlobalHorizontalIrradiance().getMonthlyAverages();
		for (int m = 0; m < 12; m++) {
			assertEquals(delivered[m], means[m], 1.0, monthly.getGlobalHorizontalIrradiance().getDataSource() + ", month " + m);
		}
	}

	@Test
	void implausibleMonthlyValuesAreRefused() throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(TMY3_MONTHLY));
		// The line at index 26 holds the December entry, and its first number becomes 900. The
		// hourly generator must then refuse the values with IllegalArgumentException. If the
		// pattern is not found, the line stays as it was and the test fails.
		lines.set(26, lines.get(26).replaceFirst("Dec\t\\d+", "Dec\t900"));
		Path sunnyDecember = Files.write(cache.resolve("sunny_december.txt"), lines);
		Exception refused = assertThrows(IllegalArgumentException.class, () -> InselWeatherProcessing
				.generateHourlyFromMonthlyValues(MeteonormWeatherProcessing.importMonthlyTMY3(sunnyDecember), cache));
		assertTrue(refused.getMessage().contains("don't seem to be plausible"), refused.getMessage());
	}

	@Test
	void readsAnHourlyTmy3FileAndRejectsOneWithoutTemperatures() throws Exception {
		WeatherDataSet monthly = weather(WeatherDataSource.ofTmy3MonthlyFile(TMY3_MONTHLY, cache));
		// Builds an hourly file from the monthly source's series: a location line, a column
		// header, then 8760 rows. Cloud, dew-point, humidity, pressure, wind and precipitation are
		// fixed. Locale.US keeps the decimal point whatever the default locale.
		List<String> lines = new ArrayList<>(List.of("724666,Stuttgart,BW,1.0,48.78,9.18,250",
				"GHI (W/m^2),DNI (W/m^2),DHI (W/m^2),TotCld (tenths),Dry-bulb (C),Dew-point (C),RHum (%),Pressure (mbar),Wdir (degrees),Wspd (m/s),Lprecip depth (mm)"));
		for (int h = 0; h < 8760; h++) {
			lines.add(String.format(Locale.US, "%.0f,%.0f,%.0f,5,%.1f,2.0,70,970,220,2.5,0",
					monthly.getGlobalHorizontalIrradiance().getValues()[h], monthly.getDirectNormalIrradiance().getValues()[h],
					monthly.getGlobalDiffuseIrradiance().getValues()[h], monthly.getAmbientTemperature().getValues()[h]));
		}
		Path hourlyFile = Files.write(cache.resolve("Stuttgart_tmy3_hourly.csv"), lines);

		WeatherDataSet hourly = weather(WeatherDataSource.ofTmy3HourlyFile(hourlyFile));
		// Temperatures were written with one decimal, so each hour is off by at most 0.05, and so
		// is the yearly average.
		assertEquals(monthly.getAmbientTemperature().getYearlyAverage(), hourly.getAmbientTemperature().getYearlyAverage(), 0.05);

		// Renaming the header removes the dry-bulb column, and the reader must fail with a message
		// saying so; String.valueOf keeps a null message from throwing.
		lines.set(1, lines.get(1).replace("Dry-bulb", "Dry"));
		Files.write(hourlyFile, lines);
		Exception noTemperature = assertThrows(Exception.class, () -> weather(WeatherDataSource.ofTmy3HourlyFile(hourlyFile)));
		assertTrue(String.valueOf(noTemperature.getMessage()).contains("dry-bulb column couldn't be found"), noTemperature.toString());
		// A file that does not exist must fail as well.
		assertThrows(Exception.class, () -> weather(WeatherDataSource.ofTmy3HourlyFile(cache.resolve("missing.csv"))));
	}
}
