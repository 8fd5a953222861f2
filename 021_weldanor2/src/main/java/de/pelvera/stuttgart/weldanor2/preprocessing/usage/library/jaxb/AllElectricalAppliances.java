package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Holds the electrical appliance values of one ZoneUsageType. Unset values are inherited from
 * ancestor usage types, so reads rely on the usageType back reference that the library sets after
 * unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AllElectricalAppliances {

    /**
     * Average yearly electrical consumption of all electrical appliances (lights, fans, etc.) per squared meter.
     */
    private Double averageConsumptionPerSqmAndYear;

    private ElectricalLoadProfiles profiles;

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
    public AllElectricalAppliances() {
        // Required for JAXB binding
    }

    public AllElectricalAppliances(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    public Double getAverageConsumptionPerSqmAndYear() {
        if (averageConsumptionPerSqmAndYear == null) {
            // Falls back to the nearest ancestor. usageType must already be set, or this line
            // throws.
            return getAverageConsumptionPerSqmAndYearFromParent(usageType.getParentUsageType());
        }

        return averageConsumptionPerSqmAndYear;
    }

    /**
     * Walks up until an ancestor has a value and returns null once past the root. For example, own
     * value null, parent null and grandparent 12.5 gives 12.5.
     */
    private Double getAverageConsumptionPerSqmAndYearFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }

        if (parent.getEndUses().getAllElectricalAppliances().getAverageConsumptionPerSqmAndYear() != null) {
            return parent.getEndUses().getAllElectricalAppliances().getAverageConsumptionPerSqmAndYear();
        }

        return getAverageConsumptionPerSqmAndYearFromParent(parent.getParentUsageType());
    }

    /**
     * True only means no own value is stored. The inherited value may still be null.
     */
    public boolean isAverageConsumptionPerSqmAndYearFromParent() {
        return averageConsumptionPerSqmAndYear == null;
    }

    public void setAverageConsumptionPerSqmAndYear(Double averageConsumptionPerSqmAndYear) {
        this.averageConsumptionPerSqmAndYear = averageConsumptionPerSqmAndYear;
    }

    public ElectricalLoadProfiles getProfiles() {
        if (profiles == null) {
            return getLoadFromParent(usageType.getParentUsageType());
        }
        return profiles;
    }

    private ElectricalLoadProfiles getLoadFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }

        // Ancestors without end uses, appliances or profiles are skipped and do not end the
        // search.
        if (parent.getEndUses() == null || parent.getEndUses().getAllElectricalAppliances() == null || parent.getEndUses().getAllElectricalAppliances().getProfiles() == null) {
            return getLoadFromParent(parent.getParentUsageType());
        }

        return parent.getEndUses().getAllElectricalAppliances().getProfiles();
    }

    public void setProfiles(ElectricalLoadProfiles profiles) {
        this.profiles = profiles;
    }

    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    public boolean isEmpty() {
        return averageConsumptionPerSqmAndYear == null &&
                (profiles == null || profiles.isEmpty());
    }

    /**
     * Dropping empty profiles keeps them out of the saved XML. Afterwards getProfiles returns the
     * inherited profiles instead of the empty own object.
     */
    public void cleanEmptyStructures() {
        if (profiles != null) {
            if (profiles.isEmpty()) {
                profiles = null;
            } else {
                profiles.clearEmptyStructures();
            }
        }
    }

    public boolean isScheduleFromParent() {
        return profiles == null;
    }
}
