/*
 * Wraps a relative humidity series for WeatherData, fixing its name, the "RH" header, percent as
 * unit and a whole-number format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class RelativeHumidity extends WeatherData {
  

    public RelativeHumidity(double[] rH, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(rH, "Relative Humidity", "%", timeStep, dateStart, dataSource, acquisitionMethod, "RH", "%.0f");
    }   


}
