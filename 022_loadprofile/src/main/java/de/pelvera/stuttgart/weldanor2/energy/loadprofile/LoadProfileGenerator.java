/*
 * Builds a quarter-hourly electric load profile for each zone of a model over the inclusive date
 * range from..to and stores it on the zone under LoadProfile.LOAD_PROFILE. Residential zones get
 * the sum of per-household curves drawn from a HistogramDataStore, seeded by the building part id;
 * other zones scale standard load curves chosen by season and day of week. process fills the
 * shared per-person and per-square-metre demand tables and the time-slot lists first, then creates
 * the profiles, exports a CSV at the chosen resolution, and stores a descending hourly load
 * duration curve on the model. Second and minute resolutions up to 5 minutes do not reuse the
 * stored profiles: they redraw residential curves from a 5-second store, spill each curve to a
 * temporary binary file and merge those files into one CSV.
 */
package de.pelvera.stuttgart.weldanor2.energy.loadprofile;

import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.energy.EnergyItem;
import de.pelvera.stuttgart.weldanor2.datastructure.energy.LoadDurationCurve;
import de.pelvera.stuttgart.weldanor2.datastructure.energy.LoadProfile;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ElectricalLoadProfiles;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Profile;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;
import de.brideza.loadprofiles.HistogramDataConfig;
import de.brideza.loadprofiles.HistogramDataStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates electric load profiles for the zones of a model.
 *
 */
public class LoadProfileGenerator extends FunctionalWorkflowStep<WeldaNorModel> {
   /**
    * Positions in the array returned by createInfoJoiner; each index must match the order of the
    * joiners built there, from the building id at 0 to the heated area per household at 8.
    */
   private static final int HEADER_INDEX = 0;
   private static final int PARENT_ID_INDEX = 1;
   private static final int YOC_INDEX = 2;
   private static final int FOOTPRINT_INDEX = 3;
   private static final int HOUSEHOLD_INDEX = 4;
   private static final int OCCUPANTS_INDEX = 5;
   private static final int HEATED_AREA_INDEX = 6;
   private static final int OCCU_PER_HH_INDEX = 7;
   private static final int AREA_PER_HH_INDEX = 8;
   private static final String NUMBER_OF_HOUSEHOLDS = "Number of Households";
   private static final String WRITE_ERROR_MSG = "Could not write CSV output file.";
   /**
    * Format of the first column in the quarter-hour, hourly, daily, weekly and yearly CSVs,
    * matching the "[DD.MM.YYYY HH:MM]" hint that writeHeader prints.
    */
   private static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";
   private static final String FOOTPRINT = "Footprint";
   private static final String YEAR_OF_CONSTRUCTION = "Year of Construction";
   private static final String BUILDING = "Building";
   private static final String RESIDENTIAL = "residential";
   /**
    * The JVM default locale sets the decimal separator of every "%.2f" and "%.3f" cell, so a
    * German locale writes 1,250 where an English one writes 1.250.
    */
   private static final Locale CSV_LOCALE = Locale.getDefault();

   private static final String CSV_SEPARATOR = ";";
   private static final Logger logger = LoggerFactory.getLogger(LoadProfileGenerator.class);
   /**
    * 24 hours times 4 quarter-hour slots; process uses the same count as the literal 96.
    */
   public static final int TIMESTEPS_PER_DAY = 96;

   /**
    * Taken from the year of from (365 or 366), even when the range spans several years;
    * hoursPerYear is 8760 or 8784 accordingly.
    */
   private final int daysPerYear;
   private final int hoursPerYear;
   /**
    * Includes seconds because the 5-second export steps its time column in 5 × factor second
    * increments.
    */
   private static final DateTimeFormatter FORMATTER =
      DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
   /**
    * Formats the per-household heated areas with at most two fraction digits; the pattern is built
    * from the default locale.
    */
   private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat();
   static {
      NUMBER_FORMAT.setMaximumFractionDigits(2);
   }

   /**
    * Resolution of the exported CSV. toString returns the label that becomes part of the file
    * name, getUnit returns the text written into the header, and NO_EXPORT has no unit because
    * exportProfiles writes nothing for it.
    */
   public enum LoadProfileCsvResolution {
      NO_EXPORT("No export", null),
      SECOND_5("5 Seconds", "kWh/(5s)"),
      SECOND_10("10 Seconds", "kWh/(10s)"),
      SECOND_15("15 Seconds", "kWh/(15s)"),
      SECOND_30("30 Seconds", "kWh/(30s)"),
      MINUTE_1("1 Minutes", "kWh/min"),
      MINUTE_5("5 Minutes", "kWh/min"),
      MINUTE_15("15 Minutes", "kWh/(15 min)"),
      HOURLY("Hourly", "kWh/h"),
      DAILY("Daily", "kWh/d"),
      WEEKLY("Weekly", "kWh/week"),
      YEARLY("Yearly", "kWh/a");

      private String visual;
      private String unit;

      LoadProfileCsvResolution(String visual, String unit) {
         this.visual = visual;
         this.unit = unit;
      }

      @Override
      public String toString() {
         return visual;
      }

      public String getUnit() {
         return unit;
      }
   }

   /**
    * Both dates are inclusive; every day count below adds one to the gap between them.
    */
   private LocalDate from;
   private LocalDate to;
   private LoadProfileCsvResolution csvResolution;
   private Path outputFolder;
   /**
    * Ten-row tables read by readElectricityDemandTable; row n serves households with n + 1
    * occupants, and getEstimatedYearlyConsumption reads them, so they must be filled first.
    */
   private double[] personElectricity;
   private double[] sqmElectricity;

   /**
    * daysPerYear is derived here from from alone, so it is fixed for the whole run regardless of
    * to.
    */
   public LoadProfileGenerator(LocalDate from, LocalDate to, LoadProfileCsvResolution csvResolution, Path outputFolder) {
      this.from = from;
      this.to = to;
      this.csvResolution = csvResolution;
      this.outputFolder = outputFolder;
      this.daysPerYear = from.lengthOfYear();
      this.hoursPerYear = daysPerYear * 24;
   }

   /**
    * Runs the steps in a fixed order: the demand table and time slots must exist before profiles
    * are built, and the export and duration curve read the LOAD_PROFILE attributes that
    * createLoadProfiles sets.
    */
   @Override
   protected void process(WeldaNorModel model) throws WorkflowStepException {
      HistogramDataConfig config = new HistogramDataConfig();
      // Quarter-hour residential curves use the 50 W class-size bucket tables; the 5-second
      // exports build their own store from a separate set.
      use50wClassSize(config);

      try {
         readElectricityDemandTable("Electricity_Demand_Table.txt");
         HistogramDataStore store = HistogramDataStore.createHistogramDataStore(config);

         // The gap up to the day after to counts both ends, e.g. 1 Jan to 31 Jan gives 31 days and
         // 31 × 96 = 2976 slots.
         int days = (int) ChronoUnit.DAYS.between(from, to.plusDays(1));
         // fromTimes and toTimes are parallel lists: index i is the start and end of slot i. All
         // zones share them read-only, and toTimes[i] equals fromTimes[i + 1].
         List<LocalDateTime> fromTimes = new ArrayList<>(days * 96);
         List<LocalDateTime> toTimes = new ArrayList<>(days * 96);
         // Slots start at midnight of from and advance in plain 15-minute steps on LocalDateTime,
         // which carries no time zone, so every day has exactly 96 slots.
         LocalDateTime startDateTime = LocalDateTime.of(from.getYear(), from.getMonthValue(), from.getDayOfMonth(), 0, 0);
         for (int i = 0; i < days * 96; i++) {
            fromTimes.add(startDateTime);
            startDateTime = startDateTime.plusMinutes(15);
            toTimes.add(startDateTime);
         }

         createLoadProfiles(model, store, fromTimes, toTimes);
         long calculatedProfiles = countNumberOfCalculatedProfiles(model);
         logger.info("{} profiles have been generated.", calculatedProfiles);
         exportProfiles(model);
         createLoadDurationCurve(model);
      } catch (IOException | ParseException ex) {
         throw new WorkflowStepException(ex);
      }
   }

   /**
    * Walks every building part, not only the included ones, and counts each zone that holds a
    * profile, for the log message only.
    */
   private long countNumberOfCalculatedProfiles(WeldaNorModel model) {
      long calculatedProfiles = 0;
      for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
         for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
               if (zone.getAttribute(LoadProfile.LOAD_PROFILE) != null) {
                  calculatedProfiles++;
               }
            }
         }
      }
      return calculatedProfiles;
   }

   /**
    * Buildings are processed in parallel, but each zone is handled by one thread, and the zones of
    * one building run sequentially, so each zone's attributes are written by a single thread.
    * Excluded zones and zones without a usage of non-zero area are skipped; the usage with the
    * largest area decides between the residential and non-residential paths.
    */
   private void createLoadProfiles(WeldaNorModel model, HistogramDataStore store, List<LocalDateTime> fromTimes, List<LocalDateTime> toTimes) {
      model.getWeldaNorBuildings().parallelStream()
            .forEach(building -> building.includedBuildingParts().forEach(part -> {
               for (Zone zone : part.getZones()) {
                  if (zone.isExcluded()) {
                     continue;
                  }

                  UsageZone primaryUsage = getPrimaryUsage(zone);
                  if (primaryUsage == null) {
                     continue;
                  }
                  if (primaryUsage.isUsageType(RESIDENTIAL)) {
                     handleResidentialBuilding(store, fromTimes, toTimes, zone);
                  } else {
                     handleNonResidentialBuilding(fromTimes, toTimes, zone);
                  }
               }
            }));
   }

   /**
    * Area is footprint times the integer part of storeys above ground, e.g. 200 m² × 3 = 600 m².
    * With one usage the whole area uses its per-square-metre consumption; with two, 80 % of the
    * area goes to the first and 20 % to the second. Any other count only logs and leaves the zone
    * without a profile and without an exclusion.
    */
   private void handleNonResidentialBuilding(List<LocalDateTime> fromTimes, List<LocalDateTime> toTimes, Zone zone) {
      double area = zone.getFootprintArea() * zone.getStoreysAboveGround().intValue();
      UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
      // Counts every usage in the list, including those of zero area that getPrimaryUsage filters
      // out, and takes them in list order rather than by size.
      if (usageZones.size() == 1) {
         UsageZone usageZone = usageZones.get(0);
         Double elecAppliancesConsumptionPerSqmAndYear = usageZone.getElecAppliancesConsumptionPerSqmAndYear();
         if (elecAppliancesConsumptionPerSqmAndYear == null) {
            zone.exclude(new ExclusionReason("Usagezone: " + usageZone.getUsageType().getName() + " has no electrical appliances consumption value"));
            return;
         }
         // E.g. 50 kWh per m² and year on 600 m² gives 30000 kWh per year.
         double yearlyDemand = elecAppliancesConsumptionPerSqmAndYear * area;
         LoadProfile profile = createLoadProfileFromStandardLoadCurve(yearlyDemand, usageZone.getProfiles(), fromTimes, toTimes);
         // A null profile means either a zero yearly demand or a missing standard profile for some
         // day in the range.
         if (profile == null) {
            zone.exclude(new ExclusionReason("Usagezone: " + usageZone.getUsageType().getName() + " has no standard load profile"));
         } else {
            zone.setAttribute(LoadProfile.LOAD_PROFILE, profile);
         }
      } else if (usageZones.size() == 2) {
         UsageZone primaryZone = usageZones.get(0);
         UsageZone secondaryZone = usageZones.get(1);

         Double primaryElecConsumption = primaryZone.getElecAppliancesConsumptionPerSqmAndYear();
         // A missing value becomes 0, which makes that side's yearly demand 0 and its profile
         // null, so the other side can still stand alone.
         if (primaryElecConsumption == null) {
            primaryElecConsumption = 0d;
         }
         // E.g. 600 m² at 50 kWh gives 600 × 50 × 0.8 = 24000 kWh; a secondary at 20 kWh gives 600
         // × 20 × 0.2 = 2400 kWh.
         double primaryYearlyDemand = primaryElecConsumption * area * 0.8;

         Double secondaryElecConsumption = secondaryZone.getElecAppliancesConsumptionPerSqmAndYear();
         if (secondaryElecConsumption == null) {
            secondaryElecConsumption = 0d;
         }
         double secondaryYearlyDemand = secondaryElecConsumption * area * 0.2;

         LoadProfile primaryProfile = createLoadProfileFromStandardLoadCurve(primaryYearlyDemand, primaryZone.getProfiles(), fromTimes, toTimes);
         LoadProfile secondaryProfile = createLoadProfileFromStandardLoadCurve(secondaryYearlyDemand, secondaryZone.getProfiles(), fromTimes, toTimes);

         // Both null excludes the zone; only the secondary present uses it alone; a primary
         // present takes the secondary's energy added into its own items.
         if (primaryProfile == null) {
            if (secondaryProfile == null) {
               zone.exclude(new ExclusionReason("Usagezone: " + primaryZone.getUsageType().getName() + " has no standard load profile"));
               logger.debug("Building {} does not have any electrical consumption. No load profile generated", zone.getGmlId());
            } else {
               zone.setAttribute(LoadProfile.LOAD_PROFILE, secondaryProfile);
            }
         } else {
            if (secondaryProfile != null) {
               mergeProfiles(primaryProfile, secondaryProfile);
            }
            zone.setAttribute(LoadProfile.LOAD_PROFILE, primaryProfile);
         }
      } else {
         logger.debug("Building {} does not have usage zones. No load profile generated", zone.getGmlId());
      }
   }

   /**
    * Adds in place into the primary's items. Both profiles were built from the same time lists,
    * and a non-null profile has one item per slot, so the indices line up.
    */
   private void mergeProfiles(LoadProfile primaryProfile, LoadProfile secondaryProfile) {
      for (int i = 0; i < primaryProfile.getData().size(); i++) {
         primaryProfile.getData().get(i).addTokWh(secondaryProfile.getData().get(i).getkWh());
      }
   }

   /**
    * Returns null for a yearly demand of exactly 0 or when any day lacks a profile. The factor for
    * 24000 kWh is 24000 / 1000 / 4 / 1000 = 0.006, so a standard value of 100 becomes 0.6 kWh in
    * that slot.
    */
   private LoadProfile createLoadProfileFromStandardLoadCurve(double yearlyDemand,
         ElectricalLoadProfiles profiles, List<LocalDateTime> fromTimes, List<LocalDateTime> toTimes) {
      if (yearlyDemand == 0) {
         return null;
      }
      /*
       * Scale factor applied to the quarter-hourly standard profile values
       */
      double factor = yearlyDemand / 1000 / 4 / 1000;
      List<EnergyItem> energy = new ArrayList<>();
      LoadProfile loadProfile = new LoadProfile(energy);
      for (int i = 0; i < fromTimes.size(); i++) {
         LocalDateTime fromTime = fromTimes.get(i);
         LocalDateTime toTime = toTimes.get(i);
         // Slot index within the day, e.g. 14:45 is minute 885 and index 59; each standard profile
         // must therefore hold at least 96 values.
         int minuteOfDay = fromTime.getMinute() + fromTime.getHour() * 60;
         int minuteIndex = minuteOfDay / 15;
         // Looked up again for every slot, although the result changes only per day; one missing
         // day discards the whole profile.
         Profile profile = getProfileForDay(profiles, fromTime);
         if (profile == null) {
            return null;
         }
         EnergyItem item = new EnergyItem(fromTime, toTime, profile.getValues().get(minuteIndex) * factor);
         energy.add(item);
      }
      return loadProfile;
   }

   /**
    * Encodes the date as month × 100 + day, e.g. 15 September becomes 915. Winter covers 1
    * November to 20 March, transition covers 21 March to 14 May and 15 September to 31 October,
    * and summer covers 15 May to 14 September. Monday to Friday use the weekday profile. A null
    * profiles object or a null getter result passes null back to the caller.
    */
   private Profile getProfileForDay(ElectricalLoadProfiles profiles, LocalDateTime dateTime) {
      if (profiles == null) {
         return null;
      }

      int month = dateTime.getMonthValue();
      int day = dateTime.getDayOfMonth();
      int dayMonth = (month * 100) + day;
      DayOfWeek dayOfWeek = dateTime.getDayOfWeek();

      // select the profile by season and day of week
      if (dayMonth <= 1100 && dayMonth > 320) {
         // Within the outer range only the encodings 1032 to 1100 match neither inner branch, and
         // none of them is a calendar date.
         if ((dayMonth >= 321 && dayMonth <= 514) || (dayMonth >= 915 && dayMonth <= 1031)) {
            if (dayOfWeek == DayOfWeek.SATURDAY)
               return profiles.getTransitionSaturday();
            else if (dayOfWeek == DayOfWeek.SUNDAY)
               return profiles.getTransitionSunday();
            else
               return profiles.getTransitionWeekday();
         } else if (dayMonth >= 515 && dayMonth <= 914) {
            if (dayOfWeek == DayOfWeek.SATURDAY)
               return profiles.getSummerSaturday();
            else if (dayOfWeek == DayOfWeek.SUNDAY)
               return profiles.getSummerSunday();
            else
               return profiles.getSummerWeekday();
         } else {
            throw new IllegalStateException("Could not find profile for date: " + dateTime);
         }
      } else {
         if (dayOfWeek == DayOfWeek.SATURDAY)
            return profiles.getWinterSaturday();
         else if (dayOfWeek == DayOfWeek.SUNDAY)
            return profiles.getWinterSunday();
         else
            return profiles.getWinterWeekday();
      }
   }

   /**
    * Ignores usages of zero area and returns the one with the largest area; sorted is stable on
    * this ordered stream, so ties keep list order. Returns null when no usage has a non-zero area.
    */
   private UsageZone getPrimaryUsage(Zone zone) {
      Comparator<UsageZone> largestZoneFirst = Comparator.comparing(UsageZone::getZoneArea).reversed();
      UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
      List<UsageZone> usageZoneList = usageZones.stream()
            .filter(usage -> usage.getZoneArea() != 0d)
            .sorted(largestZoneFirst)
            .collect(Collectors.toList());
      if (usageZoneList.isEmpty()) {
         return null;
      }
      return usageZoneList.get(0);
   }

   /**
    * Polynomial string hash with an odd start value; overflow wraps silently. The same id always
    * gives the same seed, so a building part's random household curves repeat from run to run.
    */
   private long hash(String string) {
      long h = 1125899906842597L; // prime
      int len = string.length();

      for (int i = 0; i < len; i++) {
         h = 31 * h + string.charAt(i);
      }
      return h;
   }

   /**
    * Creates a {@link LoadDurationCurve} with 1h sampling points.
    *
    * @param model, whose buildings offer a {@link LoadProfile}.
    */
   private void createLoadDurationCurve(WeldaNorModel model) {
      // Starts from a full year of zero hours, so a one-month range fills 744 hours and leaves the
      // rest at zero before sorting.
      LoadDurationCurve loadDurationCurveValues = new LoadDurationCurve(Collections.nCopies(hoursPerYear, 0d));
      loadDurationCurveValues.setDaysPerYear(daysPerYear);
      loadDurationCurveValues.setHoursPerYear(hoursPerYear);
      // Includes zones from every building part, not only included ones, as long as they carry a
      // profile.
      for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
         for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
               LoadProfile loadProfile = zone.getAttribute(LoadProfile.LOAD_PROFILE);
               if (loadProfile == null) {
                  continue;
               }
               // Four quarter-hour items add up into one hour, e.g. items 0 to 3 into hour 0;
               // items beyond one year are ignored.
               for (int i = 0; i < hoursPerYear * 4 && i < loadProfile.getData().size(); i++) {
                  loadDurationCurveValues.set(i / 4, loadDurationCurveValues.get(i / 4) + loadProfile.getData().get(i).getkWh());
               }
            }
         }
      }
      // Descending order turns the hourly totals into a duration curve: position k is the load
      // that is met or exceeded for k + 1 hours.
      Collections.sort(loadDurationCurveValues, Collections.reverseOrder());
      model.setAttribute(LoadDurationCurve.LOAD_DURATION_CURVE, loadDurationCurveValues);
   }

   /**
    * Adds otherValues element by element into values in place; lists of different sizes are
    * rejected before anything changes.
    */
   private void merge(List<Double> values, List<Double> otherValues) {
      if (values.size() != otherValues.size()) {
         throw new IllegalArgumentException("Can only merge list the same size");
      }
      for (int i = 0; i < values.size(); i++) {
         values.set(i, values.get(i) + otherValues.get(i));
      }
   }

   /**
    * Yearly target consumption = occupants × per-person value + heated area per household ×
    * per-square-metre value of the matching row. Households above 10 occupants use the row for 10
    * but keep their real count as the multiplier, e.g. 12 × personElectricity[9].
    * numberOfOccupants must be at least 1, because row occuIndex - 1 is read.
    */
   private double getEstimatedYearlyConsumption(double heatedAPerHH, int numberOfOccupants) {
      int occuIndex = numberOfOccupants;
      if (occuIndex > 10) {
         occuIndex = 10;
      }

      double goalConsumption = numberOfOccupants * personElectricity[occuIndex - 1];
      goalConsumption += heatedAPerHH * sqmElectricity[occuIndex - 1];
      return goalConsumption;
   }

   /**
    * Loads the resource relative to HistogramDataStore's package, not this class. It reads at most
    * 10 comma-separated lines and takes columns 1 and 2; column 0 is not used. Fewer lines leave
    * the remaining rows at 0, and the arrays are replaced on each call.
    */
   private void readElectricityDemandTable(String path) throws IOException {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(HistogramDataStore.class.getResourceAsStream(path)))) {
         String line;
         int counter = 0;
         personElectricity = new double[10];
         sqmElectricity = new double[10];
         while ((line = reader.readLine()) != null && counter < 10) {
            String[] split = line.split(",");
            double v = Double.parseDouble(split[1]);
            double v2 = Double.parseDouble(split[2]);
            personElectricity[counter] = v;
            sqmElectricity[counter] = v2;
            counter++;
         }
      }
   }

   /**
    * Draws one curve per household from the store with a single Random seeded by the building part
    * id. The draw order follows the occupant distribution, so reordering it changes the result.
    * The curves are summed, and each summed value is divided by 4 to become the slot's kWh, e.g.
    * 2.0 becomes 0.5.
    */
   private void handleResidentialBuilding(HistogramDataStore store, List<LocalDateTime> fromTimes, List<LocalDateTime> toTimes, Zone zone) {
      String id = zone.getPartOf().getGmlId();
      Random rand = new Random(hash(id));
      int nrOfHouseholds = zone.getNumberOfHouseholds();
      List<Integer> numberOfOccupantsPerHousehold = zone.getOccupantsDistribution();
      double heatedAPerHH = zone.getHeatedArea() / nrOfHouseholds;

      // A distribution that is missing or has a different length from the household count leaves
      // the zone without a profile and without an exclusion.
      if (numberOfOccupantsPerHousehold == null || numberOfOccupantsPerHousehold.isEmpty() ||
            numberOfOccupantsPerHousehold.size() != nrOfHouseholds) {
         return;
      }

      int numberOfOccupants = numberOfOccupantsPerHousehold.get(0);
      double goalConsumption = getEstimatedYearlyConsumption(heatedAPerHH, numberOfOccupants);
      List<Double> values = store.createCurveForDateInterval(from, to, rand, goalConsumption);

      for (int i = 1; i < nrOfHouseholds; i++) {
         numberOfOccupants = numberOfOccupantsPerHousehold.get(i);
         goalConsumption = getEstimatedYearlyConsumption(heatedAPerHH, numberOfOccupants);
         merge(values, store.createCurveForDateInterval(from, to, rand, goalConsumption));
      }

      List<EnergyItem> data = new ArrayList<>(values.size());
      // Indexes the time lists with the curve's index, so the store must return at most one value
      // per quarter-hour slot in from..to.
      for (int i = 0; i < values.size(); i++) {
         LocalDateTime fromTime = fromTimes.get(i);
         LocalDateTime toTime = toTimes.get(i);
         EnergyItem item = new EnergyItem(fromTime, toTime, values.get(i) / 4.);
         data.add(item);
      }

      LoadProfile profile = new LoadProfile(data);
      zone.setAttribute(LoadProfile.LOAD_PROFILE, profile);
   }

   /**
    * Points the config at nine bucket-bound tables, one per season and day type; every weekday
    * uses the MONDAY tables.
    */
   public static void use50wClassSize(HistogramDataConfig config) {
      config.setWinterWeekDayFile("bucketBounds50WinterMONDAY.csv");
      config.setWinterSatFile("bucketBounds50WinterSATURDAY.csv");
      config.setWinterSunFile("bucketBounds50WinterSUNDAY.csv");
      config.setTransWeekDayFile("bucketBounds50TransitionMONDAY.csv");
      config.setTransSatFile("bucketBounds50TransitionSATURDAY.csv");
      config.setTransSunFile("bucketBounds50TransitionSUNDAY.csv");
      config.setSummerWeekDayFile("bucketBounds50SummerMONDAY.csv");
      config.setSummerSatFile("bucketBounds50SummerSATURDAY.csv");
      config.setSummerSunFile("bucketBounds50SummerSUNDAY.csv");
   }

   /**
    * Same nine tables from the "5s/" subfolder, used by the second and minute exports.
    */
   public static void use5s50wClassSize(HistogramDataConfig config) {
      config.setWinterWeekDayFile("5s/bucketBounds50WinterMONDAY.csv");
      config.setWinterSatFile("5s/bucketBounds50WinterSATURDAY.csv");
      config.setWinterSunFile("5s/bucketBounds50WinterSUNDAY.csv");
      config.setTransWeekDayFile("5s/bucketBounds50TransitionMONDAY.csv");
      config.setTransSatFile("5s/bucketBounds50TransitionSATURDAY.csv");
      config.setTransSunFile("5s/bucketBounds50TransitionSUNDAY.csv");
      config.setSummerWeekDayFile("5s/bucketBounds50SummerMONDAY.csv");
      config.setSummerSatFile("5s/bucketBounds50SummerSATURDAY.csv");
      config.setSummerSunFile("5s/bucketBounds50SummerSUNDAY.csv");
   }

   /**
    * Alternative tables without the "50" in their names; selecting them means calling this instead
    * of use50wClassSize.
    */
   public static void use100wClassSize(HistogramDataConfig config) {
      config.setWinterWeekDayFile("bucketBoundsWinterMONDAY.csv");
      config.setWinterSatFile("bucketBoundsWinterSATURDAY.csv");
      config.setWinterSunFile("bucketBoundsWinterSUNDAY.csv");
      config.setTransWeekDayFile("bucketBoundsTransitionMONDAY.csv");
      config.setTransSatFile("bucketBoundsTransitionSATURDAY.csv");
      config.setTransSunFile("bucketBoundsTransitionSUNDAY.csv");
      config.setSummerWeekDayFile("bucketBoundsSummerMONDAY.csv");
      config.setSummerSatFile("bucketBoundsSummerSATURDAY.csv");
      config.setSummerSunFile("bucketBoundsSummerSUNDAY.csv");
   }

   /**
    * Resolutions from 5 seconds to 5 minutes recompute residential curves at 5-second detail; 15
    * minutes and coarser sum the stored quarter-hour items. NO_EXPORT reaches the empty default
    * branch.
    */
   private void exportProfiles(WeldaNorModel model) {
      try {
         switch (csvResolution) {
         case SECOND_5:
            export5SecCsv(model, outputFolder);
            break;
         case SECOND_10:
            export10SecCsv(model, outputFolder);
            break;
         case SECOND_15:
            export15SecCsv(model, outputFolder);
            break;
         case SECOND_30:
            export30SecCsv(model, outputFolder);
            break;
         case MINUTE_1:
            export1MinCsv(model, outputFolder);
            break;
         case MINUTE_5:
            export5MinCsv(model, outputFolder);
            break;
         case MINUTE_15:
            export15MinCsv(model);
            break;
         case HOURLY:
            export1HourCsv(model);
            break;
         case DAILY:
            exportDailyCsv(model);
            break;
         case WEEKLY:
            exportWeeklyCsv(model);
            break;
         case YEARLY:
            exportYearlyCsv(model);
            break;
         default:
            break;
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      } catch (ParseException e) {
         logger.error("", e);
      }
   }

   private void exportYearlyCsv(WeldaNorModel model) {
      // Years are rounded up, e.g. 400 days with 365 days per year give 2 rows.
      long days = Math.abs(ChronoUnit.DAYS.between(from, to)) + 1;
      long years = (days + daysPerYear - 1) / daysPerYear;

      List<StringJoiner> joiners = createYearDataJoiners(years);

      // Each row sums 96 × daysPerYear items, e.g. 35040; with 400 days, the second row sums the
      // remaining 3360.
      writeOutputData(model, joiners, TIMESTEPS_PER_DAY * daysPerYear);
   }

   /**
    * One row per year, each labelled with midnight of from's date shifted by whole years.
    */
   private List<StringJoiner> createYearDataJoiners(long years) {

      List<StringJoiner> joiners = new ArrayList<>();
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
      LocalDateTime startDateTime = LocalDateTime.of(from.getYear(), from.getMonthValue(), from.getDayOfMonth(), 0, 0);
      for (int i = 0; i < years; i++) {
         StringJoiner timeJoiner = new StringJoiner(CSV_SEPARATOR);
         timeJoiner.add(formatter.format(startDateTime));
         startDateTime = startDateTime.plusYears(1);
         joiners.add(timeJoiner);
      }

      return joiners;
   }

   /**
    * Uses its own loop instead of writeOutputData so that only complete weeks are written.
    */
   private void exportWeeklyCsv(WeldaNorModel model) {
      String basename = model.getCityName();
      StringJoiner[] additionalInfoJoiner = createInfoJoiner();
      long days = Math.abs(ChronoUnit.DAYS.between(from, to)) + 1;

      List<StringJoiner> joiners = createWeeklyDataJoiners(days);

      for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
         for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
               fillJoinersWithCsvData(additionalInfoJoiner, days, joiners, zone);
            }
         }
      }
      writeFile(basename, additionalInfoJoiner, joiners);
   }

   /**
    * Appends one column of weekly sums for the zone: week i sums items i × 672 to i × 672 + 671,
    * since 96 × 7 = 672. A zone without a profile adds neither a column nor header info.
    */
   private void fillJoinersWithCsvData(StringJoiner[] additionalInfoJoiner,
         long days, List<StringJoiner> joiners, Zone zone) {
      LoadProfile loadProfile = zone.getAttribute(LoadProfile.LOAD_PROFILE);
      if (loadProfile == null) {
         return;
      }
      List<EnergyItem> itemData = loadProfile.getData();
      addInfoToJoiners(additionalInfoJoiner, zone);

      // Only full weeks are counted, e.g. 20 days give 2 rows and the last 6 days are dropped.
      for (int i = 0; i < days / 7; i++) {
         double sum = 0;
         for (int j = 0; j < TIMESTEPS_PER_DAY * 7 && j < itemData.size(); j++) {
            EnergyItem item = itemData.get(i * TIMESTEPS_PER_DAY * 7 + j);
            sum += item.getkWh();
         }
         joiners.get(i).add(String.format(CSV_LOCALE, "%.3f", sum));
      }
   }

   private void exportDailyCsv(WeldaNorModel model) {
      List<StringJoiner> joiners = createDailyDataJoiners();

      // One daily row sums 96 quarter-hour items.
      writeOutputData(model, joiners, TIMESTEPS_PER_DAY);
   }

   private List<StringJoiner> createDailyDataJoiners() {
      return createDataJoinersFromDays(1, TIMESTEPS_PER_DAY);
   }

   private void export15MinCsv(WeldaNorModel model) {
      List<StringJoiner> joiners = create15MinDataJoiner();

      // A jump size of 1 copies each quarter-hour item into its own row.
      writeOutputData(model, joiners, 1);
   }

   private List<StringJoiner> create15MinDataJoiner() {
      return createDataJoinersFromDays(TIMESTEPS_PER_DAY, 1);
   }

   private void export1HourCsv(WeldaNorModel model) {
      List<StringJoiner> joiners = create1HourDataJoiners();

      // One hourly row sums 4 quarter-hour items.
      writeOutputData(model, joiners, 4);
   }

   private List<StringJoiner> create1HourDataJoiners() {
      return createDataJoinersFromDays(24, 4);
   }

   /**
    *
    * @param dayFactor   the factor how many joiners should be added per day
    * 						e.g. 96 for 15min, 24 for 1h, 1 for days
    * @param minuteFactor the factor how many minutes a step takes in one joiner
    * 				       e.g. 1 for 15min, 4 for 1h, 96 for days
    * @return a list of {@link StringJoiner}s
    */
   private List<StringJoiner> createDataJoinersFromDays(int dayFactor, long minuteFactor) {
      // Row count is days × dayFactor, and each label advances by 15 × minuteFactor minutes, e.g.
      // 31 days hourly give 744 rows stepping 60 minutes.
      long days = Math.abs(ChronoUnit.DAYS.between(from, to)) + 1;

      List<StringJoiner> joiners = new ArrayList<>();
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
      LocalDateTime startDateTime = LocalDateTime.of(from.getYear(), from.getMonthValue(), from.getDayOfMonth(), 0, 0);
      for (int i = 0; i < days * dayFactor; i++) {
         StringJoiner timeJoiner = new StringJoiner(CSV_SEPARATOR);
         timeJoiner.add(formatter.format(startDateTime));
         startDateTime = startDateTime.plusMinutes(15 * minuteFactor);
         joiners.add(timeJoiner);
      }
      return joiners;
   }

   private List<StringJoiner> createWeeklyDataJoiners(long days) {
      List<StringJoiner> joiners = new ArrayList<>();

      DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
      LocalDateTime startDateTime = LocalDateTime.of(from.getYear(), from.getMonthValue(), from.getDayOfMonth(), 0, 0);
      // Only the warning is written; the loop below creates rows for full weeks only.
      if (days % 7 != 0) {
         logger.warn("Days between chosen dates is not dividable by 7, last week is ignored.");
      }
      for (int i = 0; i < days / 7; i++) {
         StringJoiner timeJoiner = new StringJoiner(CSV_SEPARATOR);
         timeJoiner.add(formatter.format(startDateTime));
         startDateTime = startDateTime.plusDays(7);
         joiners.add(timeJoiner);
      }
      return joiners;
   }

   /**
    * For each zone with a profile, adds one column: row i / jumpSize receives the sum of jumpSize
    * consecutive items, and a shorter last group sums what remains. Header info and data are
    * appended in the same pass, so info columns and data columns stay in the same zone order. The
    * profile length divided by jumpSize must not exceed the prepared row count.
    */
   private void writeOutputData(WeldaNorModel model, List<StringJoiner> joiners, int jumpSize) {
      StringJoiner[] additionalInfoJoiner = createInfoJoiner();
      String basename = model.getCityName();

      for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
         for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
               LoadProfile loadProfile = zone.getAttribute(LoadProfile.LOAD_PROFILE);
               if (loadProfile == null) {
                  continue;
               }
               List<EnergyItem> itemData = loadProfile.getData();
               addInfoToJoiners(additionalInfoJoiner, zone);

               for (int i = 0; i < itemData.size(); i += jumpSize) {
                  double sum = 0;
                  for (int j = 0; j < jumpSize && i + j < itemData.size(); j++) {
                     EnergyItem item = itemData.get(i + j);
                     sum += item.getkWh();
                  }

                  joiners.get(i / jumpSize).add(String.format(CSV_LOCALE, "%.3f", sum));
               }
            }
         }
      }
      writeFile(basename, additionalInfoJoiner, joiners);
   }

   /**
    * Writes each info row behind "# ", a blank line, then the column names and the unit of the
    * chosen resolution.
    */
   private void writeHeader(StringJoiner[] infoJoiner, BufferedWriter bw) throws IOException {
      for (StringJoiner joiner : infoJoiner) {
         bw.write("# ");
         bw.write(joiner.toString());
         bw.write("\n");
      }
      bw.write("\n");
      bw.write("# " + "Date Time" + CSV_SEPARATOR + "Energy / timestep" + "\n");
      bw.write("# " + "[DD.MM.YYYY HH:MM]" + CSV_SEPARATOR + "[" + csvResolution.getUnit() + "]" + "\n");
   }

   /**
    * Nine rows, each starting with its label; the zones' values are appended later as further
    * cells. The array order defines the *_INDEX constants.
    */
   private StringJoiner[] createInfoJoiner() {
      StringJoiner buildingIds = new StringJoiner(CSV_SEPARATOR);
      buildingIds.add(BUILDING);
      StringJoiner parentBuildingIds = new StringJoiner(CSV_SEPARATOR);
      parentBuildingIds.add("Parent Building");
      StringJoiner yearOfConstructions = new StringJoiner(CSV_SEPARATOR);
      yearOfConstructions.add(YEAR_OF_CONSTRUCTION);
      StringJoiner footprint = new StringJoiner(CSV_SEPARATOR);
      footprint.add(FOOTPRINT);
      StringJoiner nrOfHouseholds = new StringJoiner(CSV_SEPARATOR);
      nrOfHouseholds.add(NUMBER_OF_HOUSEHOLDS);
      StringJoiner nrOfOccupants = new StringJoiner(CSV_SEPARATOR);
      nrOfOccupants.add("Number of Occupants");
      StringJoiner heatedAreas = new StringJoiner(CSV_SEPARATOR);
      heatedAreas.add("Heated Area");
      StringJoiner nrOccupantsPerHH = new StringJoiner(CSV_SEPARATOR);
      nrOccupantsPerHH.add("Number of Occupants per Household");
      StringJoiner heatedAreaPerHH = new StringJoiner(CSV_SEPARATOR);
      heatedAreaPerHH.add("Heated Area per Household");

      return new StringJoiner[] { buildingIds, parentBuildingIds, yearOfConstructions,
            footprint, nrOfHouseholds, nrOfOccupants, heatedAreas, nrOccupantsPerHH, heatedAreaPerHH };
   }

   /**
    * The file name embeds the resolution label, e.g. City_load_profile_Hourly.csv, and an existing
    * file is overwritten. A write error is logged rather than thrown, and the info message after
    * the try block is logged in either case.
    */
   private void writeFile(String basename, StringJoiner[] additionalInfoJoiner, List<StringJoiner> joiners) {
      Path csvPath = outputFolder.resolve(basename + "_load_profile_" + csvResolution + ".csv");
      try (BufferedWriter bw = Files.newBufferedWriter(csvPath)) {
         writeHeader(additionalInfoJoiner, bw);

         for (StringJoiner joiner : joiners) {
            bw.write(joiner.toString());
            bw.write("\n");
         }
      } catch (IOException e) {
         logger.error(WRITE_ERROR_MSG, e);
      }
      logger.info("{} has been written.", csvPath);
   }

   /**
    * Appends one cell per info row for the zone. Non-residential zones get empty household cells
    * so that every row keeps the same number of columns. The building part must have a year of
    * construction, because its toString is called.
    */
   private void addInfoToJoiners(StringJoiner[] infoJoiner, Zone zone) {
      infoJoiner[HEADER_INDEX].add(zone.getPartOf().getGmlId());
      infoJoiner[PARENT_ID_INDEX].add(zone.getPartOf().getPartOf().getGmlId());
      infoJoiner[YOC_INDEX].add(zone.getPartOf().getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION).toString());
      Double footprint = zone.getFootprintArea();
      infoJoiner[FOOTPRINT_INDEX].add(String.format(CSV_LOCALE, "%.2f", footprint));

      UsageZone primaryUsage = getPrimaryUsage(zone);
      if (primaryUsage != null && primaryUsage.isUsageType(RESIDENTIAL)) {
         Integer households = zone.getNumberOfHouseholds();
         infoJoiner[HOUSEHOLD_INDEX].add("" + households);
         infoJoiner[OCCUPANTS_INDEX].add("" + zone.getNumberOfOccupants());
         infoJoiner[HEATED_AREA_INDEX].add(String.format(CSV_LOCALE, "%.2f", zone.getHeatedArea()));
         // Per-household values go into one cell joined by " | ", e.g. "2 | 3 | 1".
         StringJoiner occuPerHH = new StringJoiner(" | ");
         for (Integer occ : zone.getOccupantsDistribution()) {
            occuPerHH.add(occ.toString());
         }
         infoJoiner[OCCU_PER_HH_INDEX].add(occuPerHH.toString());

         StringJoiner heatedAreaDis = new StringJoiner(" | ");
         for (Double d : zone.getHeatedAreaPerHouseholdDistribution()) {
            heatedAreaDis.add(NUMBER_FORMAT.format(d));
         }
         infoJoiner[AREA_PER_HH_INDEX].add(heatedAreaDis.toString());
      } else {
         infoJoiner[HOUSEHOLD_INDEX].add("");
         infoJoiner[OCCUPANTS_INDEX].add("");
         infoJoiner[HEATED_AREA_INDEX].add("");
         infoJoiner[OCCU_PER_HH_INDEX].add("");
         infoJoiner[AREA_PER_HH_INDEX].add("");
      }
   }

   /**
    * Replaces each run of factor values with its mean, e.g. 12 five-second values become one
    * 1-minute value; factor 1 returns the input list unchanged. The size must be a multiple of
    * factor, because the inner loop reads the full group.
    */
   private List<Double> averageValues(List<Double> values, int factor) {
      if (factor == 1) {
         return values;
      }

      List<Double> averages = new ArrayList<>();
      for (int i = 0; i < values.size(); i += factor) {
         double sum = 0;
         for (int j = i; j < i + factor; j++) {
            sum += values.get(j);
         }
         sum /= factor;
         averages.add(sum);
      }
      return averages;
   }

   /**
    * 60 steps of 5 seconds average into one 5-minute value; the wrappers below use 12 for 1
    * minute, 6 for 30 seconds, 3 for 15 seconds, 2 for 10 seconds and 1 for 5 seconds.
    */
   private void export5MinCsv(WeldaNorModel model, Path location) throws IOException, ParseException {
      export5SecWithFactorCsv(model, 60, location);
   }

   private void export1MinCsv(WeldaNorModel model, Path location) throws IOException, ParseException {
      export5SecWithFactorCsv(model, 12, location);
   }

   private void export30SecCsv(WeldaNorModel model, Path location) throws IOException, ParseException {
      export5SecWithFactorCsv(model, 6, location);
   }

   private void export15SecCsv(WeldaNorModel model, Path location) throws IOException, ParseException {
      export5SecWithFactorCsv(model, 3, location);
   }

   private void export10SecCsv(WeldaNorModel model, Path location) throws IOException, ParseException {
      export5SecWithFactorCsv(model, 2, location);
   }

   private void export5SecCsv(WeldaNorModel model, Path location) throws IOException, ParseException {
      export5SecWithFactorCsv(model, 1, location);
   }

   /**
    * Writes one temporary binary file per residential building part, then reads all of them side
    * by side into one comma-separated CSV with one column per part. Rows start at midnight of from
    * and advance 5 × factor seconds. The single-element array lets the lambda in
    * create5sLoadProfiles report the curve length; the last curve written sets it, so every curve
    * must have the same length.
    */
   private void export5SecWithFactorCsv(WeldaNorModel model, int factor, Path location) throws IOException, ParseException {
      HistogramDataConfig config = new HistogramDataConfig();
      use5s50wClassSize(config);
      HistogramDataStore store = HistogramDataStore.createHistogramDataStore(config);

      int[] nrOfDataPoints = { -1 };
      List<Path> tempFiles = create5sLoadProfiles(model, factor, location, store, nrOfDataPoints);

      // No residential part means no CSV is written at all.
      if (tempFiles.isEmpty()) {
         return;
      }

      // Opened in the same order as tempFiles, so the header ids and data columns line up. If
      // opening one file fails, the finally block still closes those already opened.
      List<DataInputStream> readers = new ArrayList<>();
      try {
         for (Path file : tempFiles) {
            readers.add(new DataInputStream(new BufferedInputStream(new FileInputStream(file.toFile()))));
         }

         Path csvPath = location.resolve(model.getCityName() + "_load_profile_" + csvResolution + ".csv");

         try (BufferedWriter writer = Files.newBufferedWriter(csvPath)) {
            StringJoiner headerJoiner = new StringJoiner(",");
            headerJoiner.add("Time");
            for (DataInputStream in : readers) {
               // Reads the part id that writeUTF put first in each file; it must come before the
               // doubles.
               String id = in.readUTF();
               headerJoiner.add(id);
            }
            writer.write(headerJoiner.toString());
            writer.write('\n');
            LocalDateTime date = from.atStartOfDay();
            for (int i = 0; i < nrOfDataPoints[0]; i++) {
               StringJoiner dataJoiner = new StringJoiner(",");
               dataJoiner.add(FORMATTER.format(date));
               // Each file yields one double per row in write order, so every file is read in step
               // with the time column.
               for (DataInputStream in : readers) {
                  dataJoiner.add(Double.toString(in.readDouble()));
               }
               date = date.plusSeconds(5 * factor);
               writer.write(dataJoiner.toString());
               writer.write('\n');
            }
         }
      } finally {
         // Temporary files are deleted after the CSV is done or has failed; a failed delete is
         // ignored.
         for (DataInputStream dis : readers) {
            dis.close();
         }
         for (Path path : tempFiles) {
            try {
               Files.delete(path);
            } catch (Exception e) {

            }
         }
      }
   }

   /**
    * Requires exactly one zone per building part and throws otherwise, even for non-residential
    * parts. Uses the same seed and household logic as handleResidentialBuilding, but with the
    * 5-second store, then averages by factor. Each curve goes to a file named by a running counter
    * (1, 2, ...) inside location, starting with the part id followed by raw doubles.
    */
   private List<Path> create5sLoadProfiles(WeldaNorModel model, int factor, Path location, HistogramDataStore store, int[] nrOfDataPoints) {
      List<Path> tempFiles = new ArrayList<>();
      AtomicInteger counter = new AtomicInteger();

      // The stream is sequential, so the counter and the synchronized list keep file names and
      // list order consistent in either case.
      model.getWeldaNorBuildings()
            .stream()
            .forEach(building -> {
               for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                  if (part.getZones().size() != 1) {
                     throw new IllegalStateException("Can only handle one Zone models");
                  }
                  Zone zone = part.getZones().get(0);
                  UsageZone primaryUsage = getPrimaryUsage(zone);
                  if (primaryUsage == null || !primaryUsage.isUsageType(RESIDENTIAL)) {
                     continue;
                  }

                  String id = zone.getPartOf().getGmlId();
                  Random rand = new Random(hash(id));
                  int nrOfHouseholds = zone.getNumberOfHouseholds();
                  List<Integer> numberOfOccupantsPerHousehold = zone.getOccupantsDistribution();
                  double heatedAPerHH = zone.getHeatedArea() / nrOfHouseholds;

                  // Parts whose occupant distribution does not match their household count get no
                  // file and no column.
                  if (numberOfOccupantsPerHousehold == null || numberOfOccupantsPerHousehold.isEmpty() ||
                        numberOfOccupantsPerHousehold.size() != nrOfHouseholds) {
                     continue;
                  }

                  int numberOfOccupants = numberOfOccupantsPerHousehold.get(0);
                  double goalConsumption = getEstimatedYearlyConsumption(heatedAPerHH, numberOfOccupants);
                  List<Double> values = store.createCurveForDateInterval(from, to, rand, goalConsumption);

                  for (int i = 1; i < nrOfHouseholds; i++) {
                     numberOfOccupants = numberOfOccupantsPerHousehold.get(i);
                     goalConsumption = getEstimatedYearlyConsumption(heatedAPerHH, numberOfOccupants);
                     merge(values, store.createCurveForDateInterval(from, to, rand, goalConsumption));
                  }
                  values = averageValues(values, factor);

                  nrOfDataPoints[0] = values.size();

                  Path p = location.resolve("" + counter.incrementAndGet());
                  synchronized (tempFiles) {
                     tempFiles.add(p);
                  }
                  try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(p.toFile())))) {
                     dos.writeUTF(part.getGmlId());
                     for (Double d : values) {
                        dos.writeDouble(d);
                     }
                     dos.flush();
                  } catch (IOException e) {
                     throw new UncheckedIOException(e);
                  }
               }
            });
      return tempFiles;
   }

   /**
    * Writes a ";"-separated two-column file with a time of day per value, stepping 15 minutes from
    * 00:00; after 96 values the time wraps back to 00:00. FileWriter uses the platform default
    * charset.
    */
   public static void writeFile(List<Double> values, String fileName) throws IOException {
      try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName))) {
         String header = "Time" + CSV_SEPARATOR + "kW" + "\n";
         bw.write(header);
         DateTimeFormatter dtw = DateTimeFormatter.ofPattern("HH:mm:ss");
         LocalTime lt = LocalTime.of(0, 0);

         for (int i = 0; i < values.size(); i++) {
            bw.write(dtw.format(lt));
            bw.write(';');
            bw.write(String.valueOf(values.get(i)));
            bw.write('\n');
            lt = lt.plusMinutes(15);
         }
      }
   }

   /**
    * Declares no preconditions on the model for this step.
    */
   @Override
   public Requirements getRequirementsFor(WeldaNorModel entity) {
      return Requirements.none();
   }

}
