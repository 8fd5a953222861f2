package de.brideza.loadprofiles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * This class holds information about data from a histogram (or at least a
 * smoothed to fitted curve). It also allows us to generate statistically
 * similar copies of those intervals.
 */
public class HistogramData {

   /** The number format used to parse numbers. */
   private static final NumberFormat NF = NumberFormat.getNumberInstance(Locale.GERMANY);

   /** The base consumption all the data is normalised to. */
   private static final double BASE_CONSUMPTION = 4320;

   /** A list of all the bucket intervals that make up the data. */
   private List<List<BucketInterval>> classesStore;

   /**
    * Create the Histogram Data from a file.
    * 
    * The following formatting is expected, it is load from this file:
    *  <li> Every line represents one time period, another line marks the start
    * of the next time period.
    * <li>
    * Every value is separated by a ";" from the other values.
    * <li>
    * Every value is a Bucket Interval. It always consists of 5 values, the
    * lower bound of the interval, the upper bound of the interval, the count
    * of how many entries are in this interval, the minimum distance to the last
    * value and the maximum distance to the last value.
    * 
    * @param file the path of the file to load.
    * @return the histogram data loaded from the file.
    * @throws IOException if the file could not be read.
    * @throws ParseException if the formating of the file is not as expected.
    */
   public static HistogramData createDataFromFile(String file)
         throws IOException, ParseException {
      List<List<BucketInterval>> classesStore = new ArrayList<List<BucketInterval>>();

      // The path is resolved relative to this class's package unless it starts with "/". A missing
      // resource makes the reader constructor throw NullPointerException.
      try (BufferedReader br =
            new BufferedReader(
                  new InputStreamReader(HistogramData.class.getResourceAsStream(file)));) {
         String line = null;

         while ((line = br.readLine()) != null) {
            ArrayList<BucketInterval> classes = new ArrayList<BucketInterval>();
            // from;to;count;minNextBound;maxNextBound
            String[] split = line.split(";");
            // A line must hold a multiple of five fields. A shorter tail group throws
            // ArrayIndexOutOfBoundsException. An empty line gives one empty field, which fails to
            // parse.
            for (int i = 0; i < split.length; i += 5) {
               // Numbers use the German format: "," is the decimal separator and "." a grouping
               // separator, so "1,5" parses as 1.5.
               double from = NF.parse(split[i + 0]).doubleValue();
               double to = NF.parse(split[i + 1]).doubleValue();
               // The count is parsed with Integer.parseInt, so it must be a plain integer without
               // separators.
               int count = Integer.parseInt(split[i + 2]);
               double nextBoundMin = NF.parse(split[i + 3]).doubleValue();
               double nextBoundMax = NF.parse(split[i + 4]).doubleValue();

               BucketInterval bi =
                     new BucketInterval(from, to, count, nextBoundMin,
                           nextBoundMax);
               bi.setCount(count);
               classes.add(bi);
            }

            // Each line becomes one period, and createCurve emits exactly one value per period.
            classesStore.add(classes);
         }
      }

      return new HistogramData(classesStore);
   }

   /**
    * Create a new instance of HistogramData from already parsed bucket
    * intervals.
    * 
    * @param classesStore the classes for this HistogramData.
    */
   private HistogramData(List<List<BucketInterval>> classesStore) {
      super();
      this.classesStore = classesStore;
   }


   /**
    * Create a new curve with new values that is similar to the old curve, ie
    * it is based on the same statistics. This also creates a curve that is as
    * long as the source that was used for the statistics.
    *  
    * @param r the random number generator to use to generate the points.
    * @return a list of new values for the curve.
    */
   public List<Double> createCurve(Random r) {
      return createCurve(r, BASE_CONSUMPTION);
   }

   /**
    * Create a new curve with new values that is similar to the old curve, ie
    * it is based on the same statistics. This also creates a curve that is as
    * long as the source that was used for the statistics.<br>
    * The values of the curve are scaled by goalConsumption relative to the
    * base consumption the data is normalised to.
    *  
    * @param r the random number generator to use to generate the points.
    * @param goalConsumption the consumption of the resulting curve.
    * @return a list of new values for the curve.
    */
   public List<Double> createCurve(Random r, double goalConsumption) {
      // A goal of 8640 gives a factor of 2.0; the default overload gives 1.0.
      final double factor = goalConsumption / BASE_CONSUMPTION;
      List<Double> newPoints = new ArrayList<Double>();

      // The first period never uses bounds because there is no previous value yet.
      boolean useBounds = false;
      BucketInterval previousInterval = null;
      double previousValue = 0;

      for (List<BucketInterval> classes : classesStore) {
         if (useBounds && previousInterval != null) {
            // Compute the new goal bounds of the next value.
            double goalValueMin = previousValue + previousInterval.getNextBoundMin();
            double goalValueMax = previousValue + previousInterval.getNextBoundMax();

            // Keep only the intervals overlapping the goal bounds.
            List<BucketInterval> newClasses = new ArrayList<>();
            for (BucketInterval interval : classes) {
               // All comparisons are strict, so an interval that only touches the goal range at an
               // endpoint is not kept.
               if ((interval.getFrom() > goalValueMin && interval.getFrom() < goalValueMax)
                     || (interval.getTo() > goalValueMin && interval.getTo() < goalValueMax)
                     || (goalValueMin > interval.getFrom() && goalValueMax < interval.getTo())) {

                  newClasses.add(interval);
               }
            }

            // Number of entries in the remaining intervals.
            Integer sum = newClasses.stream().collect(
                  Collectors.summingInt(BucketInterval::getCount));

            // With no entries in range, the full list is used and no bounds check is applied to
            // this period's draw.
            if (sum == 0) {
               // Don't use any new bounds for this set of points if there was no value added to
               // the valid classes.
               useBounds = false;
            } else {
               classes = newClasses;
            }
         }

         // Total number of entries, used to pick an interval weighted by its count.
         int numPoints = classes.stream().collect(Collectors.summingInt(BucketInterval::getCount));

         // Generate the point again until it lies within the bounds of the previous value.
         boolean restart = true;
         while (restart) {
            restart = false;

            // This determines in which interval the next value will be generated.
            int nextValueIndex = r.nextInt(numPoints);
            int tempSum = 0;

            BucketInterval resultingInterval = null;

            // Find the interval to which the index belongs.
            for (BucketInterval clazz : classes) {
               tempSum += clazz.getCount();
               if (nextValueIndex < tempSum) {
                  resultingInterval = clazz;
                  break;
               }
            }
            if (resultingInterval == null) {
               throw new IllegalStateException("Could not find interval for index " + nextValueIndex);
            }

            // Calculate the new Value for the new entry.
            double newValue = resultingInterval.getFrom();
            // Uniform in [from, to).
            newValue += r.nextDouble() * (resultingInterval.getTo() - resultingInterval.getFrom());

            // Make sure the new value is in the right bounds for the last value.
            if (useBounds && !previousInterval.containsInNextBounds(newValue, previousValue)) {
               // Recreate the last point again if the new value is not within bounds.
               restart = true;
               continue;
            }

            // Remember the new value.
            previousValue = newValue;
            // The value is stored before scaling, so the bounds of the next period compare in
            // normalised units.
            previousInterval = resultingInterval;

            newValue *= factor;

            newPoints.add(newValue);
         }

         // The bounds of the chosen interval are only used for the next value if it had entries.
         useBounds = true;
         // previousInterval is always set here, because the retry loop only exits after assigning
         // it.
         if (previousInterval.getCount() <= 0) {
            useBounds = false;
         }
      }

      return newPoints;
   }
}
