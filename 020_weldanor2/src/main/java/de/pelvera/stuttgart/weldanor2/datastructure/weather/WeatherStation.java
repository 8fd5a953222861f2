package de.pelvera.stuttgart.weldanor2.datastructure.weather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Imports weather stations database from INSELDB
 * 
 *
 */
public class WeatherStation {

    private final static Logger logger = LoggerFactory.getLogger(WeatherStation.class);

    /**
     * Filled once from the bundled CSV and keyed by station name, so a later line with the same
     * name replaces the earlier one.
     */
    private static HashMap<String, WeatherStation> allStations;

    static {
        // Runs when the class is first used, so all(), findByName and findNearest never see a null
        // map.
        importAllStations();
    }

    public static Collection<WeatherStation> all() {
        return allStations.values();
    }

    private String name;
    private String country;
    private Double latitude;
    private Double longitude;
    private Float timezone;

    WeatherStation(String name, String country, Double latitude, Double longitude, Float timezone) {
        this.name = name;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timezone = timezone;
    }

    /** Reads INSEL db file and creates a hashmap of weather stations
     */
    private static void importAllStations() {
        allStations = new HashMap<String, WeatherStation>();

        // Reading data using readLine
        InputStream inStream = WeatherStation.class.getResourceAsStream("inseldb/weather_stations.csv");

        // try-with-resources
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inStream))) {
            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                // Semicolon-separated: column 0 is the name, 1 the country, 3 latitude, 4
                // longitude and 7 the time zone; other columns are ignored.
                String[] values = sCurrentLine.split(";");
                allStations.put(values[0],
                        new WeatherStation(values[0], values[1],
                                Double.parseDouble(values[3]), Double.parseDouble(values[4]),
                                Float.parseFloat(values[7].replace("UTC", "").replace("GMT", ""))));
            }
        } catch (Exception ex) {
            logger.error("Error while importing INSEL weather stations : ", ex);
        }
    }


    public static WeatherStation findByName(String name) {
        return allStations.get(name);
    }

    /** Finds nearest station in INSELDB db using just distance (time zone not checked)
     * @param latitude
     * @param longitude
     * @return the nearest weather station
     */
    public static WeatherStation findNearest(Double latitude, Double longitude) {
        // Starts above any great-circle distance on Earth (at most about 20015 km), so the first
        // station always replaces it.
        Double minDistance = 1e16; // large value
        WeatherStation found = null;

        for (WeatherStation weatherStation : all()) {
            Double distance = greatCircleDistance(weatherStation.latitude, weatherStation.longitude, latitude, longitude);
            if (distance < minDistance) {
                minDistance = distance;
                found = weatherStation;
            }

        }
        if (found == null) {
            throw new IllegalStateException("Could not find any weather station");
        }
        logger.info("Nearest weather station in INSELDB is '{} / {}' ({} km).", found.name, found.country, Math.round(minDistance));
        return found;
    }

   
    /**
     * Haversine formula on a sphere of radius 6371 km, with arguments in degrees and the result in
     * km. Antipodal points give about 20015 km.
     */
    public static Double greatCircleDistance(Double latitude1, Double longitude1, Double latitude2, Double longitude2) {
        // Great-circle distance between two points on a sphere from their longitudes and latitudes
        final int earthRadius = 6371; // Radius of the earth in km

        double latDistance = Math.toRadians(latitude2 - latitude1);
        double lonDistance = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // atan2 keeps the angle accurate for both very small and nearly antipodal distances.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c; // convert to km

        return distance;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the timezone (as Float since it may be expressed as integral or decimal value
     * according to country)
     */
    public Float getTimeZone() {
        return timezone;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }


}
