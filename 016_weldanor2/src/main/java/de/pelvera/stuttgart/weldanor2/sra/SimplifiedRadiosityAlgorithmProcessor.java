/*
 * Computes monthly short-wave irradiance for a city model by running the external SRA simulator,
 * caching its output and attaching the results to every surface. The model path exports the model
 * and weather to an SRA XML file and runs the simulator on it, while a reader thread logs its
 * output and reports progress. The hourly output is then condensed into a per-surface average
 * file, and those averages fill the shared sraAverageResults map that surfaces read from. A second
 * run on a fixed geodesic dome template builds the unobstructed IrradianceTable. Because that dome
 * step clears the shared map, surfaces must be assigned before it runs.
 */
package de.pelvera.stuttgart.weldanor2.sra;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ShortWaveIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.sra.SRARunner;
import de.pelvera.stuttgart.weldanor2.utility.MD5;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to handle simulation with SRA simulator
 */
public class SimplifiedRadiosityAlgorithmProcessor {
	private static final Logger logger = LoggerFactory.getLogger(SimplifiedRadiosityAlgorithmProcessor.class);
	/**
	 * Counts "Day: " lines across every SRA run made by this instance; it is never reset after
	 * construction, so progress keeps adding up over the model run and the dome run.
	 */
	private AtomicInteger counter = new AtomicInteger();
	private Path cachePath;
	private Consumer<Float> progressListener;
	private boolean keepHourlyCacheFile;
	/**
	 * Maps a surface id to its 12 monthly values; parseSRAAverageResults fills it, surface
	 * association and the dome table read it, and the dome calculation clears it first.
	 */
	private Map<Long, ShortWaveIrradiance> sraAverageResults = new HashMap<>();

	/**
	 * With this constructor the hourly output file is deleted once its averages have been written.
	 */
	public SimplifiedRadiosityAlgorithmProcessor(Consumer<Float> progressListener, Path cachePath) {
		this(progressListener, cachePath, false);
	}

	public SimplifiedRadiosityAlgorithmProcessor(Consumer<Float> progressListener, Path cachePath, boolean keepHourlyCacheFile) {
		this.counter.set(0);
		this.progressListener = progressListener;
		this.cachePath = cachePath;
		this.keepHourlyCacheFile = keepHourlyCacheFile;
	}

	/**
	 * 
	 * @param weldaNorModel
	 * @return Irradiance table used to calculate surface irradiance from
	 *         WeldaNorModel
	 * @throws IOException
	 */
	public IrradianceTable calculateIrradianceAndAssociateToModel(WeldaNorModel weldaNorModel) throws IOException {
		// Over 800 buildings the simulator is rejected before any file is written; 401 to 800
		// buildings only logs a warning.
		int buildingsCount = weldaNorModel.getWeldaNorBuildings().size();
		if (buildingsCount > 800) {
			throw new IllegalArgumentException("Too many buildings (" + buildingsCount
					+ ") in this model. SRA would crash. Please use SRA_Perez_with_tiling");
		}
		if (buildingsCount > 400) {
			logger.warn("Many buildings({}) in this model. You might want to consider SRA_Perez_with_tiling.",
					buildingsCount);
		}

		WeatherDataSet weatherData = (WeatherDataSet) weldaNorModel.getAttribute(WeatherDataSet.WEATHER_DATA);
		String irradianceDataShortDescription = weatherData.getIrradianceDataSourceShortDescription();
		String modelNameAndSize = weldaNorModel.getCityName()
				+ weldaNorModel.getAttribute(ModelAttribute.FILE_SIZE);

		// Cache files are keyed by city name plus file size, irradiance source and location, so a
		// model whose file size changes is simulated again.
		Path sraAverageOutput = getPath(modelNameAndSize, weatherData, irradianceDataShortDescription,
				"SRA_SW_average.out");
		// When hourly files are kept, the averages are rebuilt from the hourly file on every call,
		// even if an average file already exists.
		if (!Files.isReadable(sraAverageOutput) || keepHourlyCacheFile()) {
			// We first check in cache for SRA (01h)
			Path sraOutput = getPath(modelNameAndSize, weatherData, irradianceDataShortDescription, "SRA_SW.out");

			if (!Files.isReadable(sraOutput)) {

				Path sraXMLPath = getPath(modelNameAndSize, weatherData, irradianceDataShortDescription, "SRA.xml");

				// From weldanorModel to SRA xml file
				ExportInSRAFormat.exportFromWeldaNorModelPlusWeather(weldaNorModel,
						weatherData, irradianceDataShortDescription,
						sraXMLPath);

				// A count of 2 makes this run and the following dome run each fill about half of
				// the progress range.
				runSRA(sraXMLPath, 2);
			}

			parseSRAResults(sraOutput, sraAverageOutput);
		}

		// Associate results to surfaces
		parseSRAAverageResults(sraAverageOutput);
		// Must run before calculateIrradianceOnADomeWithSRA, which clears sraAverageResults.
		associateSRAResultsToSurfaces(weldaNorModel);

		// Dome with unobstructed irradiance

		IrradianceTable irradianceTable = calculateIrradianceOnADomeWithSRA(weatherData,
				irradianceDataShortDescription, 2,CalculationModel.SRA);
		irradianceTable.setDescription(irradianceDataShortDescription + "_SRA");

		logger.info("SRA Done");
		return irradianceTable;
	}
	
	/**
	 * 
	 * @param sraXMLPath
	 * @param sraSimulationsCount
	 * @throws IOException
	 */
	void runSRA(Path sraXMLPath, int sraSimulationsCount) throws IOException {
		try {
			// Merging stderr into stdout leaves a single pipe for the monitor thread to read and
			// log.
			ProcessBuilder pb = new ProcessBuilder(SRARunner.findSimulator().toString(), sraXMLPath.toString());
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.PIPE);

			Process proc = pb.start();
			startMonitoring(sraSimulationsCount, proc);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		} finally {
			// The XML input is deleted whether or not the run succeeded; Files.delete throws if
			// the file is already gone.
			Files.delete(sraXMLPath);
		}
	}

	private void startMonitoring(int sraSimulationsCount, Process proc) {
		try {
			monitorSRAOutput(proc.getInputStream(), sraSimulationsCount);
			// Waits for the process to exit; the reader thread may still be logging its last lines
			// when this returns.
			proc.waitFor();
		} catch (InterruptedException ex) {
			// Restores the interrupt flag and returns normally, so the caller goes on to parse
			// whatever output exists.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 
	 * @param sraOutput
	 * @param sraAverageOutput
	 * @throws IOException
	 */
	void parseSRAResults(Path sraOutput, Path sraAverageOutput) throws IOException { // parse SRA hourly results
		if (!Files.isReadable(sraOutput)) {
			logger.error("Something went wrong with SRA calculation. File is not readable: {}", sraOutput);
			throw new IllegalStateException();
		}
		try (BufferedReader br = Files.newBufferedReader(sraOutput)) {

			// The first line holds one tab-separated label per surface column, with '#' stripped,
			// so n is the number of surfaces.
			String[] header = br.readLine().trim().replace("#", "").split("\\t");
			int n = header.length;
			// For each surface, slot 0 holds the annual mean and slots 1 to 12 hold the monthly
			// means.
			double[][] results = new double[n][13];
			String sCurrentLine;
			String[] values = null;

			// The non-leap year 2014 only maps each line index to its month; 8760 lines end
			// exactly at 2015-01-01.
			LocalDateTime hourOfTheYear = LocalDateTime.of(2014, 1, 1, 0, 0);
			while ((sCurrentLine = br.readLine()) != null) {
				values = sCurrentLine.trim().split("\\t");
				Month month = hourOfTheYear.getMonth();
				for (int i = 0; i < n; i++) {
					// handle SRA -nan's for night hours
					double value = Math.max(Double.valueOf(values[i].replace("-nan", "0")), -1d);
					results[i][0] += value / 8760d;
					// For example, a January hour of 744 adds 744 / (31 * 24) = 1 to that
					// surface's January mean.
					results[i][month.getValue()] += value / (month.length(false) * 24);
				}
				hourOfTheYear = hourOfTheYear.plusHours(1);
			}

			// Only exactly 8760 hourly lines produce an average file; any other count logs an
			// error and writes nothing.
			if (hourOfTheYear.equals(LocalDateTime.of(2015, 1, 1, 0, 0))) {
				try (BufferedWriter bw = Files.newBufferedWriter(sraAverageOutput)) {
					for (int i = 0; i < n; i++) {
						bw.write(header[i]);
						for (int j = 0; j < 13; j++) {
							bw.write(";");
							// Values are rounded to whole numbers, which is why
							// parseSRAAverageResults reads them as integers.
							bw.write(String.valueOf(Math.round(results[i][j])));
						}
						bw.newLine();
					}
				}
			} else {
				logger.error("Too many SRA results. No idea why. Please try again.");
			}
		} catch (Exception ex) {
			logger.error("SRA calculation might not have been done completely. Please try again.");
			throw ex;
		} finally {
			// Runs even when parsing fails, so a deleted hourly file forces a new SRA run on the
			// next call.
			if(keepHourlyCacheFile()) {
				logger.info("SRA hourly cache file has been written in '{}'", sraOutput);
			}else {				
				Files.delete(sraOutput);
			}
		}
	}

	/**
	 * 
	 * @param modelName
	 * @param weatherData
	 * @param irradianceDataShortDescription
	 * @param extension
	 * @return path to cache file
	 */
	Path getPath(String modelName, WeatherDataSet weatherData, String irradianceDataShortDescription, String extension) {
		// For example, model "A", description "B" and location "C" with extension "SRA.xml"
		// resolve to "A_B_C_SRA.xml" under cachePath.
		String sraBasename = modelName + "_" + irradianceDataShortDescription + "_"
				+ weatherData.getFilenameFriendlyLocationName();
		return cachePath.resolve(sraBasename + "_" + extension);
	}
	/**
	 * 
	 * @param weatherData
	 * @param irradianceDataShortDescription
	 * @param sraSimulationsCount
	 * @param calculationModel
	 * @return IrradianceTable for irregular dome
	 * @throws IOException
	 */
	IrradianceTable calculateIrradianceOnADomeWithSRA(WeatherDataSet weatherData,
			String irradianceDataShortDescription, int sraSimulationsCount, CalculationModel calculationModel)
			throws IOException {
		String xml3DModel = "8v_16v_mixed_geodesic_dome";
		// Passed to IrregularIrradianceTable as the maximum tilt for the dome table.
		int maxTilt = 97;
		IrregularIrradianceTable irradianceTable = new IrregularIrradianceTable(maxTilt,calculationModel);
		// Drops the model's surface results so that only dome values reach the table.
		sraAverageResults.clear();
		InputStream templateStream = ExportInSRAFormat.class.getResourceAsStream("templates/" + xml3DModel + ".xml");
		// Create SRA.xml & .cli
		String sraBasename = irradianceDataShortDescription + "_" + weatherData.getFilenameFriendlyLocationName();
		// The .cli weather file is keyed without a model name, so every model with the same
		// irradiance source and location reuses it.
		Path cliPath = cachePath.resolve(sraBasename + ".cli").toAbsolutePath();
		Path sraAverageOutput = getPath(xml3DModel, weatherData, irradianceDataShortDescription, "SRA_SW_average.out");

		// Dome results depend only on the template, irradiance source and location, so they are
		// cached across models and ignore keepHourlyCacheFile.
		if (!Files.isReadable(sraAverageOutput)) {
			Path sraOutput = getPath(xml3DModel, weatherData, irradianceDataShortDescription, "SRA_SW.out");

			if (!Files.isReadable(sraOutput)) {
				if (!Files.exists(cliPath)) {
					if (weatherData.getOffsetMinutes() != 0) {
						logger.warn("SRA does not support a time offset. Weather data has offset_minutes={}, but SRA will treat timestamps as exact hours. Results may be slightly biased for Meteonorm data.", weatherData.getOffsetMinutes());
					}
					WeatherProcessing.writeCliHourlyFile(weatherData, cliPath, true);
				}
				Path sraXMLPath = getPath(xml3DModel, weatherData, irradianceDataShortDescription, "SRA.xml");
				try (BufferedWriter bw = Files.newBufferedWriter(sraXMLPath);
						BufferedReader br = new BufferedReader(new InputStreamReader(templateStream))) {
					String sCurrentLine;
					while ((sCurrentLine = br.readLine()) != null) {
						// Fills the template's two placeholders with the weather file path and the
						// location name.
						sCurrentLine = sCurrentLine.replace("$cliPath$", cliPath.toString());
						sCurrentLine = sCurrentLine.replace("$locationName$", weatherData.getLocation());
						// Each template line is written with CRLF endings, whatever the line
						// endings of the source.
						bw.write(sCurrentLine + "\r\n");
					}
				}

				runSRA(sraXMLPath, sraSimulationsCount);
			}
			parseSRAResults(sraOutput, sraAverageOutput);
		}
		
		parseSRAAverageResults(sraAverageOutput);
		
		irradianceTable.loadIrregularRadiationTable(sraAverageResults);

		return irradianceTable;
	}
	/**
	 * 
	 * @param sraAverageOutput
	 * @throws IOException
	 */
	void parseSRAAverageResults(Path sraAverageOutput) throws IOException {
		try(BufferedReader br = Files.newBufferedReader(sraAverageOutput)) {
			String sCurrentLine;
			String[] values = null;

			while ((sCurrentLine = br.readLine()) != null) {
				values = sCurrentLine.trim().split(";");
				// The surface id is the third ':'-separated field of the label, so a label
				// "x:y:42" gives 42.
				long surfaceId = Long.parseLong(values[0].split(":")[2]);
				ShortWaveIrradiance radiations = new ShortWaveIrradiance();
				// An id seen earlier, for example from overlapping tiles, keeps the month-by-month
				// minimum of the old and new values.
				if (sraAverageResults.containsKey(surfaceId)) {
					ArrayList<Integer> previousRadiations = sraAverageResults.get(surfaceId);
					for (int m = 1; m <= 12; m++) {
						// Index m + 1 skips the label and the annual column, so months come from
						// columns 2 to 13.
						radiations.add(Math.min(Integer.valueOf(values[m + 1]), previousRadiations.get(m - 1)));
					}
				} else {
					for (int m = 1; m <= 12; m++) {
						radiations.add(Integer.valueOf(values[m + 1]));
					}
				}
				sraAverageResults.put(surfaceId, radiations);
			}
		}
	}

	/**
	 * Assigns the parsed SRA results as SW irradiance to each surface
	 * 
	 * @param weldaNorModel
	 */
	void associateSRAResultsToSurfaces(WeldaNorModel weldaNorModel) {
		for (WeldaNorBuilding building : weldaNorModel.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart ssbp : building.getWeldaNorBuildingParts()) {
				for (Zone zone : ssbp.getZones()) {
					for (Surface surface : zone.getSurfaces()) {
						handleSurfaceAssociation(surface);
					}
				}
			}
		}
	}

	private void handleSurfaceAssociation(Surface surface) {
		String polyId = Utils.getPolygonIdForBoundarySurfaceUnit(surface);
		// Hashing the polygon id must give the same number SRA wrote in the label, or the surface
		// falls back to zeros.
		long surfaceId = MD5.unsignedIntMD5Hash(polyId);

		if (sraAverageResults.containsKey(surfaceId)) {
			ShortWaveIrradiance irradiances = sraAverageResults.get(surfaceId);
			// A negative January value, as produced by the -1 clamp, makes every month zero for
			// that surface.
			if (irradiances.get(0) < 0) {
				logger.warn("SRA irradiance probably wrong for Polygon {}", polyId);
				surface.setShortWaveIrradiance(
						new ShortWaveIrradiance(Collections.nCopies(12, 0)));
			} else {
				surface.setShortWaveIrradiance(irradiances);
			}
		} else {
			surface.setShortWaveIrradiance(
					new ShortWaveIrradiance(Collections.nCopies(12, 0)));
		}
	}

	private void monitorSRAOutput(InputStream sraOutput, int sraSimulationsCount) {
		// The daemon thread does not keep the JVM alive, and an IOException only ends this thread
		// and never reaches the caller.
		Thread thread = new Thread() {
			@Override
			public void run() {
				BufferedReader br = new BufferedReader(new InputStreamReader(sraOutput));
				String line;
				try {
					while ((line = br.readLine()) != null) {
						logger.info(line);
						if (line.contains("Day: ")) {
							int simulatedDays = counter.incrementAndGet();
							// With a count of 2, 365 "Day: " lines give 365 / 729.27, about 0.5.
							progressListener.accept(simulatedDays / (364.635F * sraSimulationsCount));
						}
					}
				} catch (IOException ex) {
					throw new UncheckedIOException(ex);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * A count of 1 lets this single dome run cover the whole progress range.
	 */
	public IrradianceTable calculateIrradianceTableWithoutShadows(WeatherDataSet weatherData) throws IOException {
		String irradianceDataShortDescription = weatherData.getIrradianceDataSourceShortDescription();
		IrradianceTable irradianceTable = calculateIrradianceOnADomeWithSRA(weatherData,
				irradianceDataShortDescription, 1, CalculationModel.SRA_WITHOUT_SHADOWS);
		irradianceTable.setDescription(irradianceDataShortDescription + "_SRA_without_shadows");
		return irradianceTable;
	}

	boolean keepHourlyCacheFile() {
		return keepHourlyCacheFile;
	}

	Consumer<Float> getProgressListener() {
		return progressListener;
	}

	AtomicInteger getCounter() {
		return counter;
	}
}
