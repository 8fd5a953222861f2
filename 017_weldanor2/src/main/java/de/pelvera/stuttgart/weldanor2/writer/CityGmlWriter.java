/*
 * Copies values computed in a WeldaNor model back into the citygml4j CityModel it carries, then
 * writes that CityModel to a file. writeCityGml first runs prepareCityModel, which indexes the
 * WeldaNor buildings by GML id. For each Building member that has an id, it fills in measured
 * height, storey counts, year of construction, gross volume, energy reference area and energy
 * demand time series, taken from the first building part and its first zone. Each store step adds
 * data only where the CityGML building has none yet, so values already present in the source model
 * are kept. The changed CityModel is then serialized with the prefixes and schema locations of the
 * core version and of every registered ADE context.
 */
package de.pelvera.stuttgart.weldanor2.writer;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.citygml4j.CityGMLContext;
import org.citygml4j.ade.energy.model.core.EndUseTypeValue;
import org.citygml4j.ade.energy.model.core.EnergyDemand;
import org.citygml4j.ade.energy.model.core.FloorArea;
import org.citygml4j.ade.energy.model.core.FloorAreaTypeValue;
import org.citygml4j.ade.energy.model.core.VolumeType;
import org.citygml4j.ade.energy.model.core.VolumeTypeProperty;
import org.citygml4j.ade.energy.model.core.VolumeTypePropertyElement;
import org.citygml4j.ade.energy.model.core.VolumeTypeValue;
import org.citygml4j.ade.energy.model.supportingClasses.AbstractTimeSeriesProperty;
import org.citygml4j.ade.energy.model.supportingClasses.AcquisitionMethodValue;
import org.citygml4j.ade.energy.model.supportingClasses.RegularTimeSeries;
import org.citygml4j.ade.energy.model.supportingClasses.TimeIntervalLength;
import org.citygml4j.ade.energy.model.supportingClasses.TimeValuesProperties;
import org.citygml4j.ade.energy.model.supportingClasses.TimeValuesPropertiesProperty;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.model.citygml.ade.ADEComponent;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.basicTypes.MeasureList;
import org.citygml4j.model.gml.measures.Area;
import org.citygml4j.model.gml.measures.Length;
import org.citygml4j.model.gml.measures.Volume;
import org.citygml4j.model.module.citygml.CityGMLVersion;
import org.citygml4j.xml.io.CityGMLOutputFactory;
import org.citygml4j.xml.io.writer.CityGMLWriteException;
import org.citygml4j.xml.io.writer.CityGMLWriter;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class CityGmlWriter {

    private CityGmlWriter() {
        // Enforces static use of class.
    }

    /**
     * Requires the WeldaNor model to carry a CityModel, otherwise it fails before anything is
     * changed. The CityModel is modified in place before writing, so the added elements stay in
     * memory even if writing later fails. Builder failures are rethrown as CityGMLWriteException,
     * so callers handle a single checked exception type.
     */
    public static void writeCityGml(
            WeldaNorModel model,
            String path,
            String applicationVersion)
            throws CityGMLWriteException {
        if (model.getCityGmlModel() == null) {
            throw new IllegalStateException(
                    "CityGML4j model is missing, cannot write CityGML file.");
        }

        // Must run before the writer is opened so that the added attributes and ADE elements are
        // part of what gets written.
        prepareCityModel(model, applicationVersion);

        CityGMLContext gmlContext = CityGMLContext.getInstance();
        try {
            CityGMLBuilder builder = gmlContext.createCityGMLBuilder(CityGmlWriter.class.getClassLoader());
            CityGMLOutputFactory factory = builder.createCityGMLOutputFactory();
            // try-with-resources closes the writer both after a successful write and when write
            // throws.
            try (CityGMLWriter writer = factory.createCityGMLWriter(new File(path))) {
                writer.setIndentString("  ");
                // Core CityGML prefixes and schema locations are set first, then those of the ADE
                // contexts, so that energy ADE elements get their own namespace declarations and
                // schema locations.
                writer.setPrefixes(CityGMLVersion.DEFAULT);
                writer.setSchemaLocations(CityGMLVersion.DEFAULT);
                writer.setPrefixes(gmlContext.getADEContexts());
                writer.setSchemaLocations(gmlContext.getADEContexts());
                writer.write(model.getCityGmlModel());
            }
        } catch (CityGMLBuilderException e) {
            throw new CityGMLWriteException(e);
        }
    }

    private static void prepareCityModel(
            WeldaNorModel model,
            String applicationVersion) {
        CityModel cityGmlModel = model.getCityGmlModel();
        // Keyed by GML id; if two WeldaNor buildings share an id, the later one replaces the
        // earlier.
        Map<String, WeldaNorBuilding> map = new HashMap<>();
        for (WeldaNorBuilding ssb : model.getWeldaNorBuildings()) {
            map.put(ssb.getGmlId(), ssb);
        }
        for (CityObjectMember com : cityGmlModel.getCityObjectMember()) {
            AbstractCityObject cityObject = com.getCityObject();
            // Only top-level Building members that have an id are prepared; other city objects and
            // id-less buildings are left as they are.
            if (cityObject instanceof Building && cityObject.isSetId()) {
                Building gmlBuilding = (Building) cityObject;
                prepareBuilding(map, gmlBuilding, applicationVersion);
            }
        }
    }

    private static void prepareBuilding(
            Map<String, WeldaNorBuilding> map,
            Building gmlBuilding,
            String applicationVersion) {
        // Every Building with an id is expected to have a WeldaNor building with the same id and
        // at least one part; otherwise the lookup or the get(0) call below throws.
        WeldaNorBuilding building = map.get(gmlBuilding.getId());
        // Only the first building part supplies values; any further parts are ignored.
        WeldaNorBuildingPart part = building.getWeldaNorBuildingParts().get(0);

        // The three ADE steps near the end append to the same generic property list, so this call
        // order also sets the order of those elements: volume, then floor area, then space
        // heating, then hot water.
        storeMeasuredHeight(gmlBuilding, part);
        storeStoreysAboveGround(gmlBuilding, part);
        storeStoreysBelowGround(gmlBuilding, part);
        storeYearOfConstruction(gmlBuilding, part);
        storeGrossVolume(gmlBuilding, part);
        storeAdeFloorArea(gmlBuilding, part);
        storeMonthlyEnergyBalanceSpaceHeating(gmlBuilding, part, applicationVersion);
        storeMonthlyEnergyBalanceDomesticHotWater(gmlBuilding, part, applicationVersion);
    }

    private static void storeMonthlyEnergyBalanceSpaceHeating(
            Building gmlBuilding,
            WeldaNorBuildingPart part,
            String applicationVersion) {
        // Only the first zone is used, and it must exist, or get(0) throws.
        Zone zone = part.getZones().get(0);
        // Excluded zones contribute no space heating series.
        if (zone.isExcluded()) {
            // Nothing to write to the CityGML file.
            return;
        }
        double[] monthlySpaceHeating = zone.getMonthlySpaceHeating();
        if (monthlySpaceHeating == null) {
            // Nothing to write to the CityGML file.
            return;
        }

        // An existing demand with the same end use is left untouched, even if its values differ
        // from the computed ones.
        EnergyDemand demand = searchForSpaceHeatingEnergyDemand(gmlBuilding,
                EndUseTypeValue.SPACE_HEATING);
        if (demand == null) {
            demand = new EnergyDemand();
            gmlBuilding.addGenericApplicationPropertyOfAbstractBuilding(demand);

            // Set energy demand type for space heating.
            demand.setEndUse(EndUseTypeValue.SPACE_HEATING);

            // Add monthly energy balance for space heating.
            RegularTimeSeries series = new RegularTimeSeries();
            // Set variable properties.
            TimeValuesProperties timeValuesProperties = new TimeValuesProperties();

            // Records the producing application, for example "WeldaNor " followed by the given
            // version string.
            timeValuesProperties.setSource("WeldaNor " + applicationVersion);
            timeValuesProperties.setAcquisitionMethod(AcquisitionMethodValue.SIMULATION);
            TimeValuesPropertiesProperty propsProp
                    = new TimeValuesPropertiesProperty(timeValuesProperties);
            series.setVariableProperties(propsProp);
            // Set time interval for monthly energy balance.
            TimeIntervalLength intervalLength = new TimeIntervalLength();

            // One-month intervals mean each array entry is read as one month of demand; the array
            // length is not checked, so twelve entries cover one year.
            intervalLength.setUnit("month");
            intervalLength.setValue(1.0);
            series.setTimeInterval(intervalLength);

            // Set monthly space heating.
            MeasureList values = new MeasureList();
            values.setUom("kWh");
            // Values are copied in array order; an empty array yields an empty list with only the
            // unit set.
            for (double v : monthlySpaceHeating) {
                values.addValue(v);
            }
            series.setValues(values);

            AbstractTimeSeriesProperty seriesProp = new AbstractTimeSeriesProperty(series);
            demand.setEnergyAmount(seriesProp);
        }
    }

    private static void storeMonthlyEnergyBalanceDomesticHotWater(
            Building gmlBuilding,
            WeldaNorBuildingPart part,
            String applicationVersion) {
        Zone zone = part.getZones().get(0);
        // Unlike space heating, this path does not check whether the zone is excluded; only the
        // presence of a hot water demand decides.
        Optional<Integer> dhwDemand = zone.getEnergyDemand(EndUseType.DOMESTIC_HOT_WATER);
        if (!dhwDemand.isPresent()) {
            return;
        }

        EnergyDemand demand = searchForSpaceHeatingEnergyDemand(gmlBuilding,
                EndUseTypeValue.DOMESTIC_HOT_WATER);
        if (demand == null) {
            demand = new EnergyDemand();
            gmlBuilding.addGenericApplicationPropertyOfAbstractBuilding(demand);

            // Set energy demand type for domestic hot water.
            demand.setEndUse(EndUseTypeValue.DOMESTIC_HOT_WATER);

            // Add yearly energy balance for domestic hot water.
            RegularTimeSeries series = new RegularTimeSeries();
            // Set variable properties.
            TimeValuesProperties timeValuesProperties = new TimeValuesProperties();

            timeValuesProperties.setSource("WeldaNor " + applicationVersion);
            timeValuesProperties.setAcquisitionMethod(AcquisitionMethodValue.SIMULATION);
            TimeValuesPropertiesProperty propsProp
                    = new TimeValuesPropertiesProperty(timeValuesProperties);
            series.setVariableProperties(propsProp);
            // Set time interval for yearly energy balance.
            TimeIntervalLength intervalLength = new TimeIntervalLength();
            // A single one-year interval, so the series holds exactly one value.
            intervalLength.setUnit("year");
            intervalLength.setValue(1.0);
            series.setTimeInterval(intervalLength);

            // Set yearly domestic hot water demand.
            MeasureList values = new MeasureList();
            values.setUom("kWh");
            // The integer demand is widened, for example 1500 becomes 1500.0 kWh.
            values.addValue(dhwDemand.get().doubleValue());
            series.setValues(values);

            AbstractTimeSeriesProperty seriesProp = new AbstractTimeSeriesProperty(series);
            demand.setEnergyAmount(seriesProp);
        }

    }

    /**
     * Returns the first EnergyDemand whose end use is the given enum constant, or null when the
     * building has none, which the callers take as the cue to add one.
     */
    private static EnergyDemand searchForSpaceHeatingEnergyDemand(
            Building gmlBuilding,
            EndUseTypeValue value) {
        for (ADEComponent ade : gmlBuilding.getGenericApplicationPropertyOfAbstractBuilding()) {
            if (ade instanceof EnergyDemand) {
                EnergyDemand demand = (EnergyDemand) ade;
                if (demand.getEndUse() == value) {
                    return demand;
                }
            }
        }
        return null;
    }

    private static void storeAdeFloorArea(Building gmlBuilding, WeldaNorBuildingPart part) {
        // Store energy reference area.
        Zone zone = part.getZones().get(0);
        // Without a heated area there is no energy reference area to write.
        if (zone.getHeatedArea() == null) {
            return;
        }

        // Any existing FloorArea, whatever its type, prevents a new energy reference area from
        // being added.
        FloorArea fArea = searchForExistingFloorArea(gmlBuilding);
        if (fArea == null) {
            fArea = new FloorArea();
            fArea.setType(FloorAreaTypeValue.ENERGY_REFERENCE_AREA);
            gmlBuilding.addGenericApplicationPropertyOfAbstractBuilding(fArea);

            // The heated area value is stored with the unit m2.
            Area area = new Area(zone.getHeatedArea());
            area.setUom("m2");
            fArea.setValue(area);
        }
    }

    private static FloorArea searchForExistingFloorArea(Building gmlBuilding) {
        for (ADEComponent ade : gmlBuilding.getGenericApplicationPropertyOfAbstractBuilding()) {
            if (ade instanceof FloorArea) {
                return (FloorArea) ade;
            }
        }
        return null;
    }

    private static void storeGrossVolume(Building gmlBuilding, WeldaNorBuildingPart part) {
        // Store gross volume.
        VolumeTypePropertyElement volumeElementProp = getVolumeElement(gmlBuilding);
        // Skips the step when a volume element already exists, when the part has no zones, or when
        // the first zone has no gross volume.
        if (volumeElementProp == null
                && part.getZones() != null
                && !part.getZones().isEmpty()
                && part.getZones().get(0).getGrossVolume() != null) {
            VolumeType type = new VolumeType();
            type.setType(VolumeTypeValue.GROSS_VOLUME);
            Volume volume = new Volume(part.getZones().get(0).getGrossVolume());
            volume.setUom("m3");
            type.setValue(volume);

            VolumeTypeProperty vtp = new VolumeTypeProperty(type);
            // Wrapped as a property element so it can be added to the building's generic ADE
            // property list.
            volumeElementProp = new VolumeTypePropertyElement(vtp);
            gmlBuilding.addGenericApplicationPropertyOfAbstractBuilding(volumeElementProp);
        }
    }

    private static void storeYearOfConstruction(Building gmlBuilding, WeldaNorBuildingPart part) {
        // Store year of construction.
        Integer yoc = (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
        if (gmlBuilding.isSetYearOfConstruction() == false && yoc != null) {
            gmlBuilding.setYearOfConstruction(yoc);
        }
    }

    private static void storeStoreysBelowGround(Building gmlBuilding, WeldaNorBuildingPart part) {
        // Store storeys below ground.
        Integer storeysBelowGround
                = (Integer) part.getAttribute(BuildingPartAttribute.STOREYS_BELOW_GROUND);
        // Existing storeys below ground in the CityGML building take precedence over the part
        // attribute.
        if (gmlBuilding.isSetStoreysBelowGround() == false && storeysBelowGround != null) {
            gmlBuilding.setStoreysBelowGround(storeysBelowGround);
        }
    }

    private static void storeStoreysAboveGround(Building gmlBuilding, WeldaNorBuildingPart part) {
        // Store storeys above ground.
        Integer storeysAboveGround
                = (Integer) part.getAttribute(BuildingPartAttribute.STOREYS_ABOVE_GROUND);
        // Existing storeys above ground in the CityGML building take precedence over the part
        // attribute.
        if (gmlBuilding.isSetStoreysAboveGround() == false && storeysAboveGround != null) {
            gmlBuilding.setStoreysAboveGround(storeysAboveGround);
        }
    }

    /**
     * Returns the first volume element regardless of the volume type it holds, or null if there is
     * none.
     */
    private static VolumeTypePropertyElement getVolumeElement(Building gmlBuilding) {
        for (ADEComponent ade : gmlBuilding.getGenericApplicationPropertyOfAbstractBuilding()) {
            if (ade instanceof VolumeTypePropertyElement) {
                return (VolumeTypePropertyElement) ade;
            }
        }
        return null;
    }

    private static void storeMeasuredHeight(Building gmlBuilding, WeldaNorBuildingPart part) {
        // Store measured height.
        Double measuredHeight = (Double) part.getAttribute(BuildingPartAttribute.MEASURED_HEIGHT);
        if (gmlBuilding.isSetMeasuredHeight() == false && measuredHeight != null) {
            // The Length is created from the value alone; no unit of measure is set here.
            gmlBuilding.setMeasuredHeight(new Length(measuredHeight));
        }
    }
}
