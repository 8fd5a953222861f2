/*
 * Reads semicolon-separated histogram rows from a classpath resource and samples synthetic curves
 * from them, one value per row. Each Row stores prefix sums of its bucket counts, so a random
 * index in [0, total) maps to a bucket by binary search. createCurve walks the rows in order and
 * carries the previous value and bucket forward. The previous bucket's next-bound offsets narrow
 * which buckets of the next row may be drawn, and draws outside them are repeated.
 */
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

public class HistogramData {

    private static final NumberFormat NF = NumberFormat.getNumberInstance(Locale.GERMANY);
    /**
     * createCurve(r) passes this as the goal, so its scale factor is 1 and samples stay unscaled.
     */
    private static final double BASE_CONSUMPTION = 4320.0;

    private final Row[] rows;

    private static final class Row {

        final BucketInterval[] buckets; // sorted by from
        final double[] from;
        final double[] to;
        final int[] cumCount; // cumCount[i] = sum_{k<i} count[k], cumCount has length n+1
        final int total;

        /**
         * The searches in createCurve assume from and to ascend in bucket order. Example: counts
         * 2, 3, 5 give cumCount 0, 2, 5, 10 and total 10.
         */
        Row(List<BucketInterval> classes) {
            final int n = classes.size();
            this.buckets = classes.toArray(new BucketInterval[0]);
            this.from = new double[n];
            this.to = new double[n];
            this.cumCount = new int[n + 1];
            for (int i = 0; i < n; i++) {
                final BucketInterval b = this.buckets[i];
                this.from[i] = b.getFrom();
                this.to[i] = b.getTo();
                this.cumCount[i + 1] = this.cumCount[i] + b.getCount();
            }
            this.total = this.cumCount[n];
        }
    }

    public static HistogramData createDataFromFile(String file) throws IOException, ParseException {
        final List<Row> rows = new ArrayList<>();

        // Class.getResourceAsStream returns null for a missing resource, and InputStreamReader
        // then throws NullPointerException. Each line becomes one Row, which is one point of every
        // generated curve.
        try (final var br = new BufferedReader(new InputStreamReader(HistogramData.class.getResourceAsStream(file)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                final var classes = new ArrayList<BucketInterval>();
                final String[] split = line.split(";");
                // Fields come in groups of five: from, to, count, nextBoundMin, nextBoundMax. A
                // trailing incomplete group throws ArrayIndexOutOfBoundsException, and decimals
                // use the German comma, e.g. "1,5".
                for (int i = 0; i < split.length; i += 5) {
                    final double from = NF.parse(split[i + 0]).doubleValue();
                    final double to = NF.parse(split[i + 1]).doubleValue();
                    final int count = Integer.parseInt(split[i + 2]);
                    final double nextBoundMin = NF.parse(split[i + 3]).doubleValue();
                    final double nextBoundMax = NF.parse(split[i + 4]).doubleValue();
                    final var bi = new BucketInterval(from, to, count, nextBoundMin, nextBoundMax);
                    bi.setCount(count);
                    classes.add(bi);
                }
                rows.add(new Row(classes));
            }
        }
        return new HistogramData(rows.toArray(new Row[0]));
    }

    private HistogramData(Row[] rows) {
        this.rows = rows;
    }

    public float[] createCurve(Random r) {
        return createCurve(r, BASE_CONSUMPTION);
    }
    
    public float[] createCurve(Random r, double goalConsumption) {
        // Example: goalConsumption 8640 gives factor 2 and doubles every sampled value.
        final double factor = goalConsumption / BASE_CONSUMPTION;
        final var newPoints = new float[rows.length];
        boolean useBounds = false;
        BucketInterval previousInterval = null;
        double previousValue = 0.0;
        for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
            final Row row = rows[rowIndex];
            int lo = 0;
            int hi = row.buckets.length - 1;
            int numPoints = row.total;
            // The allowed range is previousValue plus the previous bucket's offsets. Example: from
            // 0, 10, 20 and to 10, 20, 30 with range [12, 18] give the window [1, 1].
            if (useBounds && previousInterval != null) {
                final double goalValueMin = previousValue + previousInterval.getNextBoundMin();
                final double goalValueMax = previousValue + previousInterval.getNextBoundMax();
                final int windowLo = firstIndexWithToGreater(row.to, goalValueMin);
                final int windowHi = lastIndexWithFromLess(row.from, goalValueMax);
                final int windowPoints = windowLo <= windowHi ? (row.cumCount[windowHi + 1] - row.cumCount[windowLo]) : 0;
                // No bucket overlaps the range, so this row draws from all buckets and the
                // acceptance test below is skipped.
                if (windowPoints == 0) {
                    useBounds = false;
                } else {
                    lo = windowLo;
                    hi = windowHi;
                    numPoints = windowPoints;
                }
            }
            boolean restart = true;
            while (restart) {
                restart = false;
                // Draws an index weighted by count within the window; nextInt throws if numPoints
                // is 0, so every row needs a positive total.
                final int nextValueIndex = r.nextInt(numPoints);
                // Offsetting by cumCount[lo] keeps the target inside the window's share of the
                // prefix sums.
                final int target = row.cumCount[lo] + nextValueIndex;
                final int idx = bucketIndexForCumulative(row.cumCount, lo, hi, target);
                final BucketInterval resultingInterval = row.buckets[idx];
                double newValue = resultingInterval.getFrom();
                newValue += r.nextDouble() * (resultingInterval.getTo() - resultingInterval.getFrom());
                // Rejection sampling: the draw repeats until the previous bucket accepts the new
                // value relative to previousValue.
                if (useBounds && !previousInterval.containsInNextBounds(newValue, previousValue)) {
                    restart = true;
                } else {
                    // The unscaled value is kept for the next row's bounds, so scaling never
                    // shifts the bound ranges.
                    previousValue = newValue;
                    previousInterval = resultingInterval;
                    newValue *= factor;
                    newPoints[rowIndex] = (float) newValue;
                }
            }
            useBounds = true;
            if (previousInterval.getCount() <= 0) {
                useBounds = false;
            }
        }
        return newPoints;
    }

    /**
     * Index des ersten Buckets j in [0, length) mit to[j] > value.
     */
    private static int firstIndexWithToGreater(double[] to, double value) {
        int lo = 0;
        int hi = to.length;
        while (lo < hi) {
            final int mid = (lo + hi) >>> 1;
            if (to[mid] > value) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        // Returns to.length when no to exceeds value, which makes windowLo greater than windowHi
        // in createCurve.
        return lo;
    }

    /**
     * Index des letzten Buckets j in [0, length) mit from[j] < value; -1 falls keiner existiert.
     */
    private static int lastIndexWithFromLess(double[] from, double value) {
        int lo = 0;
        int hi = from.length;
        while (lo < hi) {
            final int mid = (lo + hi) >>> 1;
            // Finds the first from >= value; the bucket just before it is the last with from <
            // value.
            if (from[mid] >= value) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        return lo - 1;
    }

    /**
     * Liefert das Bucket (absoluter Index in buckets), das den kumulativen Index target enthält.
     */
    private static int bucketIndexForCumulative(int[] cumCount, int lo, int hi, int target) {
        // Suche kleinstes bi in [lo, hi] mit cumCount[bi + 1] > target
        while (lo < hi) {
            final int mid = (lo + hi) >>> 1;
            // Example: with cumCount 0, 2, 5, 10 and target 4, cumCount[2] = 5 > 4, so bucket 1 is
            // returned.
            if (cumCount[mid + 1] <= target) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

}
