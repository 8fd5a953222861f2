/*
 * Writes a semicolon-separated report of simulated energy results to a caller-supplied
 * PrintWriter, one row per non-excluded building part. reportBuildingInformation first emits a
 * header line and a unit line, then builds each row from the part's first zone: it sums surface
 * areas by surface type, fills a fixed block of general, building type and thermal cells, and
 * appends optional heating and cooling blocks. The two constructor flags decide both which header
 * columns and which row cells appear. Header and rows stay aligned only because both read the same
 * flags and list their columns in the same order.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Generates the main CSV with the simulation results for
 * each building part simulated.
 */
public class MonthlyBalanceCSVWriter {
    /**
     * Only printed to here, never flushed or closed, so the caller keeps ownership of the stream.
     */
    private final PrintWriter writer;
    private final boolean isHeatingConsidered;
    private final boolean isCoolingConsidered;
    private static final String CSV_SEPARATOR = ";";
    private static final String SPECIFIC_DEMAND = "[kWh/(m²·a)]";
    private static final String KILOWATT_HOUR = "[kWh]";
    private static final String KILOWATT_HOUR_PER_YEAR = "[kWh/a]";
    /**
     * DecimalFormat uses the default locale, so the decimal separator in these cells may be a
     * comma rather than a point.
     */
    private static final DecimalFormat DF1 = new DecimalFormat("0.0");
    /**
     * Written in place of a value when a demand Optional is empty or the monthly cooling array is
     * null.
     */
    private static final String NON_CALCULATED = "non calculated";
    /**
     * 39 placeholders, matching in order and count the 39 header cells and 39 unit cells; any
     * argument added to the printf in writeBuildingCSVRow needs a placeholder here and a header
     * and unit entry. There is no trailing separator or newline; the optional blocks supply their
     * own leading separator and println ends the row.
     */
    private static final String COMMON_CELLS_FORMAT = String.join(CSV_SEPARATOR,
            Arrays.asList(
                    //General info
                    "%s", "%s", "%.5f", "%.5f", "%.2f", "%.2f", "%s", "%d", "%s", "%s",
                    //Building type info
                    "%s", "%s", "%.1f", "%s", "%.1f", "%s",
                    //Thermal info
                    "%.1f", "%.1f", "%.1f", "%.1f", "%.1f", "%.1f", "%.1f", "%s", "%.1f", "%.1f",
                    "%.2f", "%s", "%.1f", "%d", "%d", "%s", "%s", "%.1f", "%.3f", "%.1f", "%.2f", "%s", "%s"
            ));

    /**
     * The flags are fixed per writer, so the header and every row are written with the same column
     * set.
     */
    public MonthlyBalanceCSVWriter(PrintWriter printWriter, boolean isHeatingConsidered, boolean isCoolingConsidered) {
        this.writer = printWriter;
        this.isHeatingConsidered = isHeatingConsidered;
        this.isCoolingConsidered = isCoolingConsidered;
    }

    /**
     * Applies the report method for the building information to the
     * whole weldanor city model
     *
     * @param model
     *      The citymodel with all the buildings and their simulated parts
     */
    public void reportBuildingInformation(WeldaNorModel model) {
        // The header must come first so the two header lines precede all data rows.
        writeHeaderAndUnits();
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                // Excluded parts produce no row at all.
                if(!part.isExcluded()) {
                    writeBuildingCSVRow(part);
                }
            }
        }
    }

    /**
     * Writes to the CSV all the calculated energy information of a WeldaNorBuildingPart.
     *
     * @param part
     *      Part to retrieve the information from
     */
    private void writeBuildingCSVRow(WeldaNorBuildingPart part) {
        // Only the first zone is reported, so the part must have at least one zone or List.get
        // throws.
        Zone zone = part.getZones().get(0);
        String parentGMLId = part.getPartOf().getGmlId();

        // When the part's GML id equals its building's id, the part is the building itself and the
        // parent column is left blank; e.g. part "B1" in building "B1" gives "", part "B1_p2" in
        // "B1" gives "B1".
        if(Objects.equals(part.getGmlId(), part.getPartOf().getGmlId()))
            parentGMLId = "";

        //Get the primary and secondary usage zones
        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        String primaryUsageZoneType = usageZones.get(0).getUsageType().getName();
        Double primaryUsageZoneArea = usageZones.get(0).getZoneArea();
        String secondaryUsageZoneType = (usageZones.size() > 1 ? usageZones.get(1).getUsageType().getName() : "none");
        Double secondaryUsageZoneArea = (usageZones.size() > 1 ? usageZones.get(1).getZoneArea() : 0.0);

        // Other Zone information
        int numberOfHouseholds = zone.getNumberOfHouseholds();
        int numberOfOccupants = zone.getNumberOfOccupants();

        //Building surface information
        double totThermalAreaAboveGround = 0;
        double totThermalAreaBelowGround = 0;
        double totOutwallArea = 0;
        double totSharedWallArea = 0;
        double totRoofArea = 0;

        //Surface information
        for (Surface s : zone.getSurfaces()) {
            // WALL and OUTER_CEILING surfaces feed the thermal, outwall and shared-wall totals,
            // while ROOF and OUTER_FLOOR feed only the roof total; e.g. two walls with exposed
            // areas 40 and 60 m² give an outwall total of 100 m².
            switch(s.getType()) {
                case WALL:
                case OUTER_CEILING:
                    totThermalAreaAboveGround += s.getThermalBoundaryAreaAboveGround();
                    totThermalAreaBelowGround += s.getThermalBoundaryAreaBelowGround();
                    totOutwallArea += s.getSunWindExposedArea();
                    totSharedWallArea += s.getSharedArea();
                    break;
                case ROOF:
                case OUTER_FLOOR:
                    totRoofArea += s.getSunWindExposedArea();
                    break;
                default:
                    break;
            }
        }
        boolean volumeIsApproximated = zone.isVolumeApproximated();


        // A null ridge or eaves height falls back to the zone's calculated height, which the
        // header reflects as "Ridge/mean" and "Eaves/mean".
        double ridgeheight = (zone.getRidgeHeight() != null) ? zone.getRidgeHeight() : zone.getCalculatedHeight();
        double eavesHeight = (zone.getEavesHeight() != null) ? zone.getEavesHeight() : zone.getCalculatedHeight();

        // calculated values of the zone
        double heatedArea = zone.getHeatedArea();
        // Used twice: divided by heated area for the specific cell and written as is for the total
        // cell; e.g. 3000 kWh over 150 m² gives "20.0".
        Optional<Integer> dhwDemand = zone.getEnergyDemand(EndUseType.DOMESTIC_HOT_WATER);

        // The center attribute's X and Y fill the two coordinate columns, which come after
        // latitude and longitude.
        Vector3d center = part.getAttribute(BuildingPartAttribute.CENTER);
        double buildingX = center.getX();
        double buildingY = center.getY();

        // Writing building information
        writer.printf(COMMON_CELLS_FORMAT,
                //General info
                part.getGmlId(), Objects.toString(parentGMLId, ""), part.getLocation().getLatitude(), part.getLocation().getLongitude(), buildingX, buildingY, part.getUsedLod(), part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION), Objects.toString(part.getAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT), ""), part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT),
                //Building type info
                part.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION), primaryUsageZoneType, primaryUsageZoneArea, secondaryUsageZoneType, secondaryUsageZoneArea, part.getAttribute(BuildingPartAttribute.BUILDING_TYPE),
                //Thermal info
                zone.getFootprintArea(), totThermalAreaAboveGround, totThermalAreaBelowGround, totOutwallArea, totSharedWallArea, totRoofArea, zone.getGrossVolume(), volumeIsApproximated, zone.getHeatedVolume(), ridgeheight, eavesHeight, zone.getStoreysAboveGround(),
                zone.getAverageStoreyHeight(), numberOfHouseholds, numberOfOccupants, zone.getAtticHeatingType(), zone.getBasementHeatingType(), zone.getBasementCeilingHeightAboveGround(),
                zone.getSurfaceAreaToVolumeRatio(), heatedArea, zone.getMeanUValue(),
                dhwDemand.map(ed -> DF1.format((double) ed / heatedArea)).orElse(NON_CALCULATED),
                dhwDemand.map(DF1::format).orElse(NON_CALCULATED)
        );

        // Each optional block begins with its own separator, so the blocks join directly onto the
        // last common cell with no separator between them.
        List<String> heatingAndCoolingValues = new ArrayList<>();

        //Energy consumption values for Heating/DHW, if heating is considered
        if (isHeatingConsidered) {
            Optional<Integer> spaceHeatingDemand = zone.getEnergyDemand(EndUseType.SPACE_HEATING);
            // A missing space heating or hot water demand counts as 0 in the total; e.g. 12000 +
            // 3000 gives 15000.
            Integer totalHeatDemand = spaceHeatingDemand.orElse(0) + dhwDemand.orElse(0);
            double[] monthlySpaceHeating = zone.getMonthlySpaceHeating();
            // Monthly values are rounded to whole kWh. The header has twelve month columns, so the
            // array needs twelve entries to stay aligned.
            String monthlySpaceHeatingList = Arrays.stream(monthlySpaceHeating)
                    .mapToObj(d -> String.valueOf(Math.round(d)))
                    .collect(Collectors.joining(CSV_SEPARATOR));
            // %1$s reuses the separator while plain %s keeps advancing through the arguments, so
            // the result is ";specific;yearly;total;months", e.g. ";80.0;12000;15000;2100;...".
            heatingAndCoolingValues.add(String.format(
                    "%s%s%1$s%s%1$s%s%1$s%s",
                    CSV_SEPARATOR,
                    //Specific values
                    spaceHeatingDemand.map(ed -> DF1.format((double) ed / heatedArea)).orElse(NON_CALCULATED),
                    //Total demand values
                    spaceHeatingDemand.orElse(0), totalHeatDemand,
                    //Monthly values
                    monthlySpaceHeatingList
            ));
        }

        //Energy consumption values for cooling, if cooling is considered
        if (isCoolingConsidered) {
            Optional<Integer> spaceCoolingDemand = zone.getEnergyDemand(EndUseType.SPACE_COOLING);
            double[] monthlySpaceCooling = zone.getMonthlySpaceCooling();
            String monthlySpaceCoolingList;
            // A null monthly array becomes twelve "non calculated" cells, keeping the column count
            // equal to the header.
            if (monthlySpaceCooling != null) {
                monthlySpaceCoolingList = Arrays.stream(monthlySpaceCooling)
                        .mapToObj(d -> String.valueOf(Math.round(d)))
                        .collect(Collectors.joining(CSV_SEPARATOR));
            } else {
                monthlySpaceCoolingList = String.join(CSV_SEPARATOR, Collections.nCopies(12, NON_CALCULATED));
            }
            // Same pattern as the heating block with one value fewer: ";specific;yearly;months".
            heatingAndCoolingValues.add(String.format(
                    "%s%s%1$s%s%1$s%s",
                    CSV_SEPARATOR,
                    //Specific values
                    spaceCoolingDemand.map(ed -> DF1.format((double) ed / heatedArea)).orElse(NON_CALCULATED),
                    //Total demand values
                    spaceCoolingDemand.orElse(0),
                    //Monthly values
                    monthlySpaceCoolingList
            ));
        }

        // With both flags off the list is empty, and println only ends the line after the common
        // cells.
        writer.println(String.join("", heatingAndCoolingValues));
    }



    /**
     * Starts the CSV file with the headers and units on the first two lines.
     * Heating and cooling columns are only added if they are considered.
     */
    private void writeHeaderAndUnits() {
        // The order must mirror COMMON_CELLS_FORMAT and its argument list; a reordering here
        // without the same change there shifts every column under the wrong heading.
        List<String> headerCells = new ArrayList<>(Arrays.asList(
                //General info
                "GMLId", "ParentGMLId", "Latitude", "Longitude", "X-coordinate", "Y-coordinate", "LOD", "Year of construction", "Year of refurbishment", "Refurbishment Variant",
                //Building type info
                "ALKIS code", "PrimaryUsageZoneType", "PrimaryUsageZoneArea", "SecondaryUsageZoneType", "SecondaryUsageZoneArea", "BuildingType",
                //Thermal info
                "Footprint area", "Total wall thermal area above ground", "Total wall thermal area below ground", "Total outwall area", "Total shared wall area", "Total roof area",
                "Gross volume", "Is Gross volume approximated?","Heated volume", "Ridge/mean Height", "Eaves/mean Height", "Storey number", "Average Storey Height", "Number of households", "Number of occupants",
                "Attic Heating", "Basement Heating", "Basement ceiling height above ground", "Surface area to volume ratio",
                "Heated area", "Mean Uvalue", "Specific domestic hot water demand", "Domestic hot water demand"));
        // Exactly one unit per header cell, in the same order, so the second line lines up with
        // the first.
        List<String> headerUnits = new ArrayList<>(Arrays.asList(
                //General info
                "[-]", "[-]", "[°]", "[°]", "[?]", "[?]", "LOD", "[YYYY]", "[YYYY]", "[-]",
                //Building type info
                "[-]", "[-]",  "[m²]", "[-]", "[m²]", "[-]",
                //Thermal info
                "[m²]", "[m²]", "[m²]", "[m²]", "[m²]", "[m²]", "[m³]", "[0/1]", "[m³]", "[m]", "[m]",
                "[-]", "[m]", "[-]", "[-]", "[-]", "[-]", "[m]", "[m⁻¹]",
                "[m²]","[W/(m²·K)]", SPECIFIC_DEMAND, KILOWATT_HOUR_PER_YEAR));

        // Fifteen columns (specific, yearly, heating plus hot water, twelve months), matching the
        // fifteen values of the heating block in each row.
        if (isHeatingConsidered) {
            headerCells.addAll(Arrays.asList(
                    "Specific space heating demand", "Yearly Heating demand", "Total Yearly Heating + DHW demand", "January Heating demand", "February Heating demand",
                    "March Heating demand", "April Heating demand", "May Heating demand",
                    "June Heating demand", "July Heating demand", "August Heating demand",
                    "September Heating demand", "October Heating demand", "November Heating demand", "December Heating demand"));
            headerUnits.addAll(Arrays.asList(SPECIFIC_DEMAND, KILOWATT_HOUR_PER_YEAR, KILOWATT_HOUR_PER_YEAR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR,
                    KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR));
        }
        // Fourteen columns, matching the cooling block, which has no combined total.
        if (isCoolingConsidered) {
            headerCells.addAll(Arrays.asList(
                    "Specific space Cooling demand", "Yearly Cooling demand", "January Cooling demand", "February Cooling demand",
                    "March Cooling demand", "April Cooling demand", "May Cooling demand", "June Cooling demand",
                    "July Cooling demand", "August Cooling demand", "September Cooling demand", "October Cooling demand",
                    "November Cooling demand", "December Cooling demand"));
            headerUnits.addAll(Arrays.asList(SPECIFIC_DEMAND, KILOWATT_HOUR_PER_YEAR, KILOWATT_HOUR, KILOWATT_HOUR,
                    KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR,
                    KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR, KILOWATT_HOUR));
        }

        // Header names go on the first line and units on the second, before any data row.
        writer.println(String.join(CSV_SEPARATOR, headerCells));
        writer.println(String.join(CSV_SEPARATOR, headerUnits));
    }
}
