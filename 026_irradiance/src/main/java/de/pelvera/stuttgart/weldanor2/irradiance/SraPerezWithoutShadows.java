/*
 * Computes an irradiance table from the weather data alone, without shadowing. It then assigns the
 * table to surfaces through IrradianceAssociationUtils, in the same way as the INSEL runner. The
 * table is stored under IRRADIANCE_TABLE once association is done.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.sra.SimplifiedRadiosityAlgorithmProcessor;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.function.Consumer;

public class SraPerezWithoutShadows extends IrradianceRunner {

  private Path cachePath;
  private Consumer<Float> progressListener;

  public SraPerezWithoutShadows(Path cachePath, Consumer<Float> progressListener) {
    super(progressListener);
    this.cachePath = cachePath;
    this.progressListener = progressListener;
  }

  @Override
  public void run(WeldaNorModel weldaNorModel) throws WorkflowStepException {
    SimplifiedRadiosityAlgorithmProcessor sraProcessor =
        new SimplifiedRadiosityAlgorithmProcessor(progressListener, cachePath);
    try {
      IrradianceTable irradianceTable =
          sraProcessor.calculateIrradianceTableWithoutShadows(
              (WeatherDataSet) weldaNorModel.getAttribute(WeatherDataSet.WEATHER_DATA));
      // Surfaces read this table by their azimuth and tilt, so they get the same orientation
      // lookup and area scaling as with an INSEL table.
      IrradianceAssociationUtils.associateRadiationsToSurfaces(irradianceTable, weldaNorModel);
      weldaNorModel.setAttribute(IrradianceTable.IRRADIANCE_TABLE, irradianceTable);
    } catch (IOException ex) {
      // I/O failures here are rethrown as UncheckedIOException rather than as a
      // WorkflowStepException.
      throw new UncheckedIOException(ex);
    }
  }

}
