/*
 * Spreads each zone's monthly space heating demand over the hours of a year in proportion to that
 * hour's degree hours, and builds descending load duration curves per zone and for the whole
 * model. The constructor checks for a full hourly year of ambient temperature and precomputes
 * daily means and one timestamp per hour. process then walks the zones of every non-excluded
 * building part. Each zone's hourly demand is also added into one shared totalHourlyDemand array
 * that is never reset, so model totals keep accumulating across process calls on the same
 * instance.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hourly heat demand calculation based on VDI 4710.
 *
 * <p>
 * The monthly space heating demand of each zone is distributed to hourly values using the
 * degree hours of its primary usage zone.
 */
public class HourlyHeatDemandVDI4710 extends FunctionalWorkflowStep<WeldaNorModel> {

  /**
   * 365 × 24; the constructor requires exactly this span, so a year containing Feb 29 is rejected.
   */
  public static final int HOURS_IN_YEAR = 8760;
  private static final int DAYS_IN_YEAR = 365;
  private static final int MONTHS_IN_YEAR = 12;
  private static final TemporalAmount TIMESTEP = Duration.ofHours(1);
  private final double[] dailyTemperatures = new double[DAYS_IN_YEAR];
  private final double[] hourlyTemperatures;
  /**
   * One entry per hour from start inclusive to end exclusive; index i lines up with
   * hourlyTemperatures[i] and every per-hour array built here.
   */
  private List<LocalDateTime> times;
  /**
   * Accumulates the demand of every heated zone hour by hour; unheated zones add nothing.
   */
  private final float[] totalHourlyDemand = new float[HOURS_IN_YEAR];
  private boolean nightReduction = true;
  public static final ZoneAttribute<float[]> HOURLY_SPACE_HEATING =
      new ZoneAttribute<>("HOURLY_SPACE_HEATING", float[].class, true);

  public static final ZoneAttribute<float[]> SPACE_HEATING_LOAD_DURATION_CURVE =
      new ZoneAttribute<>("SPACE_HEATING_LOAD_DURATION_CURVE", float[].class, true);


  public static final ModelAttribute<float[]> TOTAL_HOURLY_SPACE_HEATING =
      new ModelAttribute<>("TOTAL_HOURLY_SPACE_HEATING", float[].class, true);

  public static final ModelAttribute<float[]> TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE =
      new ModelAttribute<>("TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE", float[].class, true);


  /**
   * Instantiate a new HourlyHeatDemand calculator with the given weather data.
   *
   * @param ambientTemperature hourly weather data for a complete year
   */
  public HourlyHeatDemandVDI4710(AmbientTemperature ambientTemperature) {
    // Night reduction is on by default.
    this(ambientTemperature, true);
  }

  /**
   * Instantiates a new HourlyHeatDemand calculator with the given weather data,
   * whether the night reduction is on.
   *
   * @param ambientTemperature hourly weather data for a complete year
   * @param nightReduction     is the night reduction on
   */
  public HourlyHeatDemandVDI4710(AmbientTemperature ambientTemperature, boolean nightReduction) {
    this.hourlyTemperatures = ambientTemperature.getValues();
    // The series is checked to be hourly and to span 8760 hours before daily means read its first
    // 365 × 24 values.
    checkAmbientTemperatureIsHourly(ambientTemperature);
    calculateDailyTemperatures(hourlyTemperatures);
    LocalDateTime start = ambientTemperature.getDateStart();
    LocalDateTime end = ambientTemperature.getDateEnd();
    times = new ArrayList<>();
    for (LocalDateTime time = start; time.isBefore(end); time = time.plus(TIMESTEP)) {
      times.add(time);
    }
    this.nightReduction = nightReduction;
  }

  @Override
  protected void process(WeldaNorModel model) throws WorkflowStepException {
    simulate(model);
  }

  private void simulate(WeldaNorModel model) {

    for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
      for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
        if (part.isExcluded()) {
          continue;
        }
        for (Zone zone : part.getZones()) {
          calculateAndSaveHourlyDemand(zone);
        }
      }
    }

    // Set only after every zone has been added, so the total and its curve cover the whole model.
    model.setAttribute(TOTAL_HOURLY_SPACE_HEATING, totalHourlyDemand);
    float[] loadDurationCurveValues = sortInDescendingOrder(totalHourlyDemand);
    model.setAttribute(TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE, loadDurationCurveValues);

  }

  private void calculateAndSaveHourlyDemand(Zone zone) {
    final UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
    final double[] monthlyHeatDemand = zone.getAttribute(ZoneAttribute.MONTHLY_SPACE_HEATING);

    // Only the first usage zone decides whether the zone is heated and supplies the setpoint and
    // setback temperatures.
    if (usageZones != null && usageZones.get(0).isHeated()) {
      UsageZone primaryUsageZone = usageZones.get(0);
      double[] degreeHours = calculateDegreeHours(
              primaryUsageZone.getHeatingSetpointTemperature(),
              primaryUsageZone.getHeatingSetbackTemperature()
      );
      double[] degreeMonths = calculateDegreeMonths(degreeHours);
      float[] hourlyDemand = calculateHourlyDemand(monthlyHeatDemand, degreeMonths, degreeHours);
      zone.setAttribute(HOURLY_SPACE_HEATING, hourlyDemand);
      zone.setAttribute(SPACE_HEATING_LOAD_DURATION_CURVE, sortInDescendingOrder(hourlyDemand));
    } else {
      // Unheated zones, or zones without usage zones, still get 8760 zeros, so readers of the
      // curve such as HeatStorageProcessor always find a full array.
      zone.setAttribute(HOURLY_SPACE_HEATING, new float[HOURS_IN_YEAR]);
      zone.setAttribute(SPACE_HEATING_LOAD_DURATION_CURVE, new float[HOURS_IN_YEAR]);
    }
  }

  private void checkAmbientTemperatureIsHourly(AmbientTemperature ambientTemperature) {
    if (ambientTemperature.getTimeStepUnit() != ChronoUnit.HOURS) {
      throw new IllegalArgumentException("Ambient temperature should be hourly.");
    }
    if (ambientTemperature.getTimeSpanDuration().toHours() != HOURS_IN_YEAR) {
      throw new IllegalArgumentException("Ambient temperature should be for a complete year.");
    }
  }

  /**
   * Day d averages hours 24d to 24d+23; the sum adds onto the field's initial zeros, so it holds
   * only for a single constructor call.
   */
  private void calculateDailyTemperatures(double[] hourlyTemperatures) {
    for (int day = 0; day < DAYS_IN_YEAR; day++) {
      for (int hour = 0; hour < 24; hour++) {
        dailyTemperatures[day] += hourlyTemperatures[day * 24 + hour] / 24.0;
      }
    }
  }

  /**
   * Sums the degree hours into calendar months, using the month of the matching timestamp.
   */
  private double[] calculateDegreeMonths(double[] degreeHours) {
    double[] degreeMonths = new double[MONTHS_IN_YEAR];
    int hourOfTheYear = 0;
    for (LocalDateTime time : times) {
      degreeMonths[time.getMonthValue() - 1] += degreeHours[hourOfTheYear];
      hourOfTheYear++;
    }
    return degreeMonths;
  }

  /**
   * Every hour of a day whose mean exceeds the setback temperature, or that falls outside
   * October–April, gets zero. Other hours measure against the setpoint while heating is on and
   * against the setback otherwise, clamped at zero. For example, with setpoint 20, setback 16 and
   * −2 °C outside, hour 3 gives 18 under night reduction and hour 12 gives 22.
   */
  private double[] calculateDegreeHours(double setPointTemperature, double setBackTemperature) {
    double[] degreeHours = new double[HOURS_IN_YEAR];
    int hourOfTheYear = 0;
    for (LocalDateTime time : times) {
      double dailyTemperature = dailyTemperatures[time.getDayOfYear() - 1];
      if (dailyTemperature > setBackTemperature || !isHeatingSeason(time)) {
        degreeHours[hourOfTheYear] = 0;
      } else {
        if (isHeatingOn(time.getHour())) {
          degreeHours[hourOfTheYear] =
              Math.max(0, setPointTemperature - hourlyTemperatures[hourOfTheYear]);
        } else {
          degreeHours[hourOfTheYear] =
              Math.max(0, setBackTemperature - hourlyTemperatures[hourOfTheYear]);
        }
      }
      hourOfTheYear++;
    }
    return degreeHours;
  }

  /**
   * Each hour takes its share of the month's degree-hour sum, so the hours of a month add back up
   * to its monthly demand. For example, 3100 for January over 15500 degree hours gives 0.2 per
   * degree hour, and an hour with 18 gets 3.6. Months whose sum is zero are skipped, which avoids
   * dividing by zero.
   */
  private float[] calculateHourlyDemand(double[] monthlyDemand, double[] degreeMonths,
                                        double[] degreeHours) {
    int hourOfTheYear = 0;
    double demand = 0;
    float[] hourlyDemand = new float[HOURS_IN_YEAR];
    for (LocalDateTime time : times) {
      if (isHeatingSeason(time) && degreeMonths[time.getMonthValue() - 1] > 0) {
        int month = time.getMonthValue() - 1;
        demand = monthlyDemand[month] / degreeMonths[month] * degreeHours[hourOfTheYear];
        hourlyDemand[hourOfTheYear] = (float) demand;
        // The double value goes into the shared total, and the float rounding applies only to the
        // per-zone array.
        totalHourlyDemand[hourOfTheYear] += demand;
      }
      hourOfTheYear++;
    }
    return hourlyDemand;
  }

  /**
   * Sorts a copy in ascending order and then reverses it in place, leaving the input untouched.
   * For example, [3, 1, 2] becomes [1, 2, 3] and then [3, 2, 1]; for an odd length the middle
   * element stays put.
   */
  private float[] sortInDescendingOrder(float[] hourlyDemand) {
    float[] clone = hourlyDemand.clone();
    Arrays.sort(clone);
    for (int i = 0; i < clone.length / 2; i++) {
      float temp = clone[i];
      clone[i] = clone[clone.length - 1 - i];
      clone[clone.length - 1 - i] = temp;
    }
    return clone;
  }

  private boolean isHeatingSeason(LocalDateTime time) {
    // October through April inclusive.
    return time.getMonthValue() <= 4 || time.getMonthValue() >= 10;
  }

  private boolean isHeatingOn(int hour) {
    if (nightReduction) {
      // Hours 6 to 22 inclusive (17 hours) count as heating on; hours 23 to 5 use the setback
      // temperature.
      return hour <= 22 && hour >= 6;
    }
    return true;
  }

  /**
   * Get all the times for which the hourly ambient temperature is known.
   *
   * @return a List of all known times
   */
  public List<LocalDateTime> getTimes() {
    // Returns the field itself, one timestamp per hour of the ambient series.
    return times;
  }

  /**
   * Get the daily ambient temperature values calculated with a simple time average.
   *
   * @return daily known ambient temperatures
   */
  public double[] getDailyTemperatures() {
    return dailyTemperatures;
  }

  @Override
  public Requirements getRequirementsFor(WeldaNorModel model) {
    return Requirements.none();
  }
}
