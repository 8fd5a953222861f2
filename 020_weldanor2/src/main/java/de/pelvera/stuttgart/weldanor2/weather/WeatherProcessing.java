package de.pelvera.stuttgart.weldanor2.weather;

import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.SkyTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherAcquisitionMethod;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherData;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Provides the methods for weather data processing. It includes the calculation
 * of the sky temperature and saving of the formatted weather data.
 *
 */
public class WeatherProcessing {

	/**
	 * number of days per month
	 */
	protected static final int[] DAYS_PER_MONTH = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private static final Logger logger = LoggerFactory.getLogger(WeatherProcessing.class);

	private WeatherProcessing() {
	}
    
	/**
	 * This method will create a weather file in cli format using the data in a
	 * WeatherDataSet object
	 *
	 * @param weatherDataSet
	 * @param weatherFile
	 * @param irradianceOnly
	 * @throws IOException
	 */
	public static void writeCliHourlyFile(WeatherDataSet weatherDataSet, Path weatherFile, Boolean irradianceOnly)
			throws IOException {

		WeatherData[] requiredWeatherInputList = { weatherDataSet.getGlobalDiffuseIrradiance(),
				weatherDataSet.getDirectNormalIrradiance() };

		WeatherData[] optionalWeatherInputList = { weatherDataSet.getAmbientTemperature(), weatherDataSet.getWindSpeed(),
				weatherDataSet.getWindDirection(), weatherDataSet.getRelativeHumidity(),
				weatherDataSet.getPrecipitation(), weatherDataSet.getNcloud() };

		List<WeatherData> availableWeatherInputList = new ArrayList<>();

		for (WeatherData w : requiredWeatherInputList) {
			// Missing or invalid required irradiance throws here, before the output file is
			// opened.
			if (checkTimeStepAndYearSpan(w, ChronoUnit.HOURS, true)) {
				availableWeatherInputList.add(w);
			}
		}

		// Optional series that fail the checks are left out silently, so the header and the
		// columns can vary between files.
		collectAvailableWeatherFromOptionalWeatherInput(irradianceOnly, optionalWeatherInputList, availableWeatherInputList);

		// The file is created or overwritten.
		try (BufferedWriter bw = Files.newBufferedWriter(weatherFile)) {
			bw.write(weatherDataSet.getLocation());
			bw.newLine();
			bw.write(weatherDataSet.getLatitude() + "," + weatherDataSet.getLongitude() + ","
					+ weatherDataSet.getAltitude() + "," + Float.toString(weatherDataSet.getTimeZone().floatValue()));

			bw.newLine();
			bw.newLine();
			bw.write("dm\tm\th");
			for (WeatherData w : availableWeatherInputList) {
				bw.write("\t" + w.getHeader());
			}
			bw.newLine();
			int dm = 0, m = 0;
			// The rows follow a fixed 365-day year with February at 28 days, 8760 hours in all,
			// whatever year the data starts in.
			for (int h = 0; h < 8760; h++) {
				int sumDays = DAYS_PER_MONTH[0];
				for (m = 1; m <= 12; m++) {
					// This finds the first month whose cumulative end hour lies beyond h. For
					// example h = 744: January ends at 744, so February is reached with sumDays =
					// 59, and dm = 31 - (59 - 28) + 1 = 1.
					if (h < (sumDays * 24)) {
						dm = (h / 24) - (sumDays - DAYS_PER_MONTH[m - 1]) + 1;
						break;
					}
					sumDays += DAYS_PER_MONTH[m];
				}

				bw.write(dm + "\t");
				bw.write(m + "\t");
				bw.write((h % 24) + 1 + "\t");

				for (WeatherData w : availableWeatherInputList) {
					// Locale.ENGLISH keeps a decimal point whatever the default locale is. The
					// value written is that of the next hour (h + 1), and the last row (h = 8759)
					// wraps round to index 0. The series is therefore read at indices 0 to 8759.
					bw.write(String.format(Locale.ENGLISH, w.getFormat(), w.getValues()[(h + 1) % 8760]) + "\t");
				}

				bw.newLine();
			}

		}
		logger.info("Hourly weather file has been written to {}", weatherFile.toAbsolutePath());
	}

private static void collectAvailableWeatherFromOptionalWeatherInput(Boolean irradianceOnly, WeatherData[] optionalWeatherInputList, List<WeatherData> availableWeatherInputList) {
		// A null irradianceOnly counts as true, so only an explicit FALSE adds the optional
		// series.
		if (Boolean.FALSE.equals(irradianceOnly)) {
			for (WeatherData w : optionalWeatherInputList) {
				if (checkTimeStepAndYearSpan(w, ChronoUnit.HOURS, false)) {
					availableWeatherInputList.add(w);
				}
			}
		}
	}
	
	/**
	 * takes the values needed to calculate the sky temperature and use the Berdahl
	 * Martin model if possible, otherwise use the Swinbank Fuentes model generates
	 * an hourly value for the sky temperature from ambient temperature and it sets
	 * this value in WeatherDataSet
	 * 
	 * @param weatherDataSet weather data set containing all weather data in hourly values
	 */
	public static void computeTsky(WeatherDataSet weatherDataSet) {
		double[] tSkyValues;
		String dataSource;
		
		boolean isTa = checkTimeStepAndYearSpan(weatherDataSet.getAmbientTemperature(), ChronoUnit.HOURS, false);
		boolean isTdp = checkTimeStepAndYearSpan(weatherDataSet.getDewPointTemperature(), ChronoUnit.HOURS, false);
		boolean isNcloud = checkTimeStepAndYearSpan(weatherDataSet.getNcloud(), ChronoUnit.HOURS, false);

		// Berdahl Martin needs ambient, dew point and cloud data together. With ambient
		// temperature alone, Swinbank Fuentes is used. Without ambient temperature no sky
		// temperature is set.
		if (isTa) {
			if (isTdp && isNcloud) {
				tSkyValues = SkyTemperatureModels.skyTemperaturesBerdahlMartin(
						weatherDataSet.getNcloud().getValues(), 
						weatherDataSet.getAmbientTemperature().getValues(), 
						weatherDataSet.getDewPointTemperature().getValues());
				dataSource = "calculated with Berdahl Martin sky model";
			} else {
				tSkyValues =  SkyTemperatureModels.skyTemperaturesSwinbankFuentes(weatherDataSet.getAmbientTemperature().getValues());
				dataSource = "calculated with Swinbank Fuentes sky model";
			}
			AmbientTemperature ta = weatherDataSet.getAmbientTemperature();
				
			logger.info("Tsky {}", dataSource);
			// The sky temperature takes its time step and start date from the ambient temperature
			// series.
			SkyTemperature tsky = new SkyTemperature(tSkyValues, ta.getTimeStep(), ta.getDateStart(), dataSource,
					WeatherAcquisitionMethod.SIMULATION);
	        weatherDataSet.setTsky(tsky);
		} else {
			logger.warn("ambient air temperature missing for the calculation of the sky temperature");
		}
	}

	/*
	 * Format coordinates for filenames
	 */
	protected static String coordinatesForFilename(double latitude, double longitude) {
		// Symbols = decimal point
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		// The decimal separator is fixed so that the replace of '.' below works in every locale.
		// For example, 48.78 and -9.18 give "N48_78__W9_18", with at most six decimals.
		symbols.setDecimalSeparator('.');
		// DecimalFormat.format(d) would not show leading +/-,
		// so we have to use a format with subformats for positive and negative numbers
		final DecimalFormat df = new DecimalFormat("+#.######;-#.######", symbols);
		String lat = df.format(latitude).replace('-', 'S').replace('+', 'N');
		String lon = df.format(longitude).replace('-', 'W').replace('+', 'E');
		return (lat + "__" + lon).replace('.', '_');
	}

	/**
	 * Check weather data series for time step, time span and a valid yearly average
	 * 
	 * @param w     weather data series
	 * @param timeStep  timestep to check for
	 * @param signalException  throw an exception instead of returning false on a failed check
	 * @return true if the time step and the time span are checked
	 */
	protected static boolean checkTimeStepAndYearSpan(WeatherData w, ChronoUnit timeStep,
			boolean signalException) {
		// The checks run in this order, and the first one that fails decides the result or the
		// exception.
		if (w == null) {
			if (signalException) {
				logger.error("Missing weather data");
				throw new IllegalArgumentException("missing weather data");
			}
			return false;
		}
		if (w.getTimeStepUnit() != timeStep) {
			if (signalException) {
				logger.error("{} timestep is not '{}'", w.getName(), timeStep);
				throw new IllegalArgumentException(String.format("incoming weather data must be %s values", timeStep));
			}
			return false;
		}
		// toDays() truncates, so at least 365 full days are needed.
		if (w.getTimeSpanDuration().toDays() < 365) {
			if (signalException) {
				logger.warn("{} do not cover the required minimum period of 1 year", w.getName());
				throw new IllegalArgumentException("incoming weather data must cover at least 1 year");
			}
			return false;
		}
		if (Double.isNaN(w.getYearlyAverage())) {
			if (signalException) {
				logger.error("{} has no valid yearly average", w.getName());
				throw new IllegalArgumentException("incoming weather data must have a valid yearly average");
			}
			return false;
		}
		return true;
	}
    
}
