/*
 * Runs the shadow-aware sky model as an irradiance workflow step. It takes the model's weather
 * data and uses its irradiance source description as a cache key. InselSkyModelWithShadow then
 * receives this runner's resolutions, fixed maximum tilt, cache directory, radiation model and
 * inherited progress listener, and writes its results onto the model.
 */
package eu.weldanor.irradiance.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.irradiance.IrradianceRunner;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

public class InselHayPerezRunnerWithShadow extends IrradianceRunner {

	/**
	 * Maximum tilt in degrees, passed on as maxTilt; with a 5° tilt step this gives 100 / 5 + 1 =
	 * 21 tilt rows per azimuth.
	 */
	private static final int MAX_TILT = 100;
	private int azimuthResolution;
	private int tiltResolution;
	private Path cachePath;
	private CalculationModel calculationModel;

	public InselHayPerezRunnerWithShadow(int azimuthResolution, int tiltResolution, Path cachePath,
			CalculationModel calculationModel, Consumer<Float> progressListener) {
		super(progressListener);
		this.azimuthResolution = azimuthResolution;
		this.tiltResolution = tiltResolution;
		this.cachePath = cachePath;
		this.calculationModel = calculationModel;
	}

	@Override
	public void run(WeldaNorModel model) throws WorkflowStepException {
		WeatherDataSet weatherData = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);
		String shortDescription = weatherData.getIrradianceDataSourceShortDescription();
		try {
			InselSkyModelWithShadow skyModel = new InselSkyModelWithShadow(model, weatherData, shortDescription,
					azimuthResolution, tiltResolution, MAX_TILT, getProgressListener(), cachePath, calculationModel);
			skyModel.calculate();
		} catch (IOException e) {
			throw new WorkflowStepException(e);
		}
	}
}
