/*
 * Cooling settings of a zone usage type: set point and set back temperatures and an operating
 * schedule, each falling back to the nearest ancestor usage type that defines it. An unset value
 * is looked up by walking the parent usage types through their EndUses section. The transient
 * usage type, set by the constructor or setZoneUsageType, is where that walk starts, so it must be
 * present whenever one of these fields is null.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class SpaceCooling {

    private Double coolingSetPointTemperature;

    private Double coolingSetBackTemperature;

    private Schedule schedule;

    @XmlTransient
    private ZoneUsageType usageType;

    public SpaceCooling() {
    }

    public SpaceCooling(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * With a parent at 24.0 and this value unset, returns 24.0; when no ancestor defines it,
     * returns null.
     */
    public Double getCoolingSetPointTemperature() {
        if (coolingSetPointTemperature == null) {
            return getCoolingSetPointTemperatureFromParent(usageType.getParentUsageType());
        }
        return coolingSetPointTemperature;
    }

    private Double getCoolingSetPointTemperatureFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        // EndUses.getSpaceCooling never returns null and creates an empty cooling section in the
        // parent when one is missing, so this lookup can leave such a section there for
        // cleanEmptyStructures to remove. The parent section's getter itself falls back further
        // up.
        if (parent.getEndUses() != null && parent.getEndUses().getSpaceCooling() != null && parent.getEndUses().getSpaceCooling().getCoolingSetPointTemperature() != null) {
            return parent.getEndUses().getSpaceCooling().getCoolingSetPointTemperature();
        }

        return getCoolingSetPointTemperatureFromParent(parent.getParentUsageType());
    }

    public boolean isCoolingSetPointTemperatureFromParent() {
        return coolingSetPointTemperature == null;
    }

    public void setCoolingSetPointTemperature(Double coolingSetPointTemperature) {
        this.coolingSetPointTemperature = coolingSetPointTemperature;
    }

    public Double getCoolingSetBackTemperature() {
        if (coolingSetBackTemperature == null) {
            return getCoolingSetBackTemperatureFromParent(usageType.getParentUsageType());
        }
        return coolingSetBackTemperature;
    }

    private Double getCoolingSetBackTemperatureFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (parent.getEndUses() != null && parent.getEndUses().getSpaceCooling() != null && parent.getEndUses().getSpaceCooling().getCoolingSetBackTemperature() != null) {
            return parent.getEndUses().getSpaceCooling().getCoolingSetBackTemperature();
        }

        return getCoolingSetBackTemperatureFromParent(parent.getParentUsageType());
    }

    public boolean isCoolingSetBackTemperatureFromParent() {
        return coolingSetBackTemperature == null;
    }

    public void setCoolingSetBackTemperature(Double coolingSetBackTemperature) {
        this.coolingSetBackTemperature = coolingSetBackTemperature;
    }

    /**
     * Returns the own schedule as it is, even if empty, or else an ancestor's schedule; the same
     * object is returned, so editing an inherited schedule changes the ancestor.
     */
    public Schedule getSchedule() {
        if (schedule == null) {
            return getScheduleFromParent(usageType.getParentUsageType());
        }

        return schedule;
    }

    private Schedule getScheduleFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (parent.getEndUses() != null && parent.getEndUses().getSpaceCooling() != null && parent.getEndUses().getSpaceCooling().getSchedule() != null) {
            return parent.getEndUses().getSpaceCooling().getSchedule();
        }
        return getScheduleFromParent(parent.getParentUsageType());
    }

    public boolean isScheduleFromParent() {
        return schedule == null;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * Checks only the own fields, not inherited values, so a section that relies wholly on its
     * parent counts as empty, and EndUses drops it when cleaning.
     */
    public boolean isEmpty() {
        return coolingSetBackTemperature == null && coolingSetPointTemperature == null && (schedule == null || schedule.isEmpty());
    }

    /**
     * Drops an empty schedule, otherwise removes its empty profiles; the temperatures are never
     * cleared.
     */
    public void cleanEmptyStructures() {
        if (schedule != null) {
            if (schedule.isEmpty()) {
                schedule = null;
            } else {
                schedule.clearEmptyStructures();
            }
        }
    }
}
