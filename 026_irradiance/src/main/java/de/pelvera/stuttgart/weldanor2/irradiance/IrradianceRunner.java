/*
 * Base type for the interchangeable irradiance calculations, each of which takes a model and
 * leaves an irradiance table on it. Static factories pick the variant: INSEL with the Hay or Perez
 * model over an azimuth/tilt grid, or the SRA Perez processor with shadows, with tiling or without
 * shadows. Subclasses reach the progress listener only through getProgressListener.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.nio.file.Path;
import java.util.function.Consumer;

public abstract class IrradianceRunner {
  private Consumer<Float> progressListener;

  public static IrradianceRunner createInselHayRunner(int azimuthResolution, int tiltResolution,
      Path cachePath, Consumer<Float> progressListener) {
    return new InselHayPerezRunner(azimuthResolution, tiltResolution, cachePath, CalculationModel.HAY,
        progressListener);
  }

  public static IrradianceRunner createInselPerezRunner(int azimuthResolution, int tiltResolution,
      Path cachePath, Consumer<Float> progressListener) {
    return new InselHayPerezRunner(azimuthResolution, tiltResolution, cachePath, CalculationModel.PEREZ,
        progressListener);
  }

  public static IrradianceRunner createSraPerez(Path cachePath, boolean keepHourlyCacheFile,
      Consumer<Float> progressListener) {
    return new SraPerezRunner(cachePath, keepHourlyCacheFile, progressListener);
  }

  public static IrradianceRunner createSraPerezWithTilingRunner(Path cachePath,
      boolean keepHourlyCacheFile, int tileSideLength, int tileOverlap,
      Consumer<Float> progressListener) {
    return new SraPerezWithTilingRunner(cachePath, keepHourlyCacheFile, tileSideLength, tileOverlap,
        progressListener);
  }

  public static IrradianceRunner createSraPerezWithoutShadows(Path cachePath,
      Consumer<Float> progressListener) {
    return new SraPerezWithoutShadows(cachePath, progressListener);
  }

  /**
   * A null listener is replaced by a no-op, so getProgressListener never returns null and
   * subclasses need no null check.
   */
  protected IrradianceRunner(Consumer<Float> progressListener) {
    this.progressListener = progressListener;
    if (this.progressListener == null) {
      this.progressListener = f -> {
        // do nothing
      };
    }
  }

  protected Consumer<Float> getProgressListener() {
    return progressListener;
  }

  /**
   * Implementations are expected to store their table under IrradianceTable.IRRADIANCE_TABLE,
   * because IrradianceProcessor reads it right after this call.
   */
  public abstract void run(WeldaNorModel weldaNorModel) throws WorkflowStepException;


}
