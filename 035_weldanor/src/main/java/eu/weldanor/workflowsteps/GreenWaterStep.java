/*
 * Runs the green-water simulation on each model and writes one semicolon-separated CSV table per
 * model with hourly evapotranspiration, cooling, runoff, rain, irrigation, missing water and water
 * stress. processModel first runs a GreenWaterProcessor and then reads the per-tree results stored
 * on each solitary tree, so the reads must come after executeFor. Every tree value is weighted by
 * the tree's projected crown area. The table has a descriptive header block and five metadata
 * lines (species, column header, count, area, largest tree). After those come 8760 hour rows,
 * whose columns are filled in step by parallel StringJoiners.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.VegetationType;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.Precipitation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.greenwater.Et0List;
import de.pelvera.stuttgart.weldanor2.greenwater.EvapoTranspirationResultList;
import de.pelvera.stuttgart.weldanor2.greenwater.EvapoTranspirationValues;
import de.pelvera.stuttgart.weldanor2.greenwater.GreenWaterProcessor;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.regionchooser.fast_xml_parser.ConvexHullCalculator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GreenWaterStep extends
		WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

	/**
	 * Column labels for the six-column all-trees block. The per-species block reuses all of these
	 * except RAIN_MM and adds two literal labels.
	 */
	private static final String SUM_ETC_L = "Sum ETc [L]";
	private static final String AVERAGE_ETC_MM = "Average ETc [mm]";
	private static final String EVAPORATIVE_COOLING_KW = "Evaporative cooling [kWh/h]";
	private static final String AVERAGE_RUNOFF_MM = "Average runoff [mm]";
	private static final String AVERAGE_IRRIGATION_MM = "Average irrigation [mm]";
	private static final String RAIN_MM = "Rain [mm]";

	private static final String DELIMITER = ";";

	private static final Logger logger = LoggerFactory.getLogger(GreenWaterStep.class);
	/**
	 * The default locale sets the decimal separator of every formatted number. Under a German
	 * default, 1.5 prints as "1,500", which does not collide with the ";" delimiter.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	/**
	 * The pattern has no year, so hour 0 prints as "01.01 00:00".
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
			.ofPattern("dd.MM HH:mm");

	/**
	 * Given in kJ per kg. With one litre taken as one kilogram, litres × 2450 × KJ_TO_KWH gives
	 * kWh, for example 10 L → 24500 kJ → 6.806 kWh.
	 */
	private static final double LATENT_HEAT_OF_VAPORIZATION = 2450d;
	private static final double KJ_TO_KWH = 1 / 3600d;

	/**
	 * Passed to every new processor and printed in the header, whose label gives 0 as irrigation
	 * when needed and 1 as no irrigation.
	 */
	private double maxWaterStress = 0;

	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs)
			throws Exception {
		// Each model is processed on its own with the field values current when the stream element
		// is consumed.
		return inputs.map(this::processModel);
	}

	private WeldaNorModel processModel(WeldaNorModel model) {
		setProgress(-1f);
		// Must run before anything below reads ET0 or EVAPO_TRANSPIRATION_RESULTS from the model
		// and its trees.
		GreenWaterProcessor processor = new GreenWaterProcessor(maxWaterStress);
		processor.executeFor(model);
		Path csvPath = getLocation()
				.resolve(model.getCityName() + "_greenwater.csv");

		// pre count trees
		int numTrees = 0;
		// Crown diameter 4 m gives r = 2 and an area of about 12.566 m².
		double totalTreeArea = 0.0; // PROJECTED AREA (Pi*r^2) for irrigation calculation
		Map<String, Integer> speciesCounts = new LinkedHashMap<>(); // LinkedHashMap to keep order
		Map<String, Double> speciesAreas = new LinkedHashMap<>();   // PROJECTED AREA for projection coverage

		List<WeldaNorVegetation> allSolitaryTrees = new ArrayList<>();

		for (WeldaNorVegetation vegetation : model.getVegetation()) {
			if (vegetation.getType() != VegetationType.SOLITARY) {
				continue;
			}
			allSolitaryTrees.add(vegetation);

			numTrees++;
			
			// Radius and PROJECTED Area
			double r = vegetation.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0;
			double area = r * r * Math.PI; 
			totalTreeArea += area; //Projected Area, for irrigation water usage
			
			String species = vegetation.getAttribute(VegetationAttribute.SPECIES);
			
			//count of trees per species
			speciesCounts.merge(species, 1, Integer::sum);
			//Projected area per species for projection coverage
			speciesAreas.merge(species, area, Double::sum);
		}

		// Holds the single largest crown per species. The default of 0.0 is replaced by the first
		// tree's area.
		Map<String, Double> largestTreeAreaBySpecies = new HashMap<>();
		
		for (WeldaNorVegetation tree : allSolitaryTrees) {
			String species = tree.getAttribute(VegetationAttribute.SPECIES);
			double r = tree.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0;
			double area = r * r * Math.PI; 
			//finds maximum value for each species. not using aggregate (sum)
			largestTreeAreaBySpecies.put(species, Math.max(largestTreeAreaBySpecies.getOrDefault(species, 0.0), area));
		}

		// trees grouped by species
		Map<String, List<WeldaNorVegetation>> treesBySpecies = new HashMap<>();
		// A HashMap is enough here because column order is taken from speciesCounts, and this map
		// is only used for lookup by species.
		for (WeldaNorVegetation tree : allSolitaryTrees) {
			treesBySpecies
					.computeIfAbsent(tree.getAttribute(VegetationAttribute.SPECIES), k -> new ArrayList<>())
					.add(tree);
		}
		// The writer is closed on every path. Only IOException is caught below, so the
		// IllegalArgumentException from writeHeader leaves processModel.
		try (PrintWriter writer = new UTF8WithBOM(csvPath)) {

			// Writes the "# name;value" block ending with a lone "#" line, before any table line.
			writeHeader(model, writer, numTrees, totalTreeArea);

			// start CSV-Table .csv
			StringJoiner headerLine = new StringJoiner(DELIMITER, "#;",  "\n");
			StringJoiner speciesNameLine = new StringJoiner(DELIMITER, "# Species;", "\n");
			StringJoiner speciesCountLine = new StringJoiner(DELIMITER, "# Tree count by species;", "\n");
			StringJoiner speciesAreaLine = new StringJoiner(DELIMITER, "# Total area by species [m²];",  "\n");
			StringJoiner largestTreeAreaLine = new StringJoiner(DELIMITER, "# Largest tree by species [m²];", "\n");
			//MARK: List (rows) for 8760h
			List<StringJoiner> hourLines = new ArrayList<>(8760);
			// 8760 = 365 × 24, one row per hour of a year without a leap day.
			for (int i = 0; i < 8760; i++) {
				StringJoiner hourLine = new StringJoiner(DELIMITER, "", "\n");
				hourLines.add(hourLine);
			}

			// The column order is time, then et0, then the all-trees block, then one block per
			// species. The hour values added later must follow the same order as the headers.
			addTimeColumn(hourLines);
			addEt0Column(model, speciesNameLine, headerLine, speciesCountLine, speciesAreaLine, hourLines, largestTreeAreaLine);

			WeatherDataSet weatherData = model
					.getAttribute(WeatherDataSet.WEATHER_DATA);
			// getValues() must hold at least 8760 entries, because it is indexed by hour below.
			Precipitation precipitations = weatherData.getPrecipitation();

			// MARK: all trees sum
			headerLine.add(SUM_ETC_L);
			// Each call pads the four non-header metadata lines so they keep the header's column
			// count.
			addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);

			headerLine.add(AVERAGE_ETC_MM);
			addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);

			headerLine.add(EVAPORATIVE_COOLING_KW);
			addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);

			headerLine.add(AVERAGE_RUNOFF_MM);
			addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);

			headerLine.add(RAIN_MM);
			addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);

			headerLine.add(AVERAGE_IRRIGATION_MM);
			addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);
			
			// hour-by-hour across all trees, for all species
			for (int i = 0; i < 8760; i++) {
				double sumEtcAll = 0;
				double sumRunoffAll = 0;
				double sumIrrigationAll = 0;
				
				for (WeldaNorVegetation vegetation : allSolitaryTrees) {
					EvapoTranspirationResultList results = vegetation
							.getAttribute(GreenWaterProcessor.EVAPO_TRANSPIRATION_RESULTS);
					double r = vegetation.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0;
					double area = r * r * Math.PI;

					// A tree with no result for this hour adds nothing, but its area still counts
					// in totalTreeArea and so lowers the average.
					if (results != null && results.size() > i) {
						sumEtcAll += results.get(i).getEtc() * area; // L/m²/h * m² = L
						sumRunoffAll += results.get(i).getRunoff() * area;
						sumIrrigationAll += results.get(i).getIrrigation() * area;
					}
				}
				
				hourLines.get(i).add(String.format(LOCALE, "%.3f", sumEtcAll)); // Total L/h for all trees
				// Litres divided by m² give mm. For example, trees of 10 m² and 30 m² with ETc 0.5
				// and 0.1 give 5 + 3 = 8 L, and 8 / 40 = 0.2 mm.
				hourLines.get(i).add(String.format(LOCALE, "%.3f", sumEtcAll / totalTreeArea)); // Average mm/h for all trees
				hourLines.get(i)
						.add(String.format(LOCALE, "%.3f", sumEtcAll * LATENT_HEAT_OF_VAPORIZATION * KJ_TO_KWH));
				hourLines.get(i)
						.add(String.format(LOCALE, "%.3f", sumRunoffAll / totalTreeArea));
				
				hourLines.get(i)
						.add(String.format(LOCALE, "%.3f", precipitations.getValues()[i]));
				
				hourLines.get(i)
						.add(String.format(LOCALE, "%.3f", sumIrrigationAll / totalTreeArea));
			}

			// MARK: species average
			for (String currentSpecies : speciesCounts.keySet()) {
				// Columns for species
				double speciesArea = speciesAreas.get(currentSpecies);
				
				// The species name, count, area and largest-tree entries sit above the block's
				// first (Sum) column, and the following six columns are padded empty.
				speciesNameLine.add(currentSpecies);
				
				headerLine.add(SUM_ETC_L);
				speciesCountLine.add(speciesCounts.get(currentSpecies).toString());
				speciesAreaLine.add(String.format(LOCALE, "%.2f", speciesArea));
				largestTreeAreaLine.add(String.format(LOCALE, "%.2f", largestTreeAreaBySpecies.get(currentSpecies)));
				headerLine.add(AVERAGE_ETC_MM);
				addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);
				headerLine.add(EVAPORATIVE_COOLING_KW);
				addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);
				headerLine.add(AVERAGE_IRRIGATION_MM);
				addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);
				headerLine.add(AVERAGE_RUNOFF_MM);
				addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);
				headerLine.add("Average Missing water [mm]");
				addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);
				headerLine.add("Average Water Stress");
				addEmptyColumn(speciesNameLine, speciesCountLine, largestTreeAreaLine, speciesAreaLine);

				// Never null, because every species key in speciesCounts was also added to
				// treesBySpecies.
				List<WeldaNorVegetation> treesOfThisSpecies = treesBySpecies.get(currentSpecies);

				// compute average across all trees of that species
				for (int i = 0; i < 8760; i++) {
					double hourlySumEtcSpecies = 0.0;
					double hourlySumIrrigationSpecies = 0.0;
					double hourlySumMissingWaterSpecies = 0.0;
					double hourlySumStressFactorWeighted = 0.0;
					double hourlySumRunoff = 0.0;
					
					for (WeldaNorVegetation vegetation : treesOfThisSpecies) {
						EvapoTranspirationResultList results = vegetation
								.getAttribute(GreenWaterProcessor.EVAPO_TRANSPIRATION_RESULTS);
						
						if (results != null && results.size() > i) {
							EvapoTranspirationValues values = results.get(i);
							
							double r = vegetation.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0;
							double area = r * r * Math.PI; 
							
							hourlySumEtcSpecies += values.getEtc() * area;
							hourlySumMissingWaterSpecies += values.getMissingWater() * area;
							// Dividing this sum by speciesArea below gives the area-weighted mean
							// stress of the species.
							hourlySumStressFactorWeighted += values.getWaterStress() * area;
							hourlySumIrrigationSpecies += values.getIrrigation() * area;
							hourlySumRunoff += values.getRunoff() * area;
						}
					}

					
					// The seven values are appended in the same order as the seven headers added
					// above, which differs from the all-trees order (irrigation before runoff).
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumEtcSpecies));
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumEtcSpecies / speciesArea));
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumEtcSpecies * LATENT_HEAT_OF_VAPORIZATION * KJ_TO_KWH));
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumIrrigationSpecies / speciesArea));
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumRunoff / speciesArea));
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumMissingWaterSpecies / speciesArea));
					hourLines.get(i).add(String.format(LOCALE, "%.3f", hourlySumStressFactorWeighted / speciesArea));
					
				}
			}

			// MARK: write data into csv
			writer.write(speciesNameLine.toString());
			writer.write(headerLine.toString());
			writer.write(speciesCountLine.toString());
			writer.write(speciesAreaLine.toString());
			writer.write(largestTreeAreaLine.toString());

			for (int i = 0; i < 8760; i++) {
				writer.write(hourLines.get(i).toString());
			}
		} catch (IOException ex) {
			// A failed write is only logged, and the model is still returned with progress set to
			// 1.
			logger.error("Writing result files for {} failed!", csvPath, ex);
		}
		setProgress(1f);
		return model;
	}

	/**
	 * Adds an empty column to all lines
	 */
	private void addEmptyColumn(StringJoiner speciesName, StringJoiner speciesCount,
			StringJoiner largestTreeArea, StringJoiner speciesArea) {
		speciesName.add("");
		speciesCount.add("");
		speciesArea.add("");
		largestTreeArea.add("");
	}

	/**
	 * Adds the et0-values as column. Head on top will be "All".
	 */
	private void addEt0Column(WeldaNorModel model, StringJoiner speciesName,
			StringJoiner headerLine, StringJoiner speciesCount, StringJoiner speciesArea,
			List<StringJoiner> hourLines, StringJoiner largestTreeArea) {
		// The ET0 list must hold a value for each of the 8760 hours.
		Et0List et0List = model.getAttribute(GreenWaterProcessor.ET0);

		speciesName.add("All");
		headerLine.add("et0 [mm]");
		speciesCount.add("");
		speciesArea.add("");
		largestTreeArea.add("");

		for (int i = 0; i < 8760; i++) {
			hourLines.get(i).add(String.format(LOCALE, "%.3f", et0List.get(i)));
		}
	}

	/**
	 * Adds a formatted time-string to every hourLine
	 */
	private void addTimeColumn(List<StringJoiner> hourLines) {
		// 2005 is not a leap year, so 8760 steps run from "01.01 00:00" to "31.12 23:00".
		LocalDateTime time = LocalDateTime.of(2005, 1, 1, 0, 0);

		for (int i = 0; i < 8760; i++) {
			hourLines.get(i).add(time.format(DATE_FORMAT));
			time = time.plusHours(1);
		}
	}

	/**
	 * Prints descriptive information on the file
	 */
	private void writeHeader(WeldaNorModel model, PrintWriter writer, int numTrees,
			double totalTreeArea) throws IOException {
		writeHeaderLine(writer, "Model", model.getCityName());
		writeHeaderLine(writer, "WeldaNor version", InterfaceUtils.getApplicationVersion());
		writeHeaderLine(writer,
				"Max Water Stress (0: irrigation when needed, 1: no irrigation)",
				String.format(LOCALE, "%.1f", maxWaterStress));
		WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);
		Precipitation precipitations = weatherData.getPrecipitation();
		// Thrown before any table line is written, and not caught by processModel.
		if (precipitations == null) {
			throw new IllegalArgumentException("Weatherdata contains no precipitation data");
		}
		// The annual total, summed over all hourly precipitation values.
		double rainSum = Arrays.stream(precipitations.getValues()).sum();
		writeHeaderLine(writer, "Rain", String.format(LOCALE, "%.1f", rainSum), "mm / a");
		writeHeaderLine(writer, "Number of trees", String.valueOf(numTrees));
		writeHeaderLine(writer, "Projected tree area", String.format(LOCALE, "%.1f", totalTreeArea), "m²");
		// Any exception from the lookup or the hull calculation is logged, and a placeholder text
		// is written instead of the area.
		try {
			double squareMeters = ConvexHullCalculator
					.calculateArea(lookupFileNamed(model.getAttribute(ModelAttribute.FILE_NAME)));
			// For example, 25000 m² becomes 2.5 ha.
			double hectares = squareMeters / 10000d;
			writeHeaderLine(writer, "Quarters area", String.format(LOCALE, "%.1f", hectares), "ha");
		} catch (Exception ex) {
			writeHeaderLine(writer, "Quarters area", "Not yet implemented");
			logger.error("Could not read cityGML area", ex);
		}
		writer.write("#\n");
	}

	private void writeHeaderLine(Writer writer, String name, String value) throws IOException {
		writeHeaderLine(writer, name, value, null);
	}

	/**
	 * Writes "# name;value" or "# name;value;unit", for example "# Number of trees;42".
	 */
	private void writeHeaderLine(Writer writer, String name, String value, String unit) throws IOException {
		writer.write("# ");
		writer.write(name);
		writer.write(DELIMITER);
		writer.write(value);
		if (unit != null) {
			writer.write(DELIMITER);
			writer.write(unit);
		}
		writer.write('\n');
	}

	@Override
	protected void resetResults() {
		// no-op
	}

	@Override
	protected void displayResults(WeldaNorModel processedUnit) {
		// no-op
	}

	/**
	 * Takes effect for models processed after the call, because each processModel builds a new
	 * processor from the current value.
	 */
	public void setMaxWaterStress(double maxWaterStress) {
		this.maxWaterStress = maxWaterStress;
	}

	public double getMaxWaterStress() {
		return maxWaterStress;
	}
}
