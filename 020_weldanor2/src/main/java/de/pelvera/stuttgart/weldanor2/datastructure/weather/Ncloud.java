/*
 * Wraps a dimensionless cloud cover factor series for WeatherData, with unit "-", header "NCloud"
 * and a whole-number format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class Ncloud extends WeatherData {
  

    public Ncloud(double[] ncloud, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(ncloud, "Cloud cover factor", "-", timeStep, dateStart, dataSource, acquisitionMethod, "NCloud", "%.0f");
    }    


}
