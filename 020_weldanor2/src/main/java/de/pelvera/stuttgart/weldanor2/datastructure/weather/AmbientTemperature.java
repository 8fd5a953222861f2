/*
 * Wraps an ambient temperature series for WeatherData, fixing its name, the "Ta" header, degrees
 * Celsius as unit and a one-decimal format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class AmbientTemperature extends WeatherData {


    public AmbientTemperature(double[] ta, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(ta, "Ambient temperature", DEG_CELSIUS, timeStep, dateStart, dataSource, acquisitionMethod, "Ta", "%.1f");
    }

}
