package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Same inheritance pattern as the other end-use holders: null fields are read from the nearest
 * ancestor that sets them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DomesticHotWater {

    /**
     * Average volume of hot water consumed per person and day in liter.
     * If null, the value from the parent ZoneUsageType is returned. If even that value is null, null is returned.
     */
    private Double averageVolumePerPersAndDay;

    /**
     * Average temperature of prepared domestic hot water in °C
     * If null, the value from the parent ZoneUsageType is returned. If even that value is null, null is returned.
     */
    private Integer preparationTemperature;

    private Schedule load;

    /**
     * Reference to the ZoneUsageType this object is a part of.
     * Required for inheritance of attributes (if an attribute is not set, the parent value is returned).
     * This reference is not resolved by JAXB, but set as soon as the whole object tree is created.
     * Thus, make sure you do not try to inherit values before the tree is created.
     */
    @XmlTransient
    private ZoneUsageType usageType;

    /**
     * DO NOT REMOVE this no-args constructor, even if you think it is unused!
     * It is used by the JAXB framework.
     */
    public DomesticHotWater() {
        // Required for JAXB binding
    }

    public DomesticHotWater(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    public Double getAverageVolumePerPersAndDay() {
        if (averageVolumePerPersAndDay == null) {
            return getAverageVolumePerPersAndDayFromParent(usageType.getParentUsageType());
        }

        return averageVolumePerPersAndDay;
    }

    /**
     * Each level checks end uses and hot water for null, so gaps in the chain are skipped. The
     * result is null if no ancestor has a value.
     */
    private Double getAverageVolumePerPersAndDayFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }

        if (parent.getEndUses() != null && parent.getEndUses().getDomesticHotWater() != null &&
                parent.getEndUses().getDomesticHotWater().getAverageVolumePerPersAndDay() != null) {
            return parent.getEndUses().getDomesticHotWater().getAverageVolumePerPersAndDay();
        }

        return getAverageVolumePerPersAndDayFromParent(parent.getParentUsageType());
    }

    public boolean isAverageVolumePerPersAndDayFromParent() {
        return averageVolumePerPersAndDay == null;
    }

    public void setAverageVolumePerPersAndDay(Double averageVolumePerPersAndDay) {
        this.averageVolumePerPersAndDay = averageVolumePerPersAndDay;
    }

    public Integer getPreparationTemperature() {
        if (preparationTemperature == null) {
            return getPreparationTemperatureFromParent(usageType.getParentUsageType());
        }

        return preparationTemperature;
    }

    public boolean isPreparationTemperatureFromParent() {
        return this.preparationTemperature == null;
    }

    private Integer getPreparationTemperatureFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }

        if (parent.getEndUses() != null && parent.getEndUses().getDomesticHotWater() != null &&
                parent.getEndUses().getDomesticHotWater().getPreparationTemperature() != null) {
            return parent.getEndUses().getDomesticHotWater().getPreparationTemperature();
        }

        return getPreparationTemperatureFromParent(parent.getParentUsageType());
    }

    public void setPreparationTemperature(Integer preparationTemperature) {
        this.preparationTemperature = preparationTemperature;
    }

    public Schedule getLoad() {
        if (load == null) {
            return getLoadFromParent(usageType.getParentUsageType());
        }

        return load;
    }

    private Schedule getLoadFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }

        if (parent.getEndUses() != null && parent.getEndUses().getDomesticHotWater() != null &&
                parent.getEndUses().getDomesticHotWater().getLoad() != null) {
            return parent.getEndUses().getDomesticHotWater().getLoad();
        }

        return getLoadFromParent(parent.getParentUsageType());
    }

    public boolean isLoadFromParent() {
        return load == null;
    }

    public void setLoad(Schedule load) {
        this.load = load;
    }

    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * Looks only at own values, not inherited ones.
     */
    public boolean isEmpty() {
        return averageVolumePerPersAndDay == null && preparationTemperature == null &&
                (load == null || load.isEmpty());
    }

    /**
     * Once an empty load is cleared, getLoad returns the parent's schedule instead.
     */
    public void cleanEmptyStructures() {
        if (load != null) {
            if (load.isEmpty()) {
                load = null;
            } else {
                load.clearEmptyStructures();
            }
        }
    }

    /**
     *
     * @return Demand for domestic hot water in kWh/m² per year
     */
    public Double getDhwDemandPerSqmAndYear() {
        // The cold water temperature is fixed, so a preparation temperature below 10 °C yields a
        // negative demand.
        final double coldWaterTemperature = 10.0; // °C
        final double waterHeatCapacity = 4.18; // kJ / (kg*K)
        final double waterDensity = 1.0e3; // kg / m³

        try {
            // Unboxing a null value throws, and so does a missing occupancy density. Both end in
            // the catch below, so any missing input, own or inherited, returns null.
            double averageVolume = getAverageVolumePerPersAndDay(); // liter per person and day
            double preparationTemp = getPreparationTemperature();

            // Units: [l] * [k/m²] = [m³/m²] * 1000 kg/m³ = [kg /m²]
            double demand =
                    // kg / m² / d
                    averageVolume * usageType.getOccupancy().getOccupancyDensity()
                            // kg / m² / d
                            * 1.0e3 / 1.0e3
                            // kJ / m² / d
                            * waterHeatCapacity * (preparationTemp - coldWaterTemperature)
                            // kJ / m² / a
                            * 365
                            // kWh / m² / a
                            / 3600;

            // Rounded to two decimals. Example: 40 l per person and day, occupancy density 0.02
            // and 60 °C give 40 * 0.02 = 0.8 kg/m² per day, then * 4.18 * 50 = 167.2 kJ, then *
            // 365 / 3600 = 16.95 kWh/m² per year.
            return (Math.round(demand * 100D)) / 100D;

        } catch (NullPointerException e) {
            return null;
        }
    }
}
