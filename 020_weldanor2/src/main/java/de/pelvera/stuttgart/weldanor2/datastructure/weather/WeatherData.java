/*
 * Extends the parent time series with an acquisition method and two statistics, and is the base of
 * every weather quantity in this package. Both statistics read the values and the time step from
 * the parent: the yearly average counts full years via getTimeSpanPeriod, and the monthly averages
 * step through the series from the start date. A time-based step must be a Duration and a
 * date-based one a Period, since both are cast.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;

public abstract class WeatherData extends TimeDependentData {

    static final String DEG_CELSIUS = "°C";
    static final String WATT_PER_SQUAREMETER = "W/m²";

    /**
     * Months per year; sizes the monthly arrays and gives steps per year for month steps, e.g. a
     * 3-month Period yields 12 / 3 = 4.
     */
    private static final int MONTHS = 12; 

    private WeatherAcquisitionMethod acquisitionMethod;

    /**
     * Takes acquisitionMethod before header and format, unlike the parent constructor.
     */
    WeatherData(double[] values, String name, String unit, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod, String header, String format) {
        super(values, name, unit, timeStep, dateStart, dataSource, header, format);
        this.acquisitionMethod = acquisitionMethod;
    }


    /** Computes average annual value
    *
     * @throws IllegalArgumentException if time span is shorter than 1 year
    * 
    * @return the average value over all full years
    */
    public double getYearlyAverage() {
        double sumOverYear = 0;
        double yearlyValue = 0;
        
        Period timeSpan = getTimeSpanPeriod();
        int numberOfYears = timeSpan.getYears();

        if (numberOfYears >= 1) {
            int timeStepsPerYear;
            if (isTimeStepTimeBased()) {
                // 525600 minutes is a 365-day year, so an hourly Duration yields 8760 steps.
                timeStepsPerYear = (int)(Duration.ofMinutes(525600).toNanos() / ((Duration)getTimeStep()).toNanos());
            } else {
                Period step = (Period)getTimeStep();
                // A 1-day Period has zero total months, takes the day branch and yields 365 steps.
                timeStepsPerYear = step.toTotalMonths() > 0 ? (int)(MONTHS / step.toTotalMonths()) : 365 / step.getDays();
            }
            
            // Uses only the first numberOfYears full years, each value divided by the year count;
            // two hourly years add 17520 halved values.
            for (int i = 0; i < numberOfYears * timeStepsPerYear; i++) {
                sumOverYear += getValues()[i] / numberOfYears;

            }

            yearlyValue = sumOverYear / timeStepsPerYear;
        } else {
            throw new IllegalArgumentException("Variable time span is shorter than 1 year");
        }
        return yearlyValue;
    }

    /** Computes average values per month
     *
     * @return a 12-element array, with the mean monthly values
     */
    public double[] getMonthlyAverages() {
        ChronoUnit timeStepUnit = getTimeStepUnit();
        if (timeStepUnit.equals(ChronoUnit.YEARS)) {
            throw new IllegalArgumentException("time step must be equal or shorter to 1 month");
        } else if (timeStepUnit.equals(ChronoUnit.MONTHS) && getValues().length == MONTHS && getDateStart().getMonthValue() == 1) {
            return getValues();
        }

        int[] valuesPerMonth = new int[MONTHS]; // count values in each month
        double[] sumPerMonth = new double[MONTHS]; // sum values in each month
        LocalDateTime time = getDateStart();
        
        // Buckets by calendar month only, so values from different years share a bucket; a month
        // with no values ends as 0/0, giving NaN.
        for (int i = 0; i < getValues().length; i++) {
            int currentMonth = time.getMonthValue();
            valuesPerMonth[currentMonth - 1]++; // counts array elements
            sumPerMonth[currentMonth - 1] += getValues()[i]; // sums up all values in each month
            time = time.plus(getTimeStep()); // increases time
        }

        double[] monthlyAverages = new double[MONTHS];
        for (int m = 0; m < MONTHS; m++) {
            monthlyAverages[m] = sumPerMonth[m] / valuesPerMonth[m];
        }

        return monthlyAverages;
    }
    
    /**
     * @return the acquisitionMethod
     */
    public WeatherAcquisitionMethod getAcquisitionMethod() {
        return acquisitionMethod;
    }

    /**
     * @param acquisitionMethod the acquisitionMethod to set
     */
    public void setAcquisitionMethod(WeatherAcquisitionMethod acquisitionMethod) {
        this.acquisitionMethod = acquisitionMethod;
    }

}
