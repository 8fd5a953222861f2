/*
 * Minimum and maximum of a double array; an empty array gives NaN rather than throwing.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.Arrays;

/**
 * Smallest and largest of some values.
 */
public final class Statistics {

  private Statistics() {
  }

  public static double min(double[] values) {
    return Arrays.stream(values).min().orElse(Double.NaN);
  }

  public static double max(double[] values) {
    return Arrays.stream(values).max().orElse(Double.NaN);
  }
}
