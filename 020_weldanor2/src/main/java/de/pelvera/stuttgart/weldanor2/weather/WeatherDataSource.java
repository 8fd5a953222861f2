package de.pelvera.stuttgart.weldanor2.weather;

import java.nio.file.Path;

/**
 * 
 * This class is needed to choose and specify the weather data source
 *
 */
public class WeatherDataSource {

	private Path weatherFile;
	private WeatherDataSourceType type;
	private Path cachePath;

	/**
	 * @param weatherFile TMY3 weather file with hourly data
	 */
	public static WeatherDataSource ofTmy3HourlyFile(Path weatherFile) {
		return new WeatherDataSource(weatherFile);
	}

	/**
	 * @param weatherFile TMY3 weather file with monthly data
	 * @param cachePath path where the generated hourly weather data
	 *                 should be saved (can be <code>null</code> to avoid saving)
	 */
	public static WeatherDataSource ofTmy3MonthlyFile(Path weatherFile, Path cachePath) {
		return new WeatherDataSource(weatherFile, cachePath);
	}

	/**
	 * @param inselDbCachePath  path where the downloaded and generated hourly weather data
	 *                  should be saved (can be <code>null</code> to avoid saving)
	 */
	public static WeatherDataSource ofInselDatabase(Path inselDbCachePath) {
		WeatherDataSource source = new WeatherDataSource();
		source.cachePath = inselDbCachePath;
		source.type = WeatherDataSourceType.INSEL_DATABASE;
		return source;
	}

	/**
	 * @param pvgisCachePath  path where the downloaded and generated hourly weather data
	 *                  should be saved (can be <code>null</code> to avoid saving)
	 */
	public static WeatherDataSource ofPvgisDatabase(Path pvgisCachePath) {
		WeatherDataSource source = new WeatherDataSource();
		source.cachePath = pvgisCachePath;
		source.type = WeatherDataSourceType.PVGIS_DATABASE;
		return source;
	}

	/**
	 * Fields are set only by the factory methods, so the type is never null when built through
	 * them.
	 */
	private WeatherDataSource(Path weatherFile) {
		this.weatherFile = weatherFile;
		this.type = WeatherDataSourceType.TMY3_HOURLY_FILE;
	}
	
	private WeatherDataSource() {
	}

	private WeatherDataSource(Path weatherFile, Path cachePath) {
		this.weatherFile = weatherFile;
		this.cachePath = cachePath;
		this.type = WeatherDataSourceType.TMY3_MONTHLY_FILE;
	}

	Path getWeatherFile() {
		return weatherFile;
	}

	WeatherDataSourceType getType() {
		return type;
	}

	Path getCachePath() {
		return cachePath;
	}

}
