/*
 * Loads a yearly weather data set from the source chosen at construction, adds a derived sky
 * temperature to it, and stores it on the model under WeatherDataSet.WEATHER_DATA. The source type
 * picks the import path: an hourly TMY3 file is read directly, while monthly TMY3 files and the
 * INSEL and PVGIS databases yield monthly values that are expanded to hourly ones. The database
 * paths read latitude and longitude from the model location, which getRequirementsFor declares as
 * needed for those types only.
 */
package de.pelvera.stuttgart.weldanor2.weather;

import de.pelvera.stuttgart.weldanor2.datastructure.Location;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;

/**
 * 
 * 
 * Implementation of a workflow step for The weather data processing
 *
 */
public class WeatherProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

	private WeatherDataSource source;

	public WeatherProcessor(WeatherDataSource source) {
		this.source = source;
	}

	@Override
	protected void process(WeldaNorModel model) throws WorkflowStepException {
		try {
			WeatherDataSet weatherData = null;
			switch (this.source.getType()) {
			case TMY3_HOURLY_FILE:
				weatherData = MeteonormWeatherProcessing.importHourlyTMY3(source.getWeatherFile());
				break;
			// The cache path comes from the factory method and may be null, in which case the
			// generated hourly data is not saved.
			case TMY3_MONTHLY_FILE:
				weatherData = InselWeatherProcessing.generateHourlyFromMonthlyValues(
						MeteonormWeatherProcessing.importMonthlyTMY3(source.getWeatherFile()), source.getCachePath());
				break;
			case INSEL_DATABASE:
				Location location = model.getLocation();
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				// The same cache path is handed to both the download and the hourly generation.
				weatherData = InselWeatherProcessing
						.generateHourlyFromMonthlyValues(InselWeatherProcessing.importInselData(null, latitude, longitude, source.getCachePath()), source.getCachePath());
				break;
			case PVGIS_DATABASE:
				Location pvgisLocation = model.getLocation();
				double pvgisLatitude = pvgisLocation.getLatitude();
				double pvgisLongitude = pvgisLocation.getLongitude();
				weatherData = InselWeatherProcessing
						.generateHourlyFromMonthlyValues(PVGISWeatherProcessing.importPVGISData(null, pvgisLatitude, pvgisLongitude, source.getCachePath()), source.getCachePath());
				break;
			default:
				break;
				
			}
			// Sky temperature is set only when hourly ambient temperature covering at least a year
			// is present; otherwise computeTsky just logs a warning.
			WeatherProcessing.computeTsky(weatherData);
			model.setAttribute(WeatherDataSet.WEATHER_DATA, weatherData);
		} catch (IOException e) {
			// Any I/O failure during import or caching surfaces as a workflow step failure.
			throw new WorkflowStepException(e);
		}
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorModel model) {
		WeatherDataSourceType type = source.getType();
		if (type == WeatherDataSourceType.INSEL_DATABASE || type == WeatherDataSourceType.PVGIS_DATABASE)
			return Requirements.require("Location", model.getLocation());
		else
			return Requirements.none();
	}

}
