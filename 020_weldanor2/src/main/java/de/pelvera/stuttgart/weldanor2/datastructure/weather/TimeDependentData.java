package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;

/**
 * A series of values at a fixed step: value i belongs to dateStart plus i steps. Arrays and fields
 * are stored as given, not copied, and setters recompute nothing.
 */
public class TimeDependentData {
    private double[] values;
    private String name;
    private String unit;
    private TemporalAmount timeStep;
    private LocalDateTime dateStart;
    private String dataSource;
    private String header;
    private String format;

    public TimeDependentData(double[] values, String name, String unit, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, String header, String format) {
        this.values = values;
        this.name = name;
        this.unit = unit;
        this.timeStep = timeStep;
        this.dateStart = dateStart;
        this.dataSource = dataSource;
        this.header = header;
        this.format = format;
    }


    /** Returns the unit of the time step
     * 
     * @return years, months or days if the time step is date based,
     *  hours, minutes, seconds or millis if it is time based
     */
    public ChronoUnit getTimeStepUnit() {
        ChronoUnit timeStepUnit = null;

        // Only the first unit is checked. A Duration lists SECONDS first and a Period lists YEARS
        // first, so this separates Period steps from Duration steps.
        if (timeStep.getUnits().get(0).isDateBased()) {
            // The largest non-zero field wins: a Period of 1 year 6 months reports YEARS, and an
            // all-zero Period throws.
            if (timeStep.get(ChronoUnit.YEARS) >= 1) {
                timeStepUnit = ChronoUnit.YEARS;
            } else if (timeStep.get(ChronoUnit.MONTHS) >= 1) {
                timeStepUnit = ChronoUnit.MONTHS;
            } else if (timeStep.get(ChronoUnit.DAYS) >= 1) {
                timeStepUnit = ChronoUnit.DAYS;
            } else {
                throw new IllegalArgumentException("Illegal period based time Step");
            }
        } else if (timeStep.getUnits().get(0).isTimeBased()) {
            // The thresholds apply to total seconds: 5400 s gives HOURS, 90 s gives MINUTES, and
            // 0.5 s gives MILLIS.
            if (timeStep.get(ChronoUnit.SECONDS) >= 3600) {
                timeStepUnit = ChronoUnit.HOURS;
            } else if (timeStep.get(ChronoUnit.SECONDS) >= 60) {
                timeStepUnit = ChronoUnit.MINUTES;
            } else if (timeStep.get(ChronoUnit.SECONDS) >= 1) {
                timeStepUnit = ChronoUnit.SECONDS;
            } else {
                timeStepUnit = ChronoUnit.MILLIS;
            }
        }
        return timeStepUnit;
    }

    public boolean isTimeStepTimeBased() {
        return timeStep.getUnits().get(0).isTimeBased();
    }

    public boolean isTimeStepDateBased() {
        return timeStep.getUnits().get(0).isDateBased();
    }
    
    /**
     * Computes the end date
     * 
     * @return the end date of the time dependent series
     */
    public LocalDateTime getDateEnd() {
        LocalDateTime dateEnd = null;
        // The end lies one step past the last value: 8760 hourly values end 8760 hours after the
        // start.
        if (getTimeStepUnit().isTimeBased()) {
            Duration d = Duration.from(timeStep);
            Duration timeSpan = d.multipliedBy(values.length);
            dateEnd = dateStart.plus(timeSpan);
        } else {
            // Period arithmetic follows calendar months, so monthly steps keep the day of month
            // instead of adding a fixed number of days.
            Period p = Period.from(timeStep);
            Period timeSpan = p.multipliedBy(values.length);
            dateEnd = dateStart.plus(timeSpan);
        }
        return dateEnd;
    }

    /**
     * Computes timespan based on time step and array length
     * 
     * @return time span as Duration
     */
    public Duration getTimeSpanDuration() {
        return Duration.between(dateStart,  getDateEnd());
    }

    /**
     * Computes timespan based on time step and array length
     * 
     * @return time span as Period (since period is date based)
     */
    public Period getTimeSpanPeriod() {
        // Only dates are compared, so the time of day of start and end is ignored.
        return Period.between(dateStart.toLocalDate(), getDateEnd().toLocalDate()); 
    }

    /**
     * @return the values
     */
    public double[] getValues() {
        return values;
    }

    /**
     * @param values the values to set
     */
    public void setValues(double[] values) {
        this.values = values;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the header
     */
    public String getHeader() {
        return header;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }



    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @return the dataSource
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * @param dataSource the dataSource to set
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * @return the dateStart
     */
    public LocalDateTime getDateStart() {
        return dateStart;
    }

    /**
     * @param dateStart the dateStart to set
     */
    public void setDateStart(LocalDateTime dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * @return the timeStep
     */
    public TemporalAmount getTimeStep() {
        return timeStep;
    }

    /**
     * @param timeStep the timeStep to set
     */
    public void setTimeStep(TemporalAmount timeStep) {
        this.timeStep = timeStep;
    }


}
