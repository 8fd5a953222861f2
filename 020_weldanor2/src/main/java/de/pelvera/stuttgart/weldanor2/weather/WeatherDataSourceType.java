package de.pelvera.stuttgart.weldanor2.weather;

/**
 * 
 * This enum contains a list of resources to use for retrieving Weather data.
 * It allows the user to configure the weather source beforehand.
 *
 */
public enum WeatherDataSourceType {

	/**
	 * PVGIS solar radiation database is used.
	 */
	PVGIS_DATABASE,

	/**
	 * INSEL solar radiation database is used.
	 */

	INSEL_DATABASE,

	/**
	 * Weather file provided by the user in TMY3 format containing hourly data is
	 * used.
	 */

	TMY3_HOURLY_FILE,

	/**
	 * Weather files provided by the user in TMY3 format containing monthly data are
	 * used.
	 */

	TMY3_MONTHLY_FILE;

}
