package de.brideza.loadprofiles;

import java.io.IOException;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Allows us to generate statistically similar LoadProfiles based on the
 * {@link HistogramData} we got from a source LoadProfile.
 */
public class HistogramDataStore {


   /** A map of all months and days of week (actually: only 'generic' days) and their HistogramData. */
   private Map<Integer, Map<DayOfWeek, HistogramData>> monthDayDataMap;


   /**
    * Create a new HistogramDataStore based on the files provided
    * by the config. See HistogramData.createDataFromFile for more
    * information about the file format.
    * 
    * @param config the config to load the files from.
    * @return the created HistogramDataStore.
    * 
    * @throws IOException if the file could not be loaded.
    * @throws ParseException if the data could not be parsed.
    */
   public static HistogramDataStore createHistogramDataStore(HistogramDataConfig config)
         throws IOException, ParseException {
      return new HistogramDataStore(config);
   }


   /**
    * Create a new HistogramDataStore based on the files provided
    * by the config. See HistogramData.createDataFromFile for more
    * information about the file format.
    * 
    * @param config the config to load the files from.
    * @throws IOException if the file could not be loaded.
    * @throws ParseException if the data could not be parsed.
    */
   private HistogramDataStore(HistogramDataConfig config) throws IOException, ParseException {
      // Keys are month values 1 to 12, as returned by LocalDate.getMonthValue.
      monthDayDataMap = new HashMap<>();
      //Month: 1 - 12 -- 1 Januar -- 12 Dezember

      // Winter: January, February, December.
      Map<DayOfWeek, HistogramData> winterMap = new EnumMap<>(DayOfWeek.class);
      // All nine files load eagerly, and the first failure aborts construction. Monday to Friday
      // share one HistogramData instance.
      HistogramData winterWeekDay = HistogramData.createDataFromFile(config.getWinterWeekDayFile());
      HistogramData winterSat = HistogramData.createDataFromFile(config.getWinterSatFile());
      HistogramData winterSun = HistogramData.createDataFromFile(config.getWinterSunFile());
      winterMap.put(DayOfWeek.MONDAY, winterWeekDay);
      winterMap.put(DayOfWeek.TUESDAY, winterWeekDay);
      winterMap.put(DayOfWeek.WEDNESDAY, winterWeekDay);
      winterMap.put(DayOfWeek.THURSDAY, winterWeekDay);
      winterMap.put(DayOfWeek.FRIDAY, winterWeekDay);
      winterMap.put(DayOfWeek.SATURDAY, winterSat);
      winterMap.put(DayOfWeek.SUNDAY, winterSun);

      // Transition: March, April, May, September, October, November.
      Map<DayOfWeek, HistogramData> transMap =
            new EnumMap<>(DayOfWeek.class);
      HistogramData transWeekDay =
            HistogramData.createDataFromFile(config.getTransWeekDayFile());
      HistogramData transSat = HistogramData.createDataFromFile(config.getTransSatFile());
      HistogramData transSun = HistogramData.createDataFromFile(config.getTransSunFile());
      transMap.put(DayOfWeek.MONDAY, transWeekDay);
      transMap.put(DayOfWeek.TUESDAY, transWeekDay);
      transMap.put(DayOfWeek.WEDNESDAY, transWeekDay);
      transMap.put(DayOfWeek.THURSDAY, transWeekDay);
      transMap.put(DayOfWeek.FRIDAY, transWeekDay);
      transMap.put(DayOfWeek.SATURDAY, transSat);
      transMap.put(DayOfWeek.SUNDAY, transSun);

      // Summer: June, July, August.
      Map<DayOfWeek, HistogramData> summerMap =
            new EnumMap<>(DayOfWeek.class);
      HistogramData summerWeekDay =
            HistogramData.createDataFromFile(config.getSummerWeekDayFile());
      HistogramData summerSat = HistogramData.createDataFromFile(config.getSummerSatFile());
      HistogramData summerSun = HistogramData.createDataFromFile(config.getSummerSunFile());
      summerMap.put(DayOfWeek.MONDAY, summerWeekDay);
      summerMap.put(DayOfWeek.TUESDAY, summerWeekDay);
      summerMap.put(DayOfWeek.WEDNESDAY, summerWeekDay);
      summerMap.put(DayOfWeek.THURSDAY, summerWeekDay);
      summerMap.put(DayOfWeek.FRIDAY, summerWeekDay);
      summerMap.put(DayOfWeek.SATURDAY, summerSat);
      summerMap.put(DayOfWeek.SUNDAY, summerSun);

      // All twelve months must be present, because getDataForDate dereferences the lookup without
      // a null check.
      monthDayDataMap.put(1, winterMap);
      monthDayDataMap.put(2, winterMap);

      monthDayDataMap.put(3, transMap);
      monthDayDataMap.put(4, transMap);
      monthDayDataMap.put(5, transMap);

      monthDayDataMap.put(6, summerMap);
      monthDayDataMap.put(7, summerMap);
      monthDayDataMap.put(8, summerMap);

      monthDayDataMap.put(9, transMap);
      monthDayDataMap.put(10, transMap);
      monthDayDataMap.put(11, transMap);

      monthDayDataMap.put(12, winterMap);
   }


   /**
    * Create a new list of new values that is statistically similar to the source data so 
    * this HistogramDataStore was created with between start (inclusive) and end (inclusive).
    *  
    * @param start the start (inclusive) of the curve.
    * @param end the end (inclusive) of the curve.
    * @param r the random generator to use.
    * @param goalConsumption the consumption each day's curve is scaled to.
    * @return a list with all the values required.
    */
   public List<Double> createCurveForDateInterval(LocalDate start, LocalDate end,
         Random r, double goalConsumption) {
      // When start equals end, exactly one day is generated.
      if (end.isBefore(start)) {
         throw new IllegalArgumentException("end cannot be before start");
      }

      List<Double> values = new ArrayList<>();

      // Create data day by day and add the values to the resulting list.
      LocalDate ld = start;
      // Inclusive loop: days are appended in date order. Each day adds as many values as its file
      // has lines, which can differ between seasons and day types.
      while (ld.isBefore(end) || ld.isEqual(end)) {
         // Each day is scaled to goalConsumption separately. The total for a range is not scaled.
         // One Random is shared across days, so a seeded generator reproduces the whole range.
         values.addAll(getDataForDate(ld).createCurve(r, goalConsumption));
         ld = ld.plusDays(1);
      }

      return values;
   }

   /**
    * Create a new list of new values that is statistically similar to the source data so 
    * this HistogramDataStore was created with between start (inclusive) and end (inclusive).
    *  
    * @param start the start (inclusive) of the curve.
    * @param end the end (inclusive) of the curve.
    * @param r the random generator to use.
    * @return a list with all the values required.
    */
   public List<Double> createCurveForDateInterval(LocalDate start, LocalDate end, Random r) {
      if (end.isBefore(start)) {
         throw new IllegalArgumentException("end cannot be before start");
      }

      List<Double> values = new ArrayList<>();

      // Create data day by day and add the values to the resulting list.
      LocalDate ld = start;
      while (ld.isBefore(end) || ld.isEqual(end)) {
         // Uses the base consumption, so values stay at factor 1.
         values.addAll(getDataForDate(ld).createCurve(r));
         ld = ld.plusDays(1);
      }

      return values;
   }

   /**
    * Get the HistogramData for a specific date.
    * 
    * @param date the date to get the HistogramData for.
    * @return the HistogramData.
    */
   private HistogramData getDataForDate(LocalDate date) {
      // Find the statistics based on the definitions we collected for this datastore, like winter,
      // summer, etc.
      int month = date.getMonthValue();
      DayOfWeek dow = date.getDayOfWeek();

      // Only the month and the day of week select the data. Holidays are treated like any other
      // day with the same weekday.
      return monthDayDataMap.get(month).get(dow);
   }
}
