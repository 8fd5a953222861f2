package de.pelvera.stuttgart.weldanor2.datastructure.irradiance;

import java.util.List;

public final class RadiationUtils {

  /**
   * The number of days per month (starting with january)
   */
  private static final int[] DAYS_PER_MONTH = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
  
  private RadiationUtils(){
    throw new AssertionError("Utility class should not be instantiated");
  }
  
  /**
   * Day-weighted yearly mean for a 365-day year; needs at least 12 values. Example: every month
   * 100 gives 36500/365 = 100.
   */
  public static float getYearlyAverageFromMonthlyValues(List<Integer> monthlyValues){
    float totalValue = 0f;
    for(int m = 0; m < 12; m++){
      totalValue += monthlyValues.get(m) * DAYS_PER_MONTH[m];
    }

    return totalValue / 365;
  }
  
  
  /**
   * Java division truncates toward zero, so negatives need a negative offset. Example with
   * resolution 5: 7 gives 5, 8 gives 10, -8 gives -10. Resolution must not be zero.
   */
  public static int roundIntegerToNearestMultiple(int n, int resolution){
    int offset = (n >= 0) ? resolution/2  // round to nearest rather than to lowest
                          : -resolution/2;  // for negative numbers (default is to lowest),
                                      // add (subtract) half the resolution to 'n' so that round to nearest
    return (n+offset) / resolution * resolution;
  }   
}
