/*
 * Holds a description and nine optional electrical load Profile slots, one for each pairing of
 * winter, summer and transition season with weekday, Saturday and Sunday. JAXB binds it by field,
 * and the library context registers it directly. isEmpty and clearEmptyStructures both judge
 * emptiness by each slot's own Profile.isEmpty. The owning appliances object drops the whole
 * instance when isEmpty is true and otherwise calls clearEmptyStructures before saving, so only
 * slots with content reach the written file.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ElectricalLoadProfiles {

    /**
     * Free text that is ignored by both isEmpty and clearEmptyStructures, so an object that has
     * only a description counts as empty and is dropped by its owner.
     */
    private String description;

    /**
     * Every slot may be null; a null slot and a slot whose Profile reports empty are treated the
     * same.
     */
    private Profile winterWeekday;
    private Profile winterSaturday;
    private Profile winterSunday;

    private Profile summerWeekday;
    private Profile summerSaturday;
    private Profile summerSunday;

    private Profile transitionWeekday;
    private Profile transitionSaturday;
    private Profile transitionSunday;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Profile getWinterWeekday() {
        return winterWeekday;
    }

    public void setWinterWeekday(Profile winterWeekday) {
        this.winterWeekday = winterWeekday;
    }

    public Profile getWinterSaturday() {
        return winterSaturday;
    }

    public void setWinterSaturday(Profile winterSaturday) {
        this.winterSaturday = winterSaturday;
    }

    public Profile getWinterSunday() {
        return winterSunday;
    }

    public void setWinterSunday(Profile winterSunday) {
        this.winterSunday = winterSunday;
    }

    public Profile getSummerWeekday() {
        return summerWeekday;
    }

    public void setSummerWeekday(Profile summerWeekday) {
        this.summerWeekday = summerWeekday;
    }

    public Profile getSummerSaturday() {
        return summerSaturday;
    }

    public void setSummerSaturday(Profile summerSaturday) {
        this.summerSaturday = summerSaturday;
    }

    public Profile getSummerSunday() {
        return summerSunday;
    }

    public void setSummerSunday(Profile summerSunday) {
        this.summerSunday = summerSunday;
    }

    public Profile getTransitionWeekday() {
        return transitionWeekday;
    }

    public void setTransitionWeekday(Profile transitionWeekday) {
        this.transitionWeekday = transitionWeekday;
    }

    public Profile getTransitionSaturday() {
        return transitionSaturday;
    }

    public void setTransitionSaturday(Profile transitionSaturday) {
        this.transitionSaturday = transitionSaturday;
    }

    public Profile getTransitionSunday() {
        return transitionSunday;
    }

    public void setTransitionSunday(Profile transitionSunday) {
        this.transitionSunday = transitionSunday;
    }

    /**
     * True when no slot holds a non-empty Profile. For example, with only summerSunday set to a
     * non-empty Profile, the disjunction is true and the method returns false; with all nine slots
     * null or empty, it returns true.
     */
    public boolean isEmpty() {
        return !(winterWeekday != null && !winterWeekday.isEmpty() ||
                winterSaturday != null && !winterSaturday.isEmpty() ||
                winterSunday != null && !winterSunday.isEmpty() ||
                summerWeekday != null && !summerWeekday.isEmpty() ||
                summerSaturday != null && !summerSaturday.isEmpty() ||
                summerSunday != null && !summerSunday.isEmpty() ||
                transitionWeekday != null && !transitionWeekday.isEmpty() ||
                transitionSaturday != null && !transitionSaturday.isEmpty() ||
                transitionSunday != null && !transitionSunday.isEmpty());
    }

    /**
     * Nulls each slot whose Profile is empty and leaves null and non-empty slots as they are. The
     * nine checks are independent, so their order does not affect the result, and the description
     * is kept.
     */
    public void clearEmptyStructures() {
        if (winterWeekday != null && winterWeekday.isEmpty()) {
            winterWeekday = null;
        }

        if (winterSaturday != null && winterSaturday.isEmpty()) {
            winterSaturday = null;
        }

        if (winterSunday != null && winterSunday.isEmpty()) {
            winterSunday = null;
        }

        if (summerWeekday != null && summerWeekday.isEmpty()) {
            summerWeekday = null;
        }

        if (summerSaturday != null && summerSaturday.isEmpty()) {
            summerSaturday = null;
        }

        if (summerSunday != null && summerSunday.isEmpty()) {
            summerSunday = null;
        }

        if (transitionWeekday != null && transitionWeekday.isEmpty()) {
            transitionWeekday = null;
        }

        if (transitionSaturday != null && transitionSaturday.isEmpty()) {
            transitionSaturday = null;
        }

        if (transitionSunday != null && transitionSunday.isEmpty()) {
            transitionSunday = null;
        }
    }
}
