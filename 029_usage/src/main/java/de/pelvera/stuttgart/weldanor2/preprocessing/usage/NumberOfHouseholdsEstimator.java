/*
 * Estimates, for one zone, how many households live in it, a heated area for each household and an
 * occupant count for each household, then stores all four results on the zone. process sums the
 * residential area of the first two usage zones and derives a household count from the building
 * type. It then draws household areas and occupant counts from two per-mille tables, which are
 * loaded once into static fields from resources. Both draws use one shared Random seeded from the
 * building id, so calling heatedAreaPerHousehold before numberOfOccupantsPerHousehold keeps the
 * results repeatable.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage;

import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.HeatedAreaPerHouseholdDistribution;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.OccupantsDistribution;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberOfHouseholdsEstimator {
  private static final double     MFH_GMH_AREA_ADJUSTMENT = 0.59;
  private static final String     RESIDENTIAL             = "residential";
  private static final Logger     logger                  = LoggerFactory.getLogger(NumberOfHouseholdsEstimator.class);

  /**
   * Ten per-mille weights, one per 20 m² area bucket starting at 20 m². getNewHouseholdSize
   * assumes they sum to 1000.
   */
  private static int[]            householdDistribution   = loadHouseholdSizeDistribution();

  /**
   * Ten area-bucket rows of six per-mille weights. Column i is the weight for i+1 occupants, and
   * the last column stands for six or more.
   */
  private static int[][]          occupantsDistribution   = loadOccupantsDistribution();

  private NumberOfHouseholdsEstimator() {
  }

  private static int[] loadHouseholdSizeDistribution() {
    int[] dis = loadStandardHouseholdDistribution();
    // size 20 to 200 in steps of 20
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(
            NumberOfHouseholdsEstimator.class.getResourceAsStream("Distribution_Of_Household_Size.txt")))) {
      // The first line is read and discarded as a header. Each later line supplies its bucket
      // weight in the second comma-separated column.
      String line = reader.readLine();
      int counter = 0;
      dis = new int[10];
      while ((line = reader.readLine()) != null) {
        String[] split = line.split(",");
        dis[counter] = Integer.parseInt(split[1]);
        counter++;
      }
      int sum = 0;
      for (int v : dis) {
        sum += v;
      }
      // A total other than 1000 would skew the cumulative draw in getNewHouseholdSize, or make it
      // throw, so the built-in table replaces the file's values.
      if (sum != 1000) {
        logger.warn("household distribution does not sum up to 1000, using standard values");
        dis = loadStandardHouseholdDistribution();
      }
    } catch (IOException e) {
      logger.error("Failed to load configuration of household distribution", e);
    }
    return dis;
  }

  private static int[][] loadOccupantsDistribution() {
    int[][] occuDis;
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(
            NumberOfHouseholdsEstimator.class.getResourceAsStream("Distribution_Of_Occupants_Per_Household.txt")))) {
      String line = reader.readLine();
      int counter = 0;
      occuDis = new int[10][6];
      while ((line = reader.readLine()) != null) {
        String[] split = line.split(",");
        for (int i = 0; i < 6; i++) {
          // Column 0 is skipped. Columns 1 to 6 are the weights for one to six-plus occupants.
          occuDis[counter][i] = Integer.parseInt(split[i + 1]);
        }
        counter++;
      }
      for (int i = 0; i < occuDis.length; i++) {
        int sum = 0;
        for (int j = 0; j < occuDis[i].length; j++) {
          sum += occuDis[i][j];
        }
        // Every row must total 1000, because getNrOfOccupantsForHeatedArea draws from 0 to 999
        // against each row's running sum.
        if (sum != 1000) {
          logger.warn("household distribution does not sum up to 1000, using standard values");
          occuDis = loadStandardOccupantsDistribution();
        }
      }
    } catch (IOException e) {
      logger.error("Failed to load configuration of household distribution", e);
      occuDis = loadStandardOccupantsDistribution();
    }
    return occuDis;
  }

  private static int[][] loadStandardOccupantsDistribution() {
    return new int[][] {
        { 891, 85, 15, 6, 2, 1 }, { 694, 240, 45, 15, 4, 2 }, { 418, 380, 126, 55, 15, 6 },
        { 284, 391, 172, 106, 32, 15 }, { 204, 389, 200, 146, 41, 10 }, { 153, 357, 218, 193, 56, 23 },
        { 129, 331, 218, 219, 72, 30 }, { 117, 305, 216, 237, 86, 39 }, { 112, 293, 212, 239, 97, 48 },
        { 111, 272, 199, 233, 112, 72 } };
  }

  private static double defaultMFHHouseholdArea = 80.2;
  private static double defaultGMHHouseholdArea = 62.4;
  private static double defaultHHHouseholdArea  = 54.3;
  private static double minimumMFRHArea         = 130.8;

  // Heated area per occupant for each building type
  private static double defaultEFHOccupantArea = 63.5;
  private static double defaultRHOccupantArea = defaultEFHOccupantArea;
  private static double defaultMFHOccupantArea = 50.43;
  private static double defaultGMHOccupantArea = 44.0;
  private static double defaultHHOccupantArea  = 40.3;

  private static int[] loadStandardHouseholdDistribution() {
    int[] standard = new int[10];
    standard[0] = 50;
    standard[1] = 175;
    standard[2] = 235;
    standard[3] = 173;
    standard[4] = 124;
    standard[5] = 107;
    standard[6] = 61;
    standard[7] = 29;
    standard[8] = 18;
    standard[9] = 28;
    return standard;
  }

  public static void process(Zone zone) {
    UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
    if (usageZones == null || usageZones.isEmpty()) {
      logger.warn("No heated area for {}. No household distributions calculated", zone);
      return;
    }

    // Only the first two usage zones are looked at, and each one adds its area only if it is
    // residential. For example, a residential zone of 500 m² followed by an office zone gives 500
    // m².
    UsageZone primaryUsageZone = usageZones.get(0);
    String buildingFunction = primaryUsageZone.getUsageType().getName();
    double heatedArea = 0.0;
    if (primaryUsageZone.isUsageType(RESIDENTIAL)) {
      heatedArea += primaryUsageZone.getZoneArea();
    }
    if (usageZones.size() > 1) {
      final UsageZone secondaryUsageZone = usageZones.get(1);
      if (secondaryUsageZone.isUsageType(RESIDENTIAL)) {
        heatedArea += secondaryUsageZone.getZoneArea();
      }
    }

    final String buildingType = zone.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_TYPE);
    if ("GMH".equals(buildingType) || "MFH".equals(buildingType)) {
      // For example, an MFH with 500 m² is reduced to 295 m² before the household count is worked
      // out.
      heatedArea = MFH_GMH_AREA_ADJUSTMENT * heatedArea;
    }

    // seeded by the building's id so the estimation is reproducible
    Random r = new Random(hash(zone.getPartOf().getGmlId()));
    int numberOfHouseholds = 0;
    // An area of 9 m² or less keeps the count at 0. This produces empty distributions and 0
    // occupants, and the building type is not switched on.
    if (heatedArea > 9) {
      numberOfHouseholds = numberOfHouseholdsPerBuilding(buildingType, heatedArea);
    }
    HeatedAreaPerHouseholdDistribution heatedAreaPerHH = heatedAreaPerHousehold(heatedArea, numberOfHouseholds, r);
    OccupantsDistribution numberOfOccupantsPerHH = numberOfOccupantsPerHousehold(heatedAreaPerHH, r);
    int numberOfOccupants = numberOfOccupantsPerBuilding(numberOfOccupantsPerHH);

    zone.setNumberOfHouseholds(numberOfHouseholds);
    zone.setNumberOfOccupants(numberOfOccupants);
    zone.setAreaPerHouseholdDistribution(heatedAreaPerHH);
    zone.setOccupantsDistribution(numberOfOccupantsPerHH);

    if (logger.isDebugEnabled() && numberOfHouseholds > 0) {
      logger.debug("Zone '{}' ({}, {}, {}m²) is estimated to have {} households.", zone, buildingFunction, buildingType,
          heatedArea, numberOfHouseholds);
    }
  }

  /**
   * Builds a 31-based polynomial over the characters of the string, starting from a fixed seed, so
   * the same id always yields the same Random sequence.
   */
  private static long hash(String string) {
    long h = 2347627834128L;
    int len = string.length();

    for (int i = 0; i < len; i++) {
      h = 31 * h + string.charAt(i);
    }
    return h;
  }

  private static int numberOfOccupantsPerBuilding(List<Integer> numberOfOccupantsPerHH) {
    int sum = 0;
    for (Integer i : numberOfOccupantsPerHH) {
      sum += i;
    }
    return sum;
  }

  /**
   * Divides the area by a per-type area per household and rounds. For example, an MFH with 295 m²
   * gives 295 / 80.2 ≈ 3.68, which rounds to 4. RH counts as one household up to minimumMFRHArea
   * and uses the MFH divisor above it, so 200 m² gives 2. EFH always gives 1, and unknown types
   * give 0.
   */
  static int numberOfHouseholdsPerBuilding(String buildingType, double heatedArea) {
    switch (buildingType) {
    case "MFH":
      return (int) Math.round(heatedArea / defaultMFHHouseholdArea);
    case "GMH":
      return (int) Math.round(heatedArea / defaultGMHHouseholdArea);
    case "HH":
      return (int) Math.round(heatedArea / defaultHHHouseholdArea);
    case "RH":
      if (heatedArea > minimumMFRHArea) {
        return (int) Math.round(heatedArea / defaultMFHHouseholdArea);
      }
      return 1;
    case "EFH":
      return 1;
    default:
      return 0;
    }
  }

  private static int numberOfOccupantsPerBuilding(String buildingFunction, String buildingType, double heatedArea) {
    if (buildingFunction.equals(RESIDENTIAL)) {
      switch (buildingType) {
      case "MFH":
        return (int) Math.round(heatedArea / defaultMFHOccupantArea);
      case "GMH":
        return (int) Math.round(heatedArea / defaultGMHOccupantArea);
      case "HH":
        return (int) Math.round(heatedArea / defaultHHOccupantArea);
      case "RH":
        return (int) Math.round(heatedArea / defaultRHOccupantArea);
      case "EFH":
        return (int) Math.round(heatedArea / defaultEFHOccupantArea);
      default:
        return 0;
      }
    }
    return 0;
  }

  static HeatedAreaPerHouseholdDistribution heatedAreaPerHousehold(Double heatedArea,
      Integer numberOfHouseholds, Random r) {

    if (numberOfHouseholds == 0) {
      return new HeatedAreaPerHouseholdDistribution();
    }

    final HeatedAreaPerHouseholdDistribution heatedAreaPerHHList = new HeatedAreaPerHouseholdDistribution();
    double remainingArea = heatedArea;

    int remainingHouseholds = numberOfHouseholds;
    // Draws sizes for all but the last household. The last one receives whatever area is left, so
    // the list always sums to heatedArea. With a single household the loop is skipped and that
    // household gets the whole area.
    for (int i = 0; i < numberOfHouseholds - 1; i++) {
      double newValue = getNewHouseholdSize(r);
      // Rejection sampling: a drawn size is kept only if the area left, shared among the
      // households still to be assigned, averages strictly between 40 and 160 m². For example,
      // with 295 m² and 4 households, a draw of 75 leaves 220 / 3 ≈ 73.3, so it is accepted.
      while (!isValid(newValue, remainingArea, remainingHouseholds - 1)) {
        newValue = getNewHouseholdSize(r);
      }

      remainingArea -= newValue;
      remainingHouseholds--;
      heatedAreaPerHHList.add(newValue);
      if (remainingArea < 0 || remainingHouseholds < 0) {
        throw new IllegalStateException("Remaining area is negative");
      }
    }
    heatedAreaPerHHList.add(remainingArea);
    return heatedAreaPerHHList;
  }

  private static boolean isValid(double newValue, double remainingArea, int remainingHouseholds) {
    return (remainingArea - newValue) / remainingHouseholds > 40
        && (remainingArea - newValue) / remainingHouseholds < 160;
  }

  /**
   * Picks a bucket by comparing a draw from 0 to 999 with the running sum of the weights, then
   * returns a uniform value inside that 20 m² bucket. With the standard table, a draw of 300
   * passes the running sums 50 and 225 and lands below 475, so it picks bucket 2 and returns a
   * size between 60 and 80.
   */
  private static double getNewHouseholdSize(Random r) {
    int n = r.nextInt(1000);
    int tempSum = 0;
    for (int i = 0; i < householdDistribution.length; i++) {
      tempSum += householdDistribution[i];
      if (n < tempSum) {
        double min = 20 + i * 20;
        return (r.nextDouble() * 20) + min;
      }
    }
    // Reached only when the weights total no more than the draw, that is, when they sum to less
    // than 1000.
    throw new IllegalStateException("Could not generate new household size");
  }

  static OccupantsDistribution numberOfOccupantsPerHousehold(List<Double> heatedAreaPerHH, Random r) {
    final OccupantsDistribution occus = new OccupantsDistribution();
    for (Double heatedArea : heatedAreaPerHH) {
      occus.add(getNrOfOccupantsForHeatedArea(r, heatedArea));
    }
    return occus;
  }

  private static int getNrOfOccupantsForHeatedArea(Random r, Double heatedArea) {
    // The area is truncated to a bucket index, and every area of 200 m² or more shares the last
    // row. For example, 75 m² gives (75 - 20) / 20 = 2.75, which becomes row 2.
    int index = (int) ((heatedArea - 20) / 20); // size 20 to 200 in steps of20
    if (index > 9) {
      index = 9;
    }
    int nextInt = r.nextInt(1000);
    int tempSum = 0;
    for (int i = 0; i < occupantsDistribution[index].length; i++) {
      tempSum += occupantsDistribution[index][i];
      if (nextInt < tempSum) {
        int nrOfOccu = i + 1;
        if (nrOfOccu == 6) {
          // The six-plus class is spread uniformly over 6, 7 or 8 occupants, using one extra draw
          // from the same Random.
          nrOfOccu += r.nextInt(3); // 6,7,8
        }
        return nrOfOccu;
      }
    }
    throw new IllegalStateException("Could not assign nr of occupants to household size: " + heatedArea);
  }

}
