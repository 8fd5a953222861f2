/*
 * Loads standard electrical load profiles from semicolon-separated CSV resources into shared
 * constants while the class is initialized, and copies a profile's columns into the nine season
 * and day-type slots of an ElectricalLoadProfiles object. parseProfile turns each resource into
 * nine column lists of 96 values, the private constructor pairs them with a name, and
 * convertToProfiles picks columns by index for each slot.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ElectricalLoadProfiles;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Profile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StandardLoadProfile {

	/**
	 * Its values are null, so getValues returns null and convertToProfiles on it throws
	 * NullPointerException at the first values.get.
	 */
	public static final StandardLoadProfile NONE = new StandardLoadProfile("None", null); // Profile without any values
	
	// Must be initialized before the profiles below are parsed
	private static final NumberFormat CSV_FORMAT = NumberFormat.getNumberInstance(Locale.GERMAN);

	/**
	 * Each constant parses its resource during class initialization, so a failure in parseProfile
	 * reaches the first user of the class as ExceptionInInitializerError.
	 */
	public static final StandardLoadProfile H0 = new StandardLoadProfile("H0", parseProfile("/H0.csv"));
	public static final StandardLoadProfile G0 = new StandardLoadProfile("G0", parseProfile("/G0.csv")); 
	public static final StandardLoadProfile G1 = new StandardLoadProfile("G1", parseProfile("/G1.csv")); 
	public static final StandardLoadProfile G2 = new StandardLoadProfile("G2", parseProfile("/G2.csv")); 
	public static final StandardLoadProfile G3 = new StandardLoadProfile("G3", parseProfile("/G3.csv")); 
	public static final StandardLoadProfile G4 = new StandardLoadProfile("G4", parseProfile("/G4.csv")); 
	public static final StandardLoadProfile G5 = new StandardLoadProfile("G5", parseProfile("/G5.csv")); 
	public static final StandardLoadProfile G6 = new StandardLoadProfile("G6", parseProfile("/G6.csv"));
	public static final StandardLoadProfile L0 = new StandardLoadProfile("L0", parseProfile("/L0.csv")); 
	public static final StandardLoadProfile L1 = new StandardLoadProfile("L1", parseProfile("/L1.csv")); 
	public static final StandardLoadProfile L2 = new StandardLoadProfile("L2", parseProfile("/L2.csv"));
	/**
	 * Holds the eleven parsed profiles in declaration order; NONE is not included.
	 */
	public static final StandardLoadProfile [] LOAD_PROFILES = new StandardLoadProfile[] { H0, G0, G1, G2, G3, G4, G5, G6, L0, L1, L2 };

	private String name;
	/**
	 * Nine column lists, one per CSV column after the first, each holding 96 values, one per
	 * quarter hour of a day.
	 */
	private List<List<Double>> values;

	/**
	 * Parses the CSV file with the given name to a list of list of doubles. The
	 * outer list always contains nine elements, one for each column in the
	 * profile. The inner lists contain the values of the first
	 * <code>24*4</code> data rows (the time series has a resolution of 4 points
	 * per hour).
	 * 
	 * @param name
	 *            The resource name of the CSV file, for example "/H0.csv"
	 */
	private static List<List<Double>> parseProfile(String name) { 
		// The numbers use the German comma as decimal mark, so a comma separator would split them.
		final CSVParser parser = new CSVParserBuilder().withSeparator(';').build();

		// The leading slash resolves the name from the classpath root; three header lines are
		// skipped, so strings.get(0) is the first data row.
		final CSVReader reader = new CSVReaderBuilder(new InputStreamReader(StandardLoadProfile.class.getResourceAsStream(name)))
		                            .withCSVParser(parser)
		                            .withSkipLines(3)
		                            .build();
		
		final List<List<Double>> result = new ArrayList<>();
		for (int i = 0; i < 9; ++i) {
			result.add(new ArrayList<>());
		}
		
		try {
			final List<String []> strings = reader.readAll();
			// Only 96 rows (24 hours at four per hour) are read and extra rows are ignored; fewer
			// rows throw IndexOutOfBoundsException, which the catch below does not wrap.
			for (int i = 0; i < 96; ++i) {
				final String [] values = strings.get(i);
				for (int j = 0; j < 9; ++j) {
					final List<Double> profile = result.get(j);
					// Cell 0 is skipped and cells 1 to 9 go to columns 0 to 8, parsed in German
					// format, so "0,25" becomes 0.25; a row with fewer than ten cells throws
					// ArrayIndexOutOfBoundsException.
					profile.add(CSV_FORMAT.parse(values[j+1]).doubleValue());
				}
			}
			
			return result;
		} catch (IOException | CsvException | ParseException ex) {
			// Read, CSV and number-format failures become one unchecked exception carrying the
			// resource name.
			throw new IllegalStateException("Could not parse profile " + name, ex);
		}
	}
	
	private StandardLoadProfile(String name, List<List<Double>> values) {
		this.name = name;
		this.values = values;
	}
	
	/**
	 * Replaces all nine slots of the given profiles with new Profile objects whose source is this
	 * profile's name. Columns 0, 1 and 2 feed winter Saturday, Sunday and weekday; columns 3 to 5
	 * the same days in summer; columns 6 to 8 in the transition season.
	 */
	public void convertToProfiles(ElectricalLoadProfiles profiles) {
		Profile winterWeekday = new Profile();
		winterWeekday.setSource(name);
		winterWeekday.getValues().addAll(values.get(2)); // winterWeekday
		profiles.setWinterWeekday(winterWeekday);
		
		Profile winterSaturday = new Profile();
		winterSaturday.setSource(name);
		winterSaturday.getValues().addAll(values.get(0)); // winterSaturday
		profiles.setWinterSaturday(winterSaturday);
		
		Profile winterSunday = new Profile();
		winterSunday.setSource(name);
		winterSunday.getValues().addAll(values.get(1)); // winterSunday
		profiles.setWinterSunday(winterSunday);
		
		Profile summerWeekday = new Profile();
		summerWeekday.setSource(name);
		summerWeekday.getValues().addAll(values.get(5)); // summerWeekday
		profiles.setSummerWeekday(summerWeekday);
		
		Profile summerSaturday = new Profile();
		summerSaturday.setSource(name);
		summerSaturday.getValues().addAll(values.get(3)); // summerSaturday
		profiles.setSummerSaturday(summerSaturday);
		
		Profile summerSunday = new Profile();
		summerSunday.setSource(name);
		summerSunday.getValues().addAll(values.get(4)); // summerSunday
		profiles.setSummerSunday(summerSunday);
		
		Profile transitionWeekday = new Profile();
		transitionWeekday.setSource(name);
		transitionWeekday.getValues().addAll(values.get(8)); // transitionWeekday
		profiles.setTransitionWeekday(transitionWeekday);
		
		Profile transitionSaturday = new Profile();
		transitionSaturday.setSource(name);
		transitionSaturday.getValues().addAll(values.get(6)); // transitionSaturday
		profiles.setTransitionSaturday(transitionSaturday);
		
		Profile transitionSunday = new Profile();
		transitionSunday.setSource(name);
		transitionSunday.getValues().addAll(values.get(7)); // transitionSunday
		profiles.setTransitionSunday(transitionSunday);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored lists themselves, shared by every user of a constant, so changing them
	 * alters that profile everywhere.
	 */
	public List<List<Double>> getValues() {
		return values;
	}
}
