/*
 * Wraps a wind speed series for WeatherData, fixing its name, the "Wspeed" header, m/s as unit and
 * a one-decimal format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class WindSpeed extends WeatherData {

    public WindSpeed(double[] wspeed, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(wspeed, "Wind speed", "m/s", timeStep, dateStart, dataSource, acquisitionMethod, "Wspeed", "%.1f");
    }


}
