/*
 * Wraps a snow depth series for WeatherData, fixing its name, the "Snow" header, metres as unit
 * and a three-decimal format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class Snow extends WeatherData {
  

    public Snow(double[] values, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(values, "Snow Depth", "m", timeStep, dateStart, dataSource, acquisitionMethod, "Snow", "%.3f");
    }


}
