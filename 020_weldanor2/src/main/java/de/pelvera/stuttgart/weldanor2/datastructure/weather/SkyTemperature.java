/*
 * Wraps a sky temperature series in degrees Celsius under header "Tsky" with one decimal;
 * WeatherDataSet accepts it as null and can replace it later.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class SkyTemperature extends WeatherData {
  

    public SkyTemperature(double[] values, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(values, "Sky temperature", DEG_CELSIUS, timeStep, dateStart, dataSource, acquisitionMethod, "Tsky", "%.1f");
    }


}
