package de.pelvera.stuttgart.weldanor2.datastructure.weather;

/** Possible methods for weather data acquisition
 * 
 */
public enum WeatherAcquisitionMethod {
    /**
     * Records how a series was obtained; WeatherData keeps one of these per series.
     */
    SIMULATION,
    MONITORING,
    TYPICAL_METEOROLOGICAL_YEAR
}
