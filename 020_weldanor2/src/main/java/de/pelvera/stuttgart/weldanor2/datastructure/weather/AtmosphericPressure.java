/*
 * Wraps an atmospheric pressure series for WeatherData, fixing its name, the "Patm" header,
 * pascals as unit and a whole-number format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class AtmosphericPressure extends WeatherData {
  

    public AtmosphericPressure(double[] patm, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(patm, "Atmospheric pressure", "Pa", timeStep, dateStart, dataSource, acquisitionMethod, "Patm", "%.0f");
    }    


}
