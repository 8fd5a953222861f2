/*
 * Wraps a dew point temperature series for WeatherData, fixing its name, the "Tdp" header, degrees
 * Celsius as unit and a one-decimal format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class DewPointTemperature extends WeatherData {
  

    public DewPointTemperature(double[] tdp, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(tdp, "Dew point temperature", DEG_CELSIUS, timeStep, dateStart, dataSource, acquisitionMethod, "Tdp", "%.1f");
    }    


}
