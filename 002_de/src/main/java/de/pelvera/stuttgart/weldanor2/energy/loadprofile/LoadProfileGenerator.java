/*
 * Builds quarter-hour electrical load profiles for the zones of a model and writes them out as
 * CSV, along with a descending hourly load duration curve. process first lays out a 15-minute time
 * grid from `from` to `to` and loads the per-household demand table. It then visits the included
 * building parts. Residential zones get stochastic household curves from a HistogramDataStore,
 * seeded by the building-part id and summed. All other zones get seasonal standard profiles scaled
 * to a yearly demand. Each result is stored as the zone attribute LOAD_PROFILE, which the
 * counting, export and load-duration steps read afterwards. Exports below 15 minutes regenerate
 * the residential curves from 5-second data and pass them through temporary files.
 */
package de.pelvera.stuttgart.weldanor2.energy.loadprofile;

import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.HeatedAreaPerHouseholdDistribution;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.energy.LoadDurationCurve;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow step to generate electrical load profiles for building zones.
 * <ul>
 * <li>residential zones get load profiles generated per household from occupants and heated area</li>
 * <li>for zones with a single usage zone, tries to generate a load profile from the usage zone </li>
 * <li>for zones with two usage zones, mixes two load profiles 80/20</li>
 * <li>residential generation is replaced by standard load profiles if <code>useStandardLoadProfiles</code> is <code>true</code> </li>
 * <li>results in a <code>zone</code> attribute <code>LOAD_PROFILE</code> </li>
 * </ul>
 *
 */
public class LoadProfileGenerator extends FunctionalWorkflowStep<WeldaNorModel> {

    /**
     * Holds one float per 15-minute step, in kWh per step. Residential curves are divided by 4
     * before being stored, and standard curves are scaled per quarter hour.
     */
    public static final ZoneAttribute<float[]> LOAD_PROFILE = new ZoneAttribute<>("loadProfile", float[].class, true);
    /**
     * Row positions in the array built by createInfoJoiner; they must follow the order of that
     * array.
     */
    private static final int BUILDING_ID_INDEX = 0;
    private static final int PARENT_ID_INDEX = 1;
    private static final int YOC_INDEX = 2;
    private static final int FOOTPRINT_INDEX = 3;
    private static final int HOUSEHOLD_COUNT_INDEX = 4;
    private static final int OCCUPANTS_INDEX = 5;
    private static final int HEATED_AREA_INDEX = 6;
    private static final int OCCU_PER_HH_INDEX = 7;
    private static final int AREA_PER_HH_INDEX = 8;
    // Dynamic Joiners
    private static final int HOUSEHOLD_INDEX = 10;
    /**
     * Indexes 10 to 12 (and the spacing row 9) exist only when writeProfilePerHousehold is set;
     * otherwise the info array has 9 rows.
     */
    private static final int HOUSEHOLD_AREA_INDEX = 11;
    private static final int HOUSEHOLD_OCCUPANTS_INDEX = 12;
    private static final String NUMBER_OF_HOUSEHOLDS = "Number of Households";
    private static final String WRITE_ERROR_MSG = "Could not write CSV output file.";
    private static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";
    private static final String FOOTPRINT = "Footprint";
    private static final String YEAR_OF_CONSTRUCTION = "Year of Construction";
    private static final String BUILDING = "Building";
    private static final String RESIDENTIAL = "residential";
    /**
     * Taken from the JVM default, so the decimal mark in the "%.2f" header cells and in
     * CsvNumberFormatter output depends on where the program runs.
     */
    private static final Locale CSV_LOCALE = Locale.getDefault();
    private static final String CSV_SEPARATOR = ";";
    private static final Logger logger = LoggerFactory.getLogger(LoadProfileGenerator.class);

    /**
     * 96 steps of 15 minutes; every profile index in this class assumes this step length.
     */
    public static final int TIMESTEPS_PER_DAY = 4 * 24;
    /**
     * Fixed from the year of `from` alone, even when the date range reaches into another year; it
     * sets the load duration curve length and the yearly export block.
     */
    private final int daysPerYear;
    private final int hoursPerYear;
    /**
     * Includes seconds because the sub-15-minute export advances in 5-second multiples.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    /**
     * Default-locale format with at most two fraction digits, used for the
     * heated-area-per-household list in the info header.
     */
    private static final DecimalFormat NUMBER_FORMAT;

    static {
        NUMBER_FORMAT = new DecimalFormat();
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }

    /**
     * Selects the CSV row length. toString returns the display text, which also ends up in the
     * output file name through csvOutputPath. NO_EXPORT has no case in exportProfiles, so nothing
     * is written for it.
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

        /**
         * Display label returned by toString and concatenated into the CSV file name.
         */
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

        /**
         * Unit text placed in the second column header by writeHeader; it is null for NO_EXPORT.
         */
        public String getUnit() {
            return unit;
        }
    }

    private LocalDate from;
    private LocalDate to;
    private LoadProfileCsvResolution csvResolution;
    private Path outputFolder;
    /**
     * Ten yearly per-person rates, indexed by occupants minus one and filled by
     * readElectricityDemandTable; they stay null until process has read the table.
     */
    private double[] personElectricity;
    /**
     * Per-square-metre rates, laid out the same way as personElectricity.
     */
    private double[] sqmElectricity;
    /**
     * When set, keeps each household's curve for export, adds four header rows, and makes the
     * sub-15-minute exports fail.
     */
    private boolean writeProfilePerHousehold;
    // use the standard load profiles of the usage zones for residential zones as well
    private boolean useStandardLoadProfiles = false;

    /**
     * Stores the settings and derives the year length once; every later use of daysPerYear and
     * hoursPerYear relies on this value.
     */
    public LoadProfileGenerator(LocalDate from, LocalDate to,
                                LoadProfileCsvResolution csvResolution, Path outputFolder,
                                boolean writeProfilePerHousehold, boolean useStandardLoadProfiles) {
        this.from = from;
        this.to = to;
        this.csvResolution = csvResolution;
        this.outputFolder = outputFolder;
        this.daysPerYear = from.lengthOfYear(); // Z.B. 2001 = 365, 2008 = 366
        this.hoursPerYear = daysPerYear * 24;
        this.writeProfilePerHousehold = writeProfilePerHousehold;
        this.useStandardLoadProfiles = useStandardLoadProfiles;
    }

    /**
     * Convenience constructor with both per-household export and standard-profile use switched
     * off.
     */
    public LoadProfileGenerator(LocalDate from, LocalDate to,
                                LoadProfileCsvResolution csvResolution, Path outputFolder) {
        this(from, to, csvResolution, outputFolder, false, false);
    }


    /**
     * The demand table must be read before createLoadProfiles, because every household estimate
     * indexes personElectricity and sqmElectricity. The histogram store is built once and shared
     * by all residential zones. Export and the load duration curve run last because they read
     * LOAD_PROFILE from the zones.
     */
    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        HistogramDataConfig config = new HistogramDataConfig();
        use50wClassSize(config);
        try {
            // yearly electricity demand per person and per square meter, by household size
            readElectricityDemandTable("Electricity_Demand_Table.txt");
            // Uses the 50 W histogram files chosen just above.
            HistogramDataStore store = HistogramDataStore.createHistogramDataStore(config);
            // Prepare list with start and end times of each interval/time step
            int days = (int) ChronoUnit.DAYS.between(this.from, this.to.plusDays(1));
            List<LocalDateTime> fromTimes = new ArrayList<>(days * TIMESTEPS_PER_DAY);
            List<LocalDateTime> toTimes = new ArrayList<>(days * TIMESTEPS_PER_DAY);
            LocalDateTime startDateTime = LocalDateTime.of(from.getYear(), from.getMonthValue(), from.getDayOfMonth(), 0, 0);
            // Entry i of fromTimes is the start of step i and entry i of toTimes is its end, which
            // equals the start of step i+1; both lists have the same length.
            for (int i = 0; i < days * TIMESTEPS_PER_DAY; i++) {
                fromTimes.add(startDateTime);
                // increment startDateTime by one timestep/interval
                startDateTime = startDateTime.plusMinutes(15);
                toTimes.add(startDateTime);
            }

            // Filled only when writeProfilePerHousehold is set, and then only for zones handled by
            // handleResidentialBuilding.
            Map<Zone, List<float[]>> householdProfilesPerZone = new HashMap<>();
            createLoadProfiles(model, store, fromTimes, toTimes, householdProfilesPerZone);

            // Counts every zone that carries LOAD_PROFILE, including profiles that were already on
            // the model before this step ran.
            long calculatedProfiles = countNumberOfCalculatedProfiles(model);
            logger.info("{} profiles have been generated.", calculatedProfiles);

            exportProfiles(model, householdProfilesPerZone);
            createLoadDurationCurve(model);
        } catch (IOException | ParseException | UncheckedIOException ex) {
            // UncheckedIOException is caught too, because IOExceptions raised inside the lambdas
            // of createLoadProfiles and exportProfiles are rethrown wrapped in it.
            throw new WorkflowStepException(ex);
        }
    }

    /**
     * counts number of load profiles, also when loaded from model (no csv)
     */
    private long countNumberOfCalculatedProfiles(final WeldaNorModel model) {
        long calculatedProfiles = 0;
        // Visits every building part, excluded or not, so any zone with a LOAD_PROFILE counts.
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    if (zone.getAttribute(LOAD_PROFILE) != null) {
                        calculatedProfiles += 1;
                    }
                }
            }
        }
        return calculatedProfiles;
    }

    /**
     * create all relevant load profiles
     *
     * @param model the WeldaNorModel containing all buildings/zones etc.
     * @param store the HistogramDataStore holding description of the desired data
     */
    private void createLoadProfiles(WeldaNorModel model, HistogramDataStore store,
                                    List<LocalDateTime> fromTimes, List<LocalDateTime> toTimes, Map<Zone, List<float[]>> householdProfilesPerZone) throws IOException {

        // Visits only the included building parts. The lambda cannot throw checked exceptions, so
        // the residential path wraps IOException and process unwraps it.
        model.getWeldaNorBuildings().stream().forEach(building -> building.includedBuildingParts().forEach(
                buildingPart -> {
        for (Zone zone : buildingPart.getZones()) {
            // Ignore this zone if it is excluded or has no usage information
            if (zone.isExcluded()) {
                continue;
            }

            // Null when the zone has no usage zone with a non-zero area; such a zone gets no
            // profile and is not excluded.
            UsageZone primaryUsage = getPrimaryUsage(zone);

            if (primaryUsage == null) {
                continue;
            }

            // A residential primary usage normally takes the household path. With
            // useStandardLoadProfiles set, it goes to handleNonResidentialBuilding, which still
            // takes a residential usage's demand from its households.
            if (primaryUsage.isUsageType(RESIDENTIAL) && !useStandardLoadProfiles) {
                try {
                    handleResidentialBuilding(store, fromTimes, toTimes, zone, householdProfilesPerZone);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            } else {
                handleNonResidentialBuilding(fromTimes, toTimes, zone);
            }
        }
    }));
    }

    /**
     * generate load profiles from normalized / calibrated standard load profiles
     * found in the usage zones
     */
    public void handleNonResidentialBuilding(final List<LocalDateTime> fromTimes,
                                             final List<LocalDateTime> toTimes, Zone zone) {
        // Gross floor area: for example, a 200 m² footprint with 3 storeys gives 600 m², which is
        // multiplied by the per-square-metre consumption.
        double area = zone.getFootprintArea() * zone.getStoreysAboveGround();
        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        // With one usage zone, that zone receives the whole demand. A missing consumption value or
        // a missing standard profile excludes the zone instead of leaving it without a reason.
        if (usageZones.size() == 1) {
            UsageZone usageZone = usageZones.get(0);
            double yearlyDemand;
            if (usageZone.getUsageType().isType(RESIDENTIAL)) {
                yearlyDemand = calculateYearlyElectricityDemandBasedOnHouseholds(zone);
            } else {
                Double elecAppliancesConsumptionPerSqmAndYear = usageZone.getElecAppliancesConsumptionPerSqmAndYear();
                if (elecAppliancesConsumptionPerSqmAndYear == null) {
                    zone.exclude(new ExclusionReason("Usagezone: " + usageZone.getUsageType().getName() + " has no electrical appliances consumption value"));
                    return;
                }
                // For example, 30 kWh/(m²·a) × 600 m² = 18000 kWh per year.
                yearlyDemand = elecAppliancesConsumptionPerSqmAndYear * area;
            }
            // Returns null when the demand is exactly 0 or when any day has no matching profile;
            // either case leads to the exclusion below.
            float[] profile = createLoadProfileFromStandardLoadCurve(yearlyDemand, usageZone.getProfiles(),
                    fromTimes, toTimes);
            if (profile == null) {
                zone.exclude(new ExclusionReason("Usagezone: " + usageZone.getUsageType().getName() + " has no standard load profile"));
            } else {
                zone.setAttribute(LOAD_PROFILE, profile);
            }
        } else if (usageZones.size() == 2) {
            UsageZone primaryZone = usageZones.get(0);
            UsageZone secondaryZone = usageZones.get(1);
            double primaryYearlyDemand = 0;
            // A residential usage takes the full household demand, with no 0.8 factor.
            if (primaryZone.getUsageType().isType(RESIDENTIAL)) {
                primaryYearlyDemand = calculateYearlyElectricityDemandBasedOnHouseholds(zone);
            } else {
                Double primaryElecConsumption = primaryZone.getElecAppliancesConsumptionPerSqmAndYear();
                if (primaryElecConsumption == null) {
                    primaryElecConsumption = 0.0;
                }
                // For example, 30 kWh/(m²·a) × 600 m² × 0.8 = 14400 kWh per year. A missing
                // consumption value counts as 0 here, unlike the single-usage case.
                primaryYearlyDemand = primaryElecConsumption * area * 0.8;
            }
            double secondaryYearlyDemand = 0;
            // The household demand is counted at most once. If both usages are residential, the
            // secondary demand stays 0 and its profile comes back null.
            if (secondaryZone.getUsageType().isType(RESIDENTIAL) && !primaryZone.getUsageType().isType(RESIDENTIAL)) {
                secondaryYearlyDemand = calculateYearlyElectricityDemandBasedOnHouseholds(zone);
            } else if (!secondaryZone.getUsageType().isType(RESIDENTIAL)) {
                Double secondaryElecConsumption = secondaryZone.getElecAppliancesConsumptionPerSqmAndYear();
                if (secondaryElecConsumption == null) {
                    secondaryElecConsumption = 0.0;
                }
                secondaryYearlyDemand = secondaryElecConsumption * area * 0.2;
            }
            // Both profiles are built on the same time grid, so they have equal length and can be
            // added index by index.
            float[] secondaryProfile = createLoadProfileFromStandardLoadCurve(secondaryYearlyDemand,
                    secondaryZone.getProfiles(), fromTimes, toTimes);
            float[] primaryProfile = createLoadProfileFromStandardLoadCurve(primaryYearlyDemand,
                    primaryZone.getProfiles(), fromTimes, toTimes);

            // The zone is excluded only when neither part produced a profile. If only the
            // secondary exists, it becomes the zone profile on its own.
            if (primaryProfile == null) {
                if (secondaryProfile == null) {
                    zone.exclude(new ExclusionReason(
                            "Usagezone: " + primaryZone.getUsageType().getName() + " has no standard load profile"));
                    logger.debug("Building {} does not have any electrical consumption. No load profile generated", zone.getGmlId());
                } else {
                    zone.setAttribute(LOAD_PROFILE, secondaryProfile);
                }
            } else {
                if (secondaryProfile != null) {
                    // Adds the secondary profile into the primary array in place, so the stored
                    // primary array holds the sum.
                    mergeProfiles(primaryProfile, secondaryProfile);
                }
                zone.setAttribute(LOAD_PROFILE, primaryProfile);
            }
        } else {
            // Reached for any usage-zone count other than one or two; the zone keeps no profile
            // and is not excluded.
            logger.debug("Building {} does not have usage zones. No load profile generated", zone.getGmlId());
        }
    }

    /**
     * @return the estimated yearly electricity demand based on #occupants and #sqm
     */
    private double calculateYearlyElectricityDemandBasedOnHouseholds(Zone zone) {
        // The two lists are read as parallel per-household entries. An empty occupants list gives
        // a demand of 0, and the heated-area list must be at least as long as the occupants list.
        List<Integer> numberOfOccupantsPerHousehold = zone.getOccupantsDistribution();
        List<Double> heatedAreaPerHouseholdDistribution = zone.getHeatedAreaPerHouseholdDistribution();

        double yearlyDemand = 0.0;
        for (int i = 0; i < numberOfOccupantsPerHousehold.size(); i++) {
            int numberOfOccupants = numberOfOccupantsPerHousehold.get(i);
            double householdHeatedArea = heatedAreaPerHouseholdDistribution.get(i);
            // Each household is estimated from its own occupants and area, and the estimates are
            // summed into the zone's yearly demand.
            double householdConsumption = getEstimatedYearlyConsumption(householdHeatedArea, numberOfOccupants);
            yearlyDemand += householdConsumption;
        }
        return yearlyDemand;
    }

    /**
     * Adds secondaryProfile into primaryProfile in place, with no length check. The secondary
     * array must be at least as long as the primary.
     */
    private static void mergeProfiles(float[] primaryProfile, float[] secondaryProfile) {
        for (int i = 0; i < primaryProfile.length; i++) {
            primaryProfile[i] += secondaryProfile[i];
        }
    }

    /**
     * generates load profile (Lastgang) from standard load curve (Standard-Lastprofil) found in usagezones
     *
     * @param yearlyDemand in kWh
     * @param profiles     electrical load profiles containing standard load curve
     * @param fromTimes    start times of all time steps
     * @param toTimes      end times of all time steps
     * @return resulting load profile, null if standard load curve not found/existing
     */
    public static float[] createLoadProfileFromStandardLoadCurve(double yearlyDemand, ElectricalLoadProfiles profiles,
                                                                 List<LocalDateTime> fromTimes, List<LocalDateTime> toTimes) {
        // An exactly zero demand yields null, not an all-zero profile, which callers treat as "no
        // profile".
        if (yearlyDemand == 0.0) {
            return null;
        }
        double factor = yearlyDemand / 1000. / 4. / 1000.; // scales the standard load curve to the yearly demand per 15 min
        // One value per entry of fromTimes, so the result lines up with the time grid built in
        // process.
        float[] loadProfile = new float[fromTimes.size()];
        for (int i = 0; i < fromTimes.size(); i++) {
            LocalDateTime fromTime = fromTimes.get(i);
            // The step within its day, e.g. 13:45 gives 825 minutes, and 825 / 15 = 55. This index
            // picks the value from the 96-entry day profile.
            int minuteOfDay = fromTime.getMinute() + fromTime.getHour() * 60;
            int minuteIndex = minuteOfDay / 15;
            // Chosen per step, so season and weekday change at midnight. One missing day profile
            // discards the whole result.
            Profile profile = getProfileForDay(profiles, fromTime);
            if (profile == null) {
                return null;
            }
            // For example, yearlyDemand 18000 gives factor 0.0045, so a curve value of 100 becomes
            // 0.45 kWh for that step.
            double kWh = profile.getValues().get(minuteIndex) * factor;
            loadProfile[i] = (float) kWh;
        }
        return loadProfile;
    }


    private static Profile getProfileForDay(ElectricalLoadProfiles profiles, LocalDateTime dateTime) {
        // A null profile set makes createLoadProfileFromStandardLoadCurve return null, so the zone
        // is treated as having no standard profile.
        if (profiles == null) {
            return null;
        }
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();
        // Encodes the date as month × 100 + day, e.g. 15 Sep becomes 915, so the season limits can
        // be compared as plain integers.
        int dayMonth = month * 100 + day;
        DayOfWeek dayOfWeek = dateTime.getDayOfWeek();
        // 321 to 514 and 915 to 1031 are transition, and 515 to 914 is summer. Everything from
        // 1101 to 320 falls to the winter branch: 1 Nov (1101) is winter, 31 Oct (1031) is
        // transition and 20 Mar (320) is winter.
        if (dayMonth <= 1100 && dayMonth > 320) {
            if ((dayMonth >= 321 && dayMonth <= 514) ||
                    (dayMonth >= 915 && dayMonth <= 1031)) {
                // Saturday and Sunday have their own curves; Monday to Friday share the weekday
                // curve.
                if (dayOfWeek == DayOfWeek.SATURDAY) {
                    return profiles.getTransitionSaturday();
                } else if (dayOfWeek == DayOfWeek.SUNDAY) {
                    return profiles.getTransitionSunday();
                } else {
                    return profiles.getTransitionWeekday();
                }
            } else if (dayMonth >= 515 && dayMonth <= 914) {
                if (dayOfWeek == DayOfWeek.SATURDAY) {
                    return profiles.getSummerSaturday();
                } else if (dayOfWeek == DayOfWeek.SUNDAY) {
                    return profiles.getSummerSunday();
                } else {
                    return profiles.getSummerWeekday();
                }
            } else {
                throw new IllegalStateException("Could not find profile for date: " + dateTime);
            }
        } else {
            if (dayOfWeek == DayOfWeek.SATURDAY) {
                return profiles.getWinterSaturday();
            } else if (dayOfWeek == DayOfWeek.SUNDAY) {
                return profiles.getWinterSunday();
            } else {
                return profiles.getWinterWeekday();
            }
        }
    }

    /**
     * extracts usage type which occupies most of the zone
     *
     * @return return primary zone usage: UsageZone, or null if not otherwise found
     */
    private UsageZone getPrimaryUsage(Zone zone) {
        // Orders by area with the largest first. Stream sorting is stable, so equal areas keep the
        // order of the usage-zone list.
        Comparator<UsageZone> largestZoneFirst = Comparator.comparing(UsageZone::getZoneArea).reversed();

        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);

        // Usage zones with zero area are dropped before sorting, so they can never be chosen as
        // primary.
        List<UsageZone> usageZoneList = usageZones.stream().
                filter(usageZone -> usageZone.getZoneArea() != 0d).
                sorted(largestZoneFirst).
                collect(Collectors.toList());

        if (usageZoneList.isEmpty()) {
            return null;
        }
        return usageZoneList.get(0);
    }

    /**
     * A 64-bit polynomial hash (31 × h + char, overflow wraps) used as a Random seed. The same
     * building-part id always yields the same random household curves, and all zones of one part
     * get the same seed.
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
     * Creates a load duration curve (LDC) by combining all zone load profiles.
     * <p>
     * LDC consists of {@link #hoursPerYear} entries, depending on 365 or 366 days per year.
     * <p>
     * The central switch for leap vs non-leap year is in the primary constructor to set {@link #daysPerYear}.
     *
     * @param model WeldaNorModel getting the load duration curve attribute
     */
    private void createLoadDurationCurve(WeldaNorModel model) {
        // Starts with one zero per hour of the year, e.g. 8760 for 2001 or 8784 for 2008, and adds
        // each zone into it.
        LoadDurationCurve loadDurationCurveValues = new LoadDurationCurve(Collections.nCopies(hoursPerYear, 0.0));
        loadDurationCurveValues.setDaysPerYear(daysPerYear);
        loadDurationCurveValues.setHoursPerYear(hoursPerYear);

        // Visits every building part, including excluded ones, and adds any zone that carries a
        // profile.
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    float[] loadProfile = zone.getAttribute(LOAD_PROFILE);
                    if (loadProfile == null) {
                        continue; // Not all zones will have an electric consumption
                    }
                    /*
                    Quarter hourly values are aggregated for hourly values stored in LDC.
                    LDC is equipped with a 0 entry for every hour of every day and the actual load profiles
                    just sums up to it.
                     */
                    int steps = Math.min(hoursPerYear * 4, loadProfile.length);
                    for (int i = 0; i < steps; i++) {
                        // i / 4 == current hour -> belonging quarter hour
                        // add kW (internal: kWh/15min) to the hourly kW value
                        loadDurationCurveValues.set(i / 4, loadDurationCurveValues.get(i / 4) + loadProfile[i]);
                    }
                }
            }
        }

        // Sorted in descending order, so index 0 holds the peak hour and the hour positions are no
        // longer chronological.
        Collections.sort(loadDurationCurveValues, Collections.<Double>reverseOrder());
        model.setAttribute(LoadDurationCurve.LOAD_DURATION_CURVE, loadDurationCurveValues);
    }

    /**
     * Adds otherValues into values in place; this is how household curves are summed into the
     * first one.
     */
    private void merge(float[] values, float[] otherValues) {
        if (values.length != otherValues.length) {
            throw new IllegalArgumentException("Can only merge arrays of the same size");
        }
        for (int i = 0; i < values.length; i++) {
            values[i] += otherValues[i];
        }
    }

    /**
     * Uses the household-size row: 3 occupants with 80 m² give 3 × personElectricity[2] + 80 ×
     * sqmElectricity[2]. More than 10 occupants reuse row 10 but still multiply by the real count.
     * Zero occupants would index -1 and throw.
     */
    private double getEstimatedYearlyConsumption(double heatedAPerHH, final int numberOfOccupants) {
        int  occuIndex = numberOfOccupants;

        // the demand table covers households of up to 10 occupants
        if (occuIndex > 10) {
            occuIndex = 10;
        }
        double goalConsumption = numberOfOccupants * personElectricity[occuIndex - 1];
        goalConsumption += heatedAPerHH * sqmElectricity[occuIndex - 1];
        return goalConsumption;
    }

    /**
     * Resolved against the package of HistogramDataStore, because Class.getResourceAsStream treats
     * a relative name that way. If the resource is absent, the null stream makes the reader
     * construction throw.
     */
    private void readElectricityDemandTable(String path) throws IOException {
        String line;
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(HistogramDataStore.class.getResourceAsStream(path)))) {
            personElectricity = new double[10];
            sqmElectricity = new double[10];
            // Reads at most 10 lines; line n gives the rates for households with n+1 occupants.
            // Rows not present stay 0.
            for (int counter = 0; (line = reader.readLine()) != null && counter < 10; counter++) {
                // Column 0 is skipped, column 1 is the per-person rate and column 2 the
                // per-square-metre rate. Numbers must use '.' as the decimal mark for
                // Double.parseDouble.
                String[] split = line.split(",");
                double v = Double.parseDouble(split[1]);
                double v2 = Double.parseDouble(split[2]);

                personElectricity[counter] = v;
                sqmElectricity[counter] = v2;
            }
        }
    }

    private void handleResidentialBuilding(HistogramDataStore store, List<LocalDateTime> fromTimes,
                                           List<LocalDateTime> toTimes, Zone zone, Map<Zone, List<float[]>> householdProfilesPerZone) throws IOException {
        String id = zone.getPartOf().getGmlId();
        // Seeded from the building-part id, so reruns reproduce the same curves.
        Random rand = new Random(hash(id));

        int nrOfHouseholds = zone.getNumberOfHouseholds();
        List<Integer> numberOfOccupantsPerHousehold = zone.getOccupantsDistribution();
        List<Double> heatedAreaPerHouseholdDistribution = zone.getHeatedAreaPerHouseholdDistribution();
        // Zones without an occupant distribution, or with a household count that disagrees with
        // it, get no profile and are not excluded.
        if (numberOfOccupantsPerHousehold == null || numberOfOccupantsPerHousehold.isEmpty()) {
            return;
        }
        if (numberOfOccupantsPerHousehold.size() != nrOfHouseholds) {
            return;
        }
        // The first household's curve becomes the accumulator into which the others are merged.
        int numberOfOccupants = numberOfOccupantsPerHousehold.get(0);
        double householdHeatedArea = heatedAreaPerHouseholdDistribution.get(0);
        double goalConsumption = getEstimatedYearlyConsumption(householdHeatedArea,
                numberOfOccupants);
        float[] values = store.createCurveForDateInterval(from, to, rand, goalConsumption);

        List<float[]> householdProfiles = null;
        if (writeProfilePerHousehold) {
            householdProfiles = new ArrayList<>();
            // A copy is needed because merge keeps adding the later households into `values`,
            // which would otherwise change the first stored household curve.
            householdProfiles.add(values.clone());

        }
        // Later households are drawn from the same Random in order, so the household order affects
        // every curve after it.
        for (int i = 1; i < nrOfHouseholds; i++) {
            numberOfOccupants = numberOfOccupantsPerHousehold.get(i);
            householdHeatedArea = heatedAreaPerHouseholdDistribution.get(i);
            goalConsumption = getEstimatedYearlyConsumption(householdHeatedArea, numberOfOccupants);
            float[] householdProfile = store.createCurveForDateInterval(from, to, rand, goalConsumption);
            merge(values, householdProfile);
            if (writeProfilePerHousehold) {
                // Stored as drawn, not divided by 4; Column divides household columns by 4 when
                // the export runs.
                householdProfiles.add(householdProfile);
            }
        }

        if (writeProfilePerHousehold) {
            householdProfilesPerZone.put(zone, householdProfiles);
        }
        float[] profile = new float[values.length];

        for (int i = 0; i < values.length; i++) {
            // Divides the summed curve by 4, the same conversion Column applies to household
            // columns, so zone and household columns share one unit.
            profile[i] = (float) (values[i] / 4.); // kWh per time step (15 min)
        }
        zone.setAttribute(LOAD_PROFILE, profile);
    }

    /**
     * Points all nine histogram inputs (three seasons times weekday, Saturday and Sunday) at the
     * 50 W files used for 15-minute generation.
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
     * Same nine inputs from the "5s/" subfolder, used when exports need resolution below 15
     * minutes.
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
     * Same nine inputs using the files without the "50" marker in their names.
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
     * Resolutions below 15 minutes regenerate residential data from 5-second histograms. The
     * others aggregate the stored 15-minute profiles. NO_EXPORT matches no case and writes
     * nothing.
     */
    private void exportProfiles(final WeldaNorModel model, Map<Zone, List<float[]>> householdProfilesPerZone) throws WorkflowStepException {
        try {
            switch (csvResolution) {
                case SECOND_5: {
                    export5SecCsv(model, outputFolder);
                    break;
                }
                case SECOND_10: {
                    export10SecCsv(model, outputFolder);
                    break;
                }
                case SECOND_15: {
                    export15SecCsv(model, outputFolder);
                    break;
                }
                case SECOND_30: {
                    export30SecCsv(model, outputFolder);
                    break;
                }
                case MINUTE_1: {
                    export1MinCsv(model, outputFolder);
                    break;
                }
                case MINUTE_5: {
                    export5MinCsv(model, outputFolder);
                    break;
                }
                case MINUTE_15: {
                    export15MinCsv(model, householdProfilesPerZone);
                    break;
                }
                case HOURLY: {
                    export1HourCsv(model, householdProfilesPerZone);
                    break;
                }
                case DAILY: {
                    exportDailyCsv(model, householdProfilesPerZone);
                    break;
                }
                case WEEKLY: {
                    exportWeeklyCsv(model, householdProfilesPerZone);
                    break;
                }
                case YEARLY: {
                    exportYearlyCsv(model, householdProfilesPerZone);
                    break;
                }
            }
        } catch (final IOException e) {
            // Rethrown unchecked so that process turns it into a WorkflowStepException.
            throw new UncheckedIOException(e);
        } catch (ParseException e) {
            // A ParseException is only logged, and the step goes on to the load duration curve.
            logger.error("", e);
        }
    }

    private void exportYearlyCsv(WeldaNorModel model, Map<Zone, List<float[]>> householdProfilesPerZone) {
        // Counts days inclusively whichever order the dates are in, then rounds up to whole years.
        final long days = Math.abs(ChronoUnit.DAYS.between(this.from, this.to)) + 1;
        // For example, 400 days with daysPerYear 365 gives (400 + 364) / 365 = 2 rows. The second
        // row sums only the remaining 35 days, because aggregate stops at the array end.
        final long years = (days + daysPerYear - 1) / daysPerYear;
        List<StringJoiner> joiners = createYearDataJoiners(years);

        // One row spans 96 × daysPerYear steps, e.g. 35040 for a 365-day year.
        writeOutputData(model, joiners, TIMESTEPS_PER_DAY * daysPerYear, householdProfilesPerZone);
    }

    private List<StringJoiner> createYearDataJoiners(final long years) {
        List<StringJoiner> joiners = new ArrayList<>();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
        LocalDateTime startDateTime = LocalDateTime.of(from.getYear(), from.getMonthValue(), from.getDayOfMonth(), 0, 0);
        // Each row holds only its start timestamp; the data cells are appended while writing.
        for (int i = 0; i < years; i++) {
            StringJoiner timeJoiner = new StringJoiner(CSV_SEPARATOR);
            timeJoiner.add(formatter.format(startDateTime));
            startDateTime = startDateTime.plusYears(1);
            joiners.add(timeJoiner);
        }
        return joiners;
    }

    private void exportWeeklyCsv(WeldaNorModel model, Map<Zone, List<float[]>> householdProfilesPerZone) {
        final String basename = model.getCityName();
        // The info rows are filled by collectColumns in the same pass that builds the columns, so
        // the header cells line up with the data columns.
        final StringJoiner[] additionalInfoJoiner = createInfoJoiner();
        long days = Math.abs(ChronoUnit.DAYS.between(this.from, this.to)) + 1;
        final List<StringJoiner> timestampRows = createWeeklyDataJoiners(days);
        List<Column> columns = collectColumns(model, additionalInfoJoiner, householdProfilesPerZone, true);
        // 672 steps per row, i.e. one week of quarter hours.
        writeStreamedOutput(basename, additionalInfoJoiner, timestampRows, TIMESTEPS_PER_DAY * 7, columns);
    }

    private void exportDailyCsv(WeldaNorModel model, Map<Zone, List<float[]>> householdProfilesPerZone) {
        final List<StringJoiner> joiners = createDailyDataJoiners();

        writeOutputData(model, joiners, TIMESTEPS_PER_DAY, householdProfilesPerZone);
    }

    private List<StringJoiner> createDailyDataJoiners() {
        // One row per day; the timestamp advances 96 × 15 minutes, exactly one day.
        return createDataJoinersFromDays(1, 96);
    }

    private void export15MinCsv(final WeldaNorModel model, Map<Zone, List<float[]>> householdProfilesPerZone) {
        final List<StringJoiner> joiners = create15MinDataJoiner();

        // A jump of 1 writes every stored step as its own row.
        writeOutputData(model, joiners, 1, householdProfilesPerZone);
    }

    private List<StringJoiner> create15MinDataJoiner() {
        return createDataJoinersFromDays(96, 1);
    }

    private void export1HourCsv(final WeldaNorModel model, Map<Zone, List<float[]>> householdProfilesPerZone) {
        final List<StringJoiner> joiners = create1HourDataJoiners();

        // Four quarter hours are summed per hourly row, e.g. row 2 covers steps 8 to 11.
        writeOutputData(model, joiners, 4, householdProfilesPerZone);
    }

    private List<StringJoiner> create1HourDataJoiners() {
        return createDataJoinersFromDays(24, 4);
    }

    /**
     * Produces days × dayFactor rows, each advancing 15 × minuteFactor minutes; for hourly output
     * that is 24 rows per day, 60 minutes apart.
     */
    private List<StringJoiner> createDataJoinersFromDays(int dayFactor, long minuteFactor) {
        long days = Math.abs(ChronoUnit.DAYS.between(this.from, this.to)) + 1;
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
        // Only whole weeks get a row: 10 days give one row, and days 8 to 10 are not exported.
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
     * Shared path for the daily, yearly, 15-minute and hourly exports: build the header rows and
     * columns, then stream the rows.
     */
    private void writeOutputData(final WeldaNorModel model, final List<StringJoiner> joiners,
                                 final int jumpSize, Map<Zone, List<float[]>> householdProfilesPerZone) {
        final StringJoiner[] additionalInfoJoiner = createInfoJoiner();
        final String basename = model.getCityName();
        List<Column> columns = collectColumns(model, additionalInfoJoiner, householdProfilesPerZone, true);
        writeStreamedOutput(basename, additionalInfoJoiner, joiners, jumpSize, columns);
    }

    /**
     * Collects all per-zone load-profile arrays as column handles that
     * aggregate on demand at write time.
     *
     * @param model                    the model holding the zones
     * @param additionalInfoJoiner     info header lines, filled in place
     * @param householdProfilesPerZone per-household profiles if enabled
     * @param convertHouseholdPowerToEnergy whether per-household power
     *                                 values (kW) are converted to
     *                                 energy (kWh) at aggregation time
     * @return one column per zone (or per household) with a data source
     */
    private List<Column> collectColumns(final WeldaNorModel model, final StringJoiner[] additionalInfoJoiner,
                                        Map<Zone, List<float[]>> householdProfilesPerZone, boolean convertHouseholdPowerToEnergy) {
        // The info rows and the columns are appended in the same zone order, so the header cell k
        // describes data column k.
        List<Column> columns = new ArrayList<>();
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    float[] loadProfile = zone.getAttribute(LOAD_PROFILE);
                    if (loadProfile == null) {
                        continue;
                    }
                    addInfoToJoiners(additionalInfoJoiner, zone);
                    // With per-household output, a residential zone contributes one column per
                    // stored household. Zones without household curves fall back to their single
                    // zone profile.
                    if (writeProfilePerHousehold) {
                        List<float[]> householdProfiles = householdProfilesPerZone.get(zone);
                        if (householdProfiles == null) {
                            // Zone profiles were already divided by 4 when stored, so they are not
                            // converted again.
                            columns.add(new Column(loadProfile, false));
                        } else {
                            for (float[] householdProfile : householdProfiles) {
                                columns.add(new Column(householdProfile, convertHouseholdPowerToEnergy));
                            }
                        }
                    } else {
                        columns.add(new Column(loadProfile, false));
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Write Output.
     */
    private void writeStreamedOutput(final String basename, final StringJoiner[] additionalInfoJoiner, final List<StringJoiner> timestampRows,
                                     final int jumpSize, final List<Column> columns) {

        // The file name includes the resolution label and, in per-household mode, a "households"
        // marker.
        final Path csvPath = csvOutputPath(basename);
        final CsvNumberFormatter formatter = new CsvNumberFormatter(CSV_LOCALE, 3);

        try (BufferedWriter bw = Files.newBufferedWriter(csvPath)) {
            writeHeader(additionalInfoJoiner, bw);

            // Row r aggregates the steps from r × jumpSize onward. Each line is the timestamp cell
            // followed by one cell per column.
            for (int row = 0; row < timestampRows.size(); row++) {
                bw.write(timestampRows.get(row).toString());
                final int base = row * jumpSize;
                for (Column column : columns) {
                    bw.write(';');
                    bw.write(formatter.format(column.aggregate(base, jumpSize)));
                }
                bw.write('\n');
            }
        } catch (IOException e) {
            // A write failure is logged, not thrown, so the step still completes.
            logger.error(WRITE_ERROR_MSG, e);
        }
        logger.info("{} has been written.", csvPath);
    }

    /**
     * One column of the CSV output: a reference to the (possibly shared)
     * source array plus the aggregation rule for the target resolution.
     */
    private static final class Column {
        /**
         * Refers to the profile array held by the zone or the household list; no copy is taken.
         */
        private final float[] data;
        private final boolean convertPowerToEnergy;

        Column(final float[] data, final boolean convertPowerToEnergy) {
            this.data = data;
            this.convertPowerToEnergy = convertPowerToEnergy;
        }

        /**
         * @param base      index of the first timestep of the output row
         * @param jumpSize  number of 15-minute timesteps summed per row
         */
        double aggregate(final int base, final int jumpSize) {
            // For example, hourly row 3 has base 12 and sums indices 12 to 15. A household
            // column's sum is then divided by 4.
            double sum = 0;
            for (int j = 0; j < jumpSize; j++) {
                final int index = base + j;
                // The final row may be partial when the range does not fill a whole row, e.g. the
                // second yearly row.
                if (index >= data.length) {
                    break; // truncated final row
                }
                sum += data[index];
            }
            return convertPowerToEnergy ? sum / 4 : sum;
        }
    }

    private void writeHeader(StringJoiner[] additionalInfoJoiner, BufferedWriter bw) throws IOException {
        // Each info row is written as a comment line starting with "# ", followed by a blank line
        // and two header lines naming the columns and the unit.
        for (StringJoiner joiner : additionalInfoJoiner) {
            bw.write("# ");
            bw.write(joiner.toString());
            bw.write('\n');
        }
        bw.write('\n');
        bw.write("# Date Time" + CSV_SEPARATOR + "Energy / timestep\n");
        bw.write("# [DD.MM.YYYY HH:MM]" + CSV_SEPARATOR + "[" + csvResolution.getUnit() + "]\n");
    }

    /**
     * Joiner ordering of additonalInfo (implicit part of CSV output columns)
     * 0: Building gmlId of building part;
     * 1: Parent gmlId of building part;
     * 2: Year of Construction.
     * 3: Footprint (Area in square meter)
     * 4: Number of Households of the building part
     * 5: Number of Occupants of the building part
     * 6: Heated Area in the Building part
     * 7: Number of Occupants per Household of the building part
     * 8: Area per Household of the building part
     * // If write profile per household is enabled additional 4 joiners are needed
     * 9: Spacing column
     * 10: Number of household of specific building part [Starting after spacing individualInfoColumns.]
     * 11: Household Area of specific household [Starting after spacing individualInfoColumns.]
     * 12: Household Occupants of specific household [Starting after spacing individualInfoColumns.]
     */
    private StringJoiner[] createInfoJoiner() {
        // Each row starts with its label cell, so the per-zone cells added later line up after the
        // timestamp column.
        StringJoiner buildingIds = new StringJoiner(CSV_SEPARATOR);
        buildingIds.add(BUILDING);

        StringJoiner parentBuildingIds = new StringJoiner(CSV_SEPARATOR);
        parentBuildingIds.add("Parent " + BUILDING);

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


        // The four extra rows are created only in per-household mode; HOUSEHOLD_INDEX and the
        // indexes after it are valid only then.
        if (writeProfilePerHousehold) {
            StringJoiner spacingJoiner = new StringJoiner(CSV_SEPARATOR);
            spacingJoiner.add("");

            StringJoiner householdIndexJoiner = new StringJoiner(CSV_SEPARATOR);
            householdIndexJoiner.add("Household [-]");

            StringJoiner householdAreaJoiner = new StringJoiner(CSV_SEPARATOR);
            householdAreaJoiner.add("Household Area [m²]");

            StringJoiner householdOccupantsJoiner = new StringJoiner(CSV_SEPARATOR);
            householdOccupantsJoiner.add("Household Occupants [-]");
            return new StringJoiner[]{buildingIds, parentBuildingIds, yearOfConstructions, footprint,
                    nrOfHouseholds, nrOfOccupants, heatedAreas, nrOccupantsPerHH, heatedAreaPerHH,
                    spacingJoiner, householdIndexJoiner, householdAreaJoiner, householdOccupantsJoiner};
        }
        return new StringJoiner[]{buildingIds, parentBuildingIds, yearOfConstructions, footprint,
                nrOfHouseholds, nrOfOccupants, heatedAreas, nrOccupantsPerHH, heatedAreaPerHH};
    }

    /**
     * For example, basename "city" with HOURLY gives "city_load_profile_Hourly.csv", since the
     * enum's toString supplies the label.
     */
    private Path csvOutputPath(String basename) {
        if (writeProfilePerHousehold) {
            return outputFolder.resolve(basename + "_load_profile_households_" + csvResolution + ".csv");
        } else {
            return outputFolder.resolve(basename + "_load_profile_" + csvResolution + ".csv");
        }
    }

    /**
     * Adds one cell per output column to every info row. In per-household mode a residential zone
     * adds as many cells as it has households, so all rows must grow by that count.
     */
    private void addInfoToJoiners(StringJoiner[] infoJoiner, Zone zone) {
        infoJoiner[BUILDING_ID_INDEX].add(zone.getPartOf().getGmlId());
        infoJoiner[PARENT_ID_INDEX].add(zone.getPartOf().getPartOf().getGmlId()); // TODO Check if this is 100% correct
        infoJoiner[YOC_INDEX].add(zone.getPartOf().getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION).toString());

        Double footprint = zone.getFootprintArea();
        infoJoiner[FOOTPRINT_INDEX].add(String.format(CSV_LOCALE, "%.2f", footprint));

        UsageZone primaryUsage = getPrimaryUsage(zone);
        Integer households = zone.getNumberOfHouseholds();
        List<Integer> occupantsDistribution = zone.getOccupantsDistribution();
        HeatedAreaPerHouseholdDistribution heatedAreaPerHouseholdDistribution = zone.getHeatedAreaPerHouseholdDistribution();

        // Residential zones get household, occupant and area figures; other zones get empty cells
        // so the rows keep their alignment.
        if (primaryUsage != null && primaryUsage.isUsageType(RESIDENTIAL)) {
            infoJoiner[HOUSEHOLD_COUNT_INDEX].add("" + households);
            infoJoiner[OCCUPANTS_INDEX].add("" + zone.getNumberOfOccupants());
            infoJoiner[HEATED_AREA_INDEX].add(String.format(CSV_LOCALE, "%.2f", zone.getHeatedArea()));
            // Adding distribution of occupants per household
            StringJoiner occuPerHH = new StringJoiner(" | ");
            for (Integer occ : occupantsDistribution) {
                occuPerHH.add(occ.toString());
            }
            infoJoiner[OCCU_PER_HH_INDEX].add(occuPerHH.toString());

            StringJoiner heatedAreaDis = new StringJoiner(" | ");
            for (Double d : heatedAreaPerHouseholdDistribution) {
                heatedAreaDis.add(NUMBER_FORMAT.format(d));
            }
            infoJoiner[AREA_PER_HH_INDEX].add(heatedAreaDis.toString());

            if (writeProfilePerHousehold) {
                // One cell per household, numbered from 1, in the same order as the household
                // columns from collectColumns.
                for (int i = 0; i < households; i++) {
                    infoJoiner[HOUSEHOLD_INDEX].add("" + (i + 1));
                    infoJoiner[HOUSEHOLD_AREA_INDEX].add("" + String.format(CSV_LOCALE, "%.2f", heatedAreaPerHouseholdDistribution.get(i)));
                    infoJoiner[HOUSEHOLD_OCCUPANTS_INDEX].add("" + String.valueOf(occupantsDistribution.get(i)));
                }
                // We have to fill all the info fields so fill other rows with an empty space.
                for (int i = 1; i < households; i++) {
                    infoJoiner[BUILDING_ID_INDEX].add(zone.getPartOf().getGmlId());
                    infoJoiner[PARENT_ID_INDEX].add(zone.getPartOf().getPartOf().getGmlId());
                    infoJoiner[YOC_INDEX].add("");
                    infoJoiner[FOOTPRINT_INDEX].add("");
                    infoJoiner[HOUSEHOLD_COUNT_INDEX].add("");
                    infoJoiner[OCCUPANTS_INDEX].add("");
                    infoJoiner[HEATED_AREA_INDEX].add("");
                    infoJoiner[OCCU_PER_HH_INDEX].add("");
                    infoJoiner[AREA_PER_HH_INDEX].add("");
                }
            }
        } else {
            infoJoiner[HOUSEHOLD_COUNT_INDEX].add("");
            infoJoiner[OCCUPANTS_INDEX].add("");
            infoJoiner[HEATED_AREA_INDEX].add("");
            infoJoiner[OCCU_PER_HH_INDEX].add("");
            infoJoiner[AREA_PER_HH_INDEX].add("");

            // A non-residential zone yields one column, so it adds one empty cell to each
            // household row.
            if (writeProfilePerHousehold) {
                infoJoiner[HOUSEHOLD_INDEX].add("");
                infoJoiner[HOUSEHOLD_AREA_INDEX].add("");
                infoJoiner[HOUSEHOLD_OCCUPANTS_INDEX].add("");
            }
        }
    }


    /**
     * Average values. TODO enhance support of other values if necessary.
     */
    private float[] averageValues(float[] values, int factor) {
        // A factor of 1 returns the input array itself, not a copy.
        if (factor == 1) {
            return values;
        }
        // Averages each block of `factor` values, e.g. 12 five-second values give one minute. The
        // input length should be a multiple of factor.
        float[] averages = new float[values.length / factor];
        int index = 0;
        for (int i = 0; i < values.length; i += factor) {
            float sum = 0f;
            for (int j = i; j < i + factor; j++) {
                sum += values[j];
            }
            sum /= factor;
            averages[index++] = sum;
        }
        return averages;
    }

    private void export5MinCsv(final WeldaNorModel model, final Path location) throws IOException, ParseException, WorkflowStepException {
        // 60 samples of 5 s make one 5-minute row.
        export5SecWithFactorCsv(model, 60, location);
    }

    private void export1MinCsv(final WeldaNorModel model, final Path location) throws IOException, ParseException, WorkflowStepException {
        // 12 samples of 5 s make one 1-minute row.
        export5SecWithFactorCsv(model, 12, location);
    }

    private void export30SecCsv(final WeldaNorModel model, final Path location) throws IOException, ParseException, WorkflowStepException {
        // 6 samples of 5 s make one 30-second row.
        export5SecWithFactorCsv(model, 6, location);
    }

    private void export15SecCsv(final WeldaNorModel model, final Path location) throws IOException, ParseException, WorkflowStepException {
        // 3 samples of 5 s make one 15-second row.
        export5SecWithFactorCsv(model, 3, location);
    }

    private void export10SecCsv(final WeldaNorModel model, final Path location) throws IOException, ParseException, WorkflowStepException {
        // 2 samples of 5 s make one 10-second row.
        export5SecWithFactorCsv(model, 2, location);
    }

    private void export5SecCsv(final WeldaNorModel model, final Path location) throws IOException, ParseException, WorkflowStepException {
        // A factor of 1 keeps the raw 5-second values.
        export5SecWithFactorCsv(model, 1, location);
    }


    /**
     * Export 5 sec csv with factor.
     */
    private void export5SecWithFactorCsv(final WeldaNorModel model, final int factor, final Path location) throws IOException, ParseException, WorkflowStepException {
        // Per-household mode is refused for these resolutions, and the whole step fails with this
        // exception.
        if (writeProfilePerHousehold) {
            throw new WorkflowStepException("Cannot export less then 15 minute profiles for each household");
        }
        // use the 5s data
        HistogramDataConfig config = new HistogramDataConfig();
        use5s50wClassSize(config);
        // A separate store is built from the 5-second histograms; the stored 15-minute profiles
        // are not used here.
        HistogramDataStore store = HistogramDataStore.createHistogramDataStore(config);

        // The nr of dataPoints is different depending on the factor and this is the only way to obtain the size
        int[] nrOfDataPoints = new int[]{-1};

        // TODO Add error handling for IO Operations during step generation
        List<Path> tempFiles = create5sLoadProfiles(model, factor, location, store, nrOfDataPoints);
        // When no residential part produced a curve, no CSV is written.
        if (tempFiles.isEmpty()) {
            return;
        }

        List<DataInputStream> readers = new ArrayList<>();
        try {
            for (Path file : tempFiles) {
                // Opens one stream per temp file; the streams are read in lockstep, one row at a
                // time.
                readers.add(new DataInputStream(new BufferedInputStream(new FileInputStream(file.toFile()))));
            }

            final Path csvPath = location
                    .resolve(model.getCityName() + "_load_profile_" + csvResolution + ".csv");
            try (BufferedWriter writer = Files.newBufferedWriter(csvPath)) {
                StringJoiner headerJoiner = new StringJoiner(CSV_SEPARATOR);
                headerJoiner.add("Time");
                for (DataInputStream in : readers) {
                    // Each temp file begins with its building-part id, which becomes the column
                    // header.
                    String id = in.readUTF();
                    headerJoiner.add(id);
                }
                writer.write(headerJoiner.toString());
                writer.write('\n');
                CsvNumberFormatter formatter = new CsvNumberFormatter(CSV_LOCALE, 3);
                LocalDateTime date = from.atStartOfDay();
                // The row count comes from the last curve written, so all temp files are expected
                // to hold the same number of values.
                for (int i = 0; i < nrOfDataPoints[0]; i++) {
                    StringJoiner dataJoiner = new StringJoiner(CSV_SEPARATOR);
                    dataJoiner.add(FORMATTER.format(date));
                    for (DataInputStream in : readers) {
                        dataJoiner.add(formatter.format(in.readFloat()));
                    }
                    // Each row advances by 5 × factor seconds, e.g. 60 s for the 1-minute export.
                    date = date.plusSeconds(5 * factor);
                    writer.write(dataJoiner.toString());
                    writer.write('\n');
                }
            }
        } finally {
            // The streams are closed before the files are deleted; deletion errors are ignored so
            // that cleanup continues.
            for (DataInputStream dis : readers) {
                dis.close();
            }
            for (Path path : tempFiles) {
                try {
                    Files.delete(path);
                } catch (Exception e) {
                    // Intentionally Ignored
                }
            }
        }
    }

    private List<Path> create5sLoadProfiles(WeldaNorModel model, int factor, final Path location,
                                            HistogramDataStore store, int[] nrOfDataPoints) {
        // Each generated curve is written to a temp file named by a running counter (1, 2, …) in
        // the output folder, which keeps only one curve in memory at a time.
        List<Path> tempFiles = new ArrayList<>();
        AtomicInteger counter = new AtomicInteger();
        model.getWeldaNorBuildings().stream().forEach(b -> {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                if (part.isExcluded()) {
                    continue;
                }
                // Only the first zone of each non-excluded part is considered, and only
                // residential ones. Non-residential zones do not appear in this export.
                Zone zone = part.getZones().get(0);
                UsageZone primaryUsage = getPrimaryUsage(zone);
                if (primaryUsage == null || !primaryUsage.isUsageType(RESIDENTIAL)) {
                    continue;
                }

                String id = zone.getPartOf().getGmlId();
                Random rand = new Random(hash(id));

                int nrOfHouseholds = zone.getNumberOfHouseholds();
                List<Integer> numberOfOccupantsPerHousehold = zone.getOccupantsDistribution();
                // Heated area is split evenly across households here, unlike
                // handleResidentialBuilding, which uses the per-household distribution.
                double heatedAPerHH = zone.getHeatedArea() / nrOfHouseholds;
                if (numberOfOccupantsPerHousehold == null || numberOfOccupantsPerHousehold.isEmpty()) {
                    continue;
                }
                if (numberOfOccupantsPerHousehold.size() != nrOfHouseholds) {
                    continue;
                }
                int numberOfOccupants = numberOfOccupantsPerHousehold.get(0);
                double goalConsumption = getEstimatedYearlyConsumption(heatedAPerHH,
                        numberOfOccupants);
                // Household curves are summed with merge, as in the 15-minute path, but without
                // dividing by 4.
                float[] values = store.createCurveForDateInterval(from, to, rand, goalConsumption);
                for (int i = 1; i < nrOfHouseholds; i++) {
                    numberOfOccupants = numberOfOccupantsPerHousehold.get(i);
                    goalConsumption = getEstimatedYearlyConsumption(heatedAPerHH, numberOfOccupants);

                    merge(values, store.createCurveForDateInterval(from, to, rand, goalConsumption));
                }
                values = averageValues(values, factor);
                // Records the length through the one-element array, because a lambda cannot assign
                // a local variable of the enclosing method.
                nrOfDataPoints[0] = values.length;
                Path p = location.resolve("" + counter.incrementAndGet());
                synchronized (tempFiles) {
                    tempFiles.add(p);
                }
                try (DataOutputStream dos = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(p.toFile())))) {
                    // The id is written first with writeUTF and read back with readUTF, so the id
                    // header precedes the floats.
                    dos.writeUTF(part.getGmlId());
                    for (float d : values) {
                        dos.writeFloat(d);
                    }
                    dos.flush();
                } catch (IOException e) {
                    // TODO Proper error handling
                    throw new UncheckedIOException(e);
                }
            }
        });
        return tempFiles;
    }

    /**
     * Write TODO document & change writing implementation.
     */
    public static void writeFile(List<Double> values, String fileName) throws IOException {
        // Writes one line per value with a time of day 15 minutes apart, starting at 00:00.
        // LocalTime wraps at midnight, so after 96 values the times repeat.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName))) {
            String header = "Time;kW\n";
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

    @Override
    public Requirements getRequirementsFor(WeldaNorModel entity) {
        // Declares no requirements on the model before this step runs.
        return Requirements.none();
    }
}
