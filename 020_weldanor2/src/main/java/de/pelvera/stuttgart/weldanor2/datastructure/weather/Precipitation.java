/*
 * Wraps a precipitation series for WeatherData, fixing its name, the "Precip" header, mm/h as unit
 * and a one-decimal format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class Precipitation extends WeatherData {
  

    public Precipitation(double[] values, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(values, "Precipitation", "mm/h", timeStep, dateStart, dataSource, acquisitionMethod, "Precip", "%.1f");
    }

}
