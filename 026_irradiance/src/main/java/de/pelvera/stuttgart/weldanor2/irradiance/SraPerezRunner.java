/*
 * Computes irradiance with the simplified radiosity algorithm processor, which both calculates the
 * values and assigns them to the model's surfaces in one call. A new processor is built on each
 * run from the cache path, the flag for keeping the hourly cache file and the non-null progress
 * listener. The returned table is stored under IRRADIANCE_TABLE. I/O failures become
 * WorkflowStepException.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.sra.SimplifiedRadiosityAlgorithmProcessor;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

public class SraPerezRunner extends IrradianceRunner {

  private Path cachePath;
  private boolean keepHourlyCacheFile;

  public SraPerezRunner(Path cachePath, boolean keepHourlyCacheFile,
      Consumer<Float> progressListener) {
    super(progressListener);
    this.cachePath = cachePath;
    this.keepHourlyCacheFile = keepHourlyCacheFile;
  }

  @Override
  public void run(WeldaNorModel weldaNorModel) throws WorkflowStepException {
    SimplifiedRadiosityAlgorithmProcessor sraProcessor = new SimplifiedRadiosityAlgorithmProcessor(
        getProgressListener(), cachePath, keepHourlyCacheFile);
    try {
      IrradianceTable irradianceTable =
          sraProcessor.calculateIrradianceAndAssociateToModel(weldaNorModel);
      weldaNorModel.setAttribute(IrradianceTable.IRRADIANCE_TABLE, irradianceTable);
    } catch (IOException e) {
      throw new WorkflowStepException(e);
    }
  }

}
