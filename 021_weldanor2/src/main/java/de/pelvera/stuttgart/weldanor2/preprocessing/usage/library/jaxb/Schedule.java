/*
 * Groups a description with five day profiles (week day, winter and summer design day, week end,
 * holiday), each mapped by JAXB under its field name. Profile getters create and keep an empty
 * profile when none is set, so callers can fill any day type directly. isEmpty and
 * clearEmptyStructures read the fields, so they create nothing. clearEmptyStructures removes the
 * profiles that stayed empty before the schedule is written.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Schedule {

    private String description;

    /**
     * Null until it is set or first read through its getter.
     */
    private Profile weekDayProfile;

    private Profile winterDesignDayProfile;

    private Profile summerDesignDayProfile;

    private Profile weekEndProfile;

    private Profile holidayProfile;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Never returns null; a read alone leaves an empty profile behind until clearEmptyStructures
     * runs.
     */
    public Profile getWeekDayProfile() {
        if (weekDayProfile == null) {
            weekDayProfile = new Profile();
        }
        return weekDayProfile;
    }

    public void setWeekDayProfile(Profile weekDayProfile) {
        this.weekDayProfile = weekDayProfile;
    }

    public Profile getWinterDesignDayProfile() {
        if (winterDesignDayProfile == null) {
            winterDesignDayProfile = new Profile();
        }
        return winterDesignDayProfile;
    }

    public void setWinterDesignDayProfile(Profile winterDesignDayProfile) {
        this.winterDesignDayProfile = winterDesignDayProfile;
    }

    public Profile getSummerDesignDayProfile() {
        if (summerDesignDayProfile == null) {
            summerDesignDayProfile = new Profile();
        }
        return summerDesignDayProfile;
    }

    public void setSummerDesignDayProfile(Profile summerDesignDayProfile) {
        this.summerDesignDayProfile = summerDesignDayProfile;
    }

    public Profile getWeekEndProfile() {
        if (weekEndProfile == null) {
            weekEndProfile = new Profile();
        }
        return weekEndProfile;
    }

    public void setWeekEndProfile(Profile weekEndProfile) {
        this.weekEndProfile = weekEndProfile;
    }

    public Profile getHolidayProfile() {
        if (holidayProfile == null) {
            holidayProfile = new Profile();
        }
        return holidayProfile;
    }

    public void setHolidayProfile(Profile holidayProfile) {
        this.holidayProfile = holidayProfile;
    }

    /**
     * A description on its own makes the schedule non-empty, even when every profile is null or
     * has no values.
     */
    public boolean isEmpty() {
        if (description != null) {
            return false;
        }
        if (weekDayProfile != null && !weekDayProfile.isEmpty()) {
            return false;
        }
        if (winterDesignDayProfile != null && !winterDesignDayProfile.isEmpty()) {
            return false;
        }
        if (summerDesignDayProfile != null && !summerDesignDayProfile.isEmpty()) {
            return false;
        }
        if (weekEndProfile != null && !weekEndProfile.isEmpty()) {
            return false;
        }
        return holidayProfile == null || holidayProfile.isEmpty();
    }

    /**
     * Only profiles are pruned; the description is kept, and the schedule itself is dropped by its
     * owner, which checks isEmpty first. Running this a second time has no further effect.
     */
    public void clearEmptyStructures() {
        if (weekDayProfile != null && weekDayProfile.isEmpty()) {
            weekDayProfile = null;
        }
        if (winterDesignDayProfile != null && winterDesignDayProfile.isEmpty()) {
            winterDesignDayProfile = null;
        }
        if (summerDesignDayProfile != null && summerDesignDayProfile.isEmpty()) {
            summerDesignDayProfile = null;
        }
        if (weekEndProfile != null && weekEndProfile.isEmpty()) {
            weekEndProfile = null;
        }
        if (holidayProfile != null && holidayProfile.isEmpty()) {
            holidayProfile = null;
        }
    }
}
