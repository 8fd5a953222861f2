/*
 * Wraps a diffuse horizontal irradiance series for WeatherData, fixing its name, the "G_Dh"
 * header, W/m² as unit and a whole-number format string.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class DiffuseHorizontalIrradiance extends WeatherData {
  

    public DiffuseHorizontalIrradiance(double[] gdh, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(gdh, "Diffuse horizontal irradiance", WATT_PER_SQUAREMETER, timeStep, dateStart, dataSource, acquisitionMethod, "G_Dh", "%.0f");
    }    


}
