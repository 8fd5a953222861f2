/*
 * Runs the tiled variant of the simplified radiosity algorithm, passing it the model, the model's
 * weather data, the tile side length and the tile overlap. The processor is built once in the
 * constructor and reused by every run call. Its result is stored under IRRADIANCE_TABLE. I/O and
 * execution failures are wrapped in WorkflowStepException.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.sra.TiledSimplifiedRadiosityAlgorithmProcessor;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

public class SraPerezWithTilingRunner extends IrradianceRunner {


  private int tileSideLength;
  private int tileOverlap;
  private TiledSimplifiedRadiosityAlgorithmProcessor tiledSRAProcessor;

  public SraPerezWithTilingRunner(Path cachePath, boolean keepHourlyCacheFile,
      int tileSideLength, int tileOverlap,
      Consumer<Float> progressListener) {
    super(progressListener);

    // Uses getProgressListener rather than the argument, so a null listener arrives here as the
    // no-op set by the base constructor.
    this.tiledSRAProcessor = new TiledSimplifiedRadiosityAlgorithmProcessor(
        getProgressListener(), cachePath, keepHourlyCacheFile);
    this.tileOverlap = tileOverlap;
    this.tileSideLength = tileSideLength;
  }

  @Override
  public void run(WeldaNorModel weldaNorModel) throws WorkflowStepException {
    try {
      IrradianceTable irradianceTable = tiledSRAProcessor
          .calculateIrradianceAndAssociateToModel(weldaNorModel,
              (WeatherDataSet) weldaNorModel.getAttribute(WeatherDataSet.WEATHER_DATA),
              tileSideLength, tileOverlap);
    
      weldaNorModel.setAttribute(IrradianceTable.IRRADIANCE_TABLE, irradianceTable);
    } catch (IOException | ExecutionException e) {
      throw new WorkflowStepException(e);
    } catch (InterruptedException e) {
      // The interrupt flag is restored before wrapping, so code further up can still see that the
      // thread was interrupted.
      Thread.currentThread().interrupt();
      throw new WorkflowStepException(e);
    }
  }

}
