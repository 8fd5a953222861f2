/*
 * Wraps a wind direction series for WeatherData, fixing its name, the "Wdir" header, degrees as
 * unit and a whole-number format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class WindDirection extends WeatherData {
  

    public WindDirection(double[] wdir, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(wdir, "Wind direction", "°", timeStep, dateStart, dataSource, acquisitionMethod, "Wdir", "%.0f");
    }


}
