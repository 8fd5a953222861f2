/*
 * Runs the INSEL-based Hay or Perez sky model over a grid of azimuths and tilts and hands the
 * result to the model's surfaces. The calculation model, grid resolutions and cache path are fixed
 * at construction. run reads the weather data from the model and builds an InselSkyModel, whose
 * constructor does the whole calculation. It then assigns monthly irradiances to surfaces through
 * IrradianceAssociationUtils and stores the table under IRRADIANCE_TABLE.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

public class InselHayPerezRunner extends IrradianceRunner {
  /**
   * Highest tilt covered by the grid; with a tilt resolution of 10 the table has 100 / 10 + 1 = 11
   * tilt steps.
   */
  private static final int MAX_TILT = 100;
  private int azimuthResolution;
  private int tiltResolution;
  private Path cachePath;
  private CalculationModel calculationModel;

  public InselHayPerezRunner(int azimuthResolution, int tiltResolution, Path cachePath, CalculationModel calculationModel,
      Consumer<Float> progressListener) {
    super(progressListener);
    this.azimuthResolution = azimuthResolution;
    this.tiltResolution = tiltResolution;
    this.cachePath = cachePath;
    this.calculationModel = calculationModel;
  }

  @Override
  public void run(WeldaNorModel weldaNorModel) throws WorkflowStepException {
    WeatherDataSet weatherData = (WeatherDataSet) weldaNorModel.getAttribute(WeatherDataSet.WEATHER_DATA);
    String shortDescription = weatherData.getIrradianceDataSourceShortDescription();
    InselSkyModel inselSkyModel;
    try {
      inselSkyModel = new InselSkyModel(weatherData, shortDescription, azimuthResolution,
          tiltResolution, MAX_TILT, getProgressListener(), cachePath, calculationModel);
      IrradianceTable irradianceTable = inselSkyModel.getIrradianceTable();
      // Surfaces are updated before the table is stored, so the attribute is set only after
      // association has returned.
      IrradianceAssociationUtils.associateRadiationsToSurfaces(irradianceTable, weldaNorModel);
      weldaNorModel.setAttribute(IrradianceTable.IRRADIANCE_TABLE, irradianceTable);
    } catch (IOException e) {
      // Failures while writing the weather file, running INSEL or reading the table file all
      // surface as a workflow step failure.
      throw new WorkflowStepException(e);
    }

  }
}
