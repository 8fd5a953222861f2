/*
 * Holds the space heating settings of one zone usage type for JAXB. Each getter returns its own
 * field, or, when that field is null, walks up the parent usage types and returns the first
 * ancestor value it finds, so unset values are inherited. The is...FromParent methods only report
 * whether the own field is null. isEmpty and cleanEmptyStructures support pruning settings that
 * carry no data.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class SpaceHeating {
    private Double heatingSetPointTemperature;
    private Double heatingSetBackTemperature;
    private HeatingType heatingType;
    private Schedule schedule;
    /**
     * Back-reference to the owning usage type, kept out of the XML. After unmarshalling it stays
     * null until setZoneUsageType is called, and every getter whose own field is null dereferences
     * it.
     */
    @XmlTransient
    private ZoneUsageType usageType;

    public SpaceHeating() {
        // for jaxb
    }

    public SpaceHeating(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * Example: child A has no type, its parent B's space heating has none either, and grandparent
     * C sets one, so the result is C's type. Returns null when no ancestor sets it.
     */
    public HeatingType getHeatingType() {
        if (heatingType == null) {
            return getHeatingTypeFromParent(usageType.getParentUsageType());
        }
        return heatingType;
    }

    /**
     * True whenever the own field is null, even if no ancestor sets a value and getHeatingType
     * returns null.
     */
    public boolean isHeatingTypeFromParent() {
        return heatingType == null;
    }

    private HeatingType getHeatingTypeFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null; // there is no parent anymore
        }
        // getEndUses on a ZoneUsageType creates an EndUses the first time it is called, so this
        // walk can add objects to ancestors; cleanEmptyStructures on those ancestors drops them
        // again if they report empty.
        HeatingType parentHeatingType = parent.getEndUses() != null && parent.getEndUses().getSpaceHeating() != null ? parent.getEndUses().getSpaceHeating().getHeatingType() : null;
        if (parentHeatingType != null) {
            return parentHeatingType;
        } else {
            // Ends at the root, whose parent is null, so parent links must form a chain without
            // cycles.
            return getHeatingTypeFromParent(parent.getParentUsageType());
        }
    }

    public Double getHeatingSetPointTemperature() {
        if (heatingSetPointTemperature == null) {
            return getHeatingSetPointTemperatureFromParent(usageType.getParentUsageType());
        }
        return heatingSetPointTemperature;
    }

    private Double getHeatingSetPointTemperatureFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null; // there is no parent anymore
        }
        Double parentSetPointTemp = parent.getEndUses() != null && parent.getEndUses().getSpaceHeating() != null ? parent.getEndUses().getSpaceHeating().getHeatingSetPointTemperature() : null;
        if (parentSetPointTemp != null) {
            return parentSetPointTemp;
        } else {
            return getHeatingSetPointTemperatureFromParent(parent.getParentUsageType());
        }
    }

    public boolean isHeatingSetPointTemperatureFromParent() {
        return heatingSetPointTemperature == null;
    }

    public void setHeatingSetPointTemperature(Double heatingSetPointTemperature) {
        this.heatingSetPointTemperature = heatingSetPointTemperature;
    }

    public Double getHeatingSetBackTemperature() {
        if (heatingSetBackTemperature == null) {
            return getHeatingSetBackTemperatureFromParent(usageType.getParentUsageType());
        }
        return heatingSetBackTemperature;
    }

    public boolean isHeatingSetBackTemperatureFromParent() {
        return heatingSetBackTemperature == null;
    }

    private Double getHeatingSetBackTemperatureFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null; // there is no parent anymore
        }
        if (parent.getEndUses() != null && parent.getEndUses().getSpaceHeating() != null && parent.getEndUses().getSpaceHeating().getHeatingSetBackTemperature() != null) {
            return parent.getEndUses().getSpaceHeating().getHeatingSetBackTemperature();
        } else {
            return getHeatingSetBackTemperatureFromParent(parent.getParentUsageType());
        }
    }

    public void setHeatingSetBackTemperature(Double heatingSetBackTemperature) {
        this.heatingSetBackTemperature = heatingSetBackTemperature;
    }

    public Schedule getSchedule() {
        if (schedule == null) {
            return getScheduleFromParent(usageType.getParentUsageType());
        }
        return schedule;
    }

    private Schedule getScheduleFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null; // there is no parent anymore
        }
        if (parent.getEndUses() != null && parent.getEndUses().getSpaceHeating() != null && parent.getEndUses().getSpaceHeating().getSchedule() != null) {
            return parent.getEndUses().getSpaceHeating().getSchedule();
        } else {
            return getScheduleFromParent(parent.getParentUsageType());
        }
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * Counts a schedule that reports empty as absent, matching cleanEmptyStructures, which nulls
     * such a schedule.
     */
    public boolean isEmpty() {
        return heatingSetBackTemperature == null
                && heatingSetPointTemperature == null
                && heatingType == null
                && (schedule == null || schedule.isEmpty());
    }

    public void cleanEmptyStructures() {
        if (schedule != null) {
            // Nulling the schedule makes getSchedule fall back to the inherited parent schedule
            // from then on.
            if (schedule.isEmpty()) {
                schedule = null;
            } else {
                schedule.clearEmptyStructures();
            }
        }
    }

    public boolean isScheduleFromParent() {
        return schedule == null;
    }

    public void setHeatingType(HeatingType heatingType) {
        this.heatingType = heatingType;
    }
}
