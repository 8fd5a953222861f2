package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import java.util.Optional;

/**
 * Contains weather data - solar radiation, temperature, rainfall, wind speed
 * and other precipitation forms.
 * 
 *
 */
public class WeatherDataSet {

    public static final ModelAttribute<WeatherDataSet> WEATHER_DATA = new ModelAttribute<>("weatherData", WeatherDataSet.class, true);

    private final String locationName;
    private final double latitude;
    private final double longitude;
    private final double altitude;

    private final GlobalHorizontalIrradiance ghi;
    private final DiffuseHorizontalIrradiance dhi;
    private final DirectNormalIrradiance dni;
    private final Ncloud ncloud;
    private final AtmosphericPressure patm;
    private final Precipitation precipitation;
    private final RelativeHumidity rH;
    private final Snow snow;
    private final AmbientTemperature ta;
    private final DewPointTemperature tdp;
    /**
     * Not final, unlike the other series, because setTsky may fill it in after construction.
     */
    private SkyTemperature tsky;
    private final WindDirection wdir;
    private final WindSpeed wspeed;

    private WeatherStation nearestWeatherStation;

    /**
     * 
     * @param locName user provided or nearest weather station name
     * @param latitude
     * @param longitude
     * @param altitude
     * @param dni not null - set values to 0 if no data available
     * @param gdi not null - set values to 0 if no data available
     * @param ghi not null - set values to 0 if no data available
     * @param ncloud
     * @param patm
     * @param precipitation
     * @param rH
     * @param snow
     * @param ta not null - set values to 0 if no data available
     * @param tdp not null - set values to 0 if no data available
     * @param tsky - can be null
     * @param wdir
     * @param wspeed
     */
    public WeatherDataSet(String locName, double latitude, double longitude, double altitude,
            DirectNormalIrradiance dni, DiffuseHorizontalIrradiance gdi, GlobalHorizontalIrradiance ghi,
            Ncloud ncloud, AtmosphericPressure patm, Precipitation precipitation, RelativeHumidity rH,
            Snow snow, AmbientTemperature ta, DewPointTemperature tdp, SkyTemperature tsky, WindDirection wdir, WindSpeed wspeed) {

        this.latitude = latitude;
        this.longitude = longitude;
        // Always looked up, even when a name is given, because getTimeZone reads from the station.
        // Throws IllegalStateException when no stations were loaded.
        this.nearestWeatherStation = WeatherStation.findNearest(latitude, longitude);
        // A null name falls back to the nearest station's name.
        this.locationName = Optional.ofNullable(locName).orElse(nearestWeatherStation.getName());
        this.altitude = altitude;

        this.ghi = ghi;
        this.dhi = gdi;
        this.dni = dni;
        this.ncloud = ncloud;
        this.patm = patm;
        this.precipitation = precipitation;
        this.rH = rH;
        this.snow = snow;
        this.ta = ta;
        this.tdp = tdp;
        this.tsky = tsky;
        this.wdir = wdir;
        this.wspeed = wspeed;
    }

    /**
     * Sets the sky temperature
     * @param tsky
     */
    public void setTsky(SkyTemperature tsky) {
        this.tsky = tsky;
    }

    public String getLocation() {
        return locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Returns the time zone from the actual station used
     * @return the timeZone referred to GMT
     */
    public Float getTimeZone() {
        // Comes from the nearest station, not from the given coordinates or the series' start
        // times.
        return nearestWeatherStation.getTimeZone();
    }

    public DirectNormalIrradiance getDirectNormalIrradiance() {
        return dni;
    }

    public DiffuseHorizontalIrradiance getGlobalDiffuseIrradiance() {
        return dhi;
    }

    public GlobalHorizontalIrradiance getGlobalHorizontalIrradiance() {
        return ghi;
    }

    public Ncloud getNcloud() {
        return ncloud;
    }

    public AtmosphericPressure getAtmosphericPressure() {
        return patm;
    }

    public Precipitation getPrecipitation() {
        return precipitation;
    }

    public RelativeHumidity getRelativeHumidity() {
        return rH;
    }

    public Snow getSnow() {
        return snow;
    }

    public AmbientTemperature getAmbientTemperature() {
        return ta;
    }

    public DewPointTemperature getDewPointTemperature() {
        return tdp;
    }

    public SkyTemperature getSkyTemperature() {
        return tsky;
    }

    public WindDirection getWindDirection() {
        return wdir;
    }

    public WindSpeed getWindSpeed() {
        return wspeed;
    }

    /**
     * Replaces spaces with underscores and removes all non-word characters
     * 
     * @return the location name usable in a filename
     */
    public String getFilenameFriendlyLocationName() {
        // Underscores count as word characters and survive the second step: "Two Words (A)"
        // becomes "Two_Words_A".
        return locationName.replace(" ", "_").replaceAll("\\W+", "");
    }

    /**
     * @return the irradianceDataSource
     */
    public String getIrradianceDataSourceShortDescription() {
        return getGlobalHorizontalIrradiance().getShortDescription();
    }
    
    /**
     * Minute of the GHI start time, for example 30 when the series starts at half past the hour;
     * the other series are not consulted.
     */
    public int getOffsetMinutes() {

        return ghi.getDateStart().getMinute();
    }
}
