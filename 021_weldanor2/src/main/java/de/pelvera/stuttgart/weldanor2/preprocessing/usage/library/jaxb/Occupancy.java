/*
 * Describes how a zone is occupied (density, days per year, hours per day, an occupancy rate
 * schedule and a list of internal gains) and resolves each unset value from the chain of parent
 * usage types. Each getter returns its own value when set. Otherwise it walks parent by parent
 * through getParentUsageType and takes the first ancestor occupancy whose value is set, returning
 * null, or an empty list for gains, when none has one. The FromParent methods report whether the
 * own field is unset. The transient usage type must be set before any getter reaches an unset
 * field, because the walk starts from it.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class Occupancy {

    private Double occupancyDensity;

    private Integer usageDaysPerYear;

    private Integer usageHoursPerDay;

    private Schedule occupancyRate;

    private List<InternGains> internGains;

    @XmlTransient
    private ZoneUsageType usageType;

    public Occupancy() {
    }

    public Occupancy(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    public boolean isEmpty() {
        return occupancyDensity == null && usageDaysPerYear == null && usageHoursPerDay == null &&
                occupancyRate == null && (internGains == null || internGains.isEmpty());

    }

    /**
     * Precondition: when the field is null, usageType must not be null. The ancestor's own getter
     * also falls back further up, so a value set on a grandparent is found at the first step.
     */
    public Double getOccupancyDensity() {
        if (occupancyDensity == null) {
            return getOccupancyDensityFromParent(usageType.getParentUsageType());
        }
        return occupancyDensity;
    }

    public boolean isOccupancyDensityFromParent() {
        return occupancyDensity == null;
    }

    private Double getOccupancyDensityFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (parent.getOccupancy().getOccupancyDensity() != null) {
            return parent.getOccupancy().getOccupancyDensity();
        }

        return getOccupancyDensityFromParent(parent.getParentUsageType());
    }

    public void setOccupancyDensity(Double occupancyDensity) {
        this.occupancyDensity = occupancyDensity;
    }

    public Integer getUsageDaysPerYear() {
        if (usageDaysPerYear == null) {
            return getUsageDaysPerYearFromParent(usageType.getParentUsageType());
        }
        return usageDaysPerYear;
    }

    public boolean isUsageDaysPerYearFromParent() {
        return usageDaysPerYear == null;
    }

    private Integer getUsageDaysPerYearFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (parent.getOccupancy().getUsageDaysPerYear() != null) {
            return parent.getOccupancy().getUsageDaysPerYear();
        }

        return getUsageDaysPerYearFromParent(parent.getParentUsageType());
    }

    public void setUsageDaysPerYear(Integer usageDaysPerYear) {
        this.usageDaysPerYear = usageDaysPerYear;
    }

    public Integer getUsageHoursPerDay() {
        if (usageHoursPerDay == null) {
            return getUsageHoursPerDayFromParent(usageType.getParentUsageType());
        }
        return usageHoursPerDay;
    }

    public boolean isUsageHoursPerDayFromParent() {
        return usageHoursPerDay == null;
    }

    private Integer getUsageHoursPerDayFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (parent.getOccupancy().getUsageHoursPerDay() != null) {
            return parent.getOccupancy().getUsageHoursPerDay();
        }
        return getUsageHoursPerDayFromParent(parent.getParentUsageType());
    }

    public void setUsageHoursPerDay(Integer usageHoursPerDay) {
        this.usageHoursPerDay = usageHoursPerDay;
    }

    public Schedule getOccupancyRate() {
        if (occupancyRate == null) {
            return getOccupancyRateFromParent(usageType.getParentUsageType());
        }
        return occupancyRate;
    }

    public boolean isOccupancyRateFromParent() {
        return occupancyRate == null;
    }

    /**
     * Unlike the scalar lookups, this takes a parent's schedule only when that parent sets one
     * itself, and otherwise keeps climbing.
     */
    private Schedule getOccupancyRateFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (!parent.getOccupancy().isOccupancyRateFromParent()) {
            return parent.getOccupancy().getOccupancyRate();
        }
        return getOccupancyRateFromParent(parent.getParentUsageType());
    }

    public void setOccupancyRate(Schedule occupancyRate) {
        this.occupancyRate = occupancyRate;
    }

    /**
     * Returns the own list, still modifiable, when it has entries; otherwise it returns a
     * read-only view of the nearest ancestor's non-empty list, or an empty list.
     */
    public List<InternGains> getInternGains() {
        if (internGains != null && !internGains.isEmpty()) {
            return internGains;
        }
        return Collections.unmodifiableList(getInternGainsFromParent(usageType.getParentUsageType()));
    }

    /**
     * Gives the own list for editing, creating an empty one if needed, and never looks at parents;
     * an empty list here still counts as inherited.
     */
    public List<InternGains> getInternGainsWithoutInheritanceChecking() {
        if (internGains == null) {
            internGains = new ArrayList<>();
        }
        return internGains;
    }

    /**
     * Reached only while the own list is null or empty, so at the top of the chain it returns that
     * empty own list or an empty list, and the caller's read-only wrapper never receives null.
     */
    private List<InternGains> getInternGainsFromParent(ZoneUsageType parent) {
        if (parent == null) {
            if (internGains == null) {
                return Collections.emptyList();
            }
            return internGains;
        }
        if (!parent.getOccupancy().isInternGainsFromParent()) {
            return parent.getOccupancy().getInternGains();
        }
        return getInternGainsFromParent(parent.getParentUsageType());
    }

    public boolean isInternGainsFromParent() {
        return internGains == null || internGains.isEmpty();
    }

    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * Drops an empty occupancy rate or prunes its profiles, then prunes the gains list.
     */
    public void clearEmptyStructures() {
        if (occupancyRate != null) {
            if (occupancyRate.isEmpty()) {
                occupancyRate = null;
            } else {
                occupancyRate.clearEmptyStructures();
            }
        }
        clearInternGains();
    }

    /**
     * A list emptied by removing entries stays as an empty list, not null; isEmpty and
     * isInternGainsFromParent treat both alike.
     */
    private void clearInternGains() {
        if (internGains != null) {
            if (internGains.isEmpty()) {
                internGains = null;
            } else {
                Iterator<InternGains> iterator = internGains.iterator();
                while (iterator.hasNext()) {
                    clearSingleInternGains(iterator);
                }
            }
        }
    }

    /**
     * Must call next exactly once per call, because the caller's loop only checks hasNext; null
     * and empty entries are removed through the iterator, so the loop can continue without a
     * concurrent modification error.
     */
    private void clearSingleInternGains(Iterator<InternGains> iterator) {
        InternGains next = iterator.next();
        if (next == null) {
            iterator.remove();
        } else if (next.isEmpty()) {
            iterator.remove();
        } else {
            next.clearEmptyStructures();
        }
    }

    /**
     * Adds up the per-square-metre gains of the effective, possibly inherited, entries and skips
     * entries without a value: gains of 5.0, none and 3.0 give 8.0, and an empty list gives 0.0.
     */
    public Double getAverageInternGains() {
        List<InternGains> evaluatedGains = getInternGains();
        if (evaluatedGains == null) {
            return 0.0;
        }
        double sum = 0;
        for (InternGains gains : evaluatedGains) {
            Double averageGain = gains.getAverageInternGainPerSqm();
            if (averageGain != null) {
                sum = sum + averageGain;
            }
        }
        return sum;
    }
}
