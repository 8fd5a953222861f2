/*
 * Wraps a global horizontal irradiance series in W/m² under header "G_h" with a whole-number
 * format, and also keeps a short description that WeatherDataSet returns as its irradiance source
 * description.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;

public class GlobalHorizontalIrradiance extends WeatherData {
  
    private String shortDescription;

    /**
     * Takes shortDescription before acquisitionMethod, unlike the sibling weather classes.
     */
    public GlobalHorizontalIrradiance(double[] values, TemporalAmount timeStep, LocalDateTime dateStart, String dataSource, String shortDescription, WeatherAcquisitionMethod acquisitionMethod) {
        super(values, "Global horizontal irradiance", WATT_PER_SQUAREMETER, timeStep, dateStart, dataSource, acquisitionMethod, "G_h", "%.0f");
        this.shortDescription = shortDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }
    

}
