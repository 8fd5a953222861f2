/*
 * Wraps a direct beam normal irradiance series for WeatherData, fixing its name, the "G_Bn"
 * header, W/m² as unit and a whole-number format.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class DirectNormalIrradiance extends WeatherData {
  

    public DirectNormalIrradiance(double[] gbn, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, WeatherAcquisitionMethod acquisitionMethod) {
        super(gbn, "Direct beam normal irradiance", WATT_PER_SQUAREMETER, timeStep, dateStart, dataSource, acquisitionMethod, "G_Bn", "%.0f");
    }    


}
