/*
 * Workflow step that computes shadow-aware surface irradiance for a model. It wraps
 * InselHayPerezRunnerWithShadow, configured with 5-degree azimuth and tilt resolutions and the Hay
 * radiation model, in an IrradianceProcessor and executes it on the given model. It declares no
 * requirements of its own.
 */
package eu.weldanor.irradiance.shadow;

import com.sun.istack.Nullable;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.irradiance.IrradianceProcessor;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.nio.file.Path;
import java.util.function.Consumer;

public class IrradianceWithShadowProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

    private Path cachePath;
    private Consumer<Float> progressListener;

    public IrradianceWithShadowProcessor(Path cachePath, @Nullable Consumer<Float> progressListener) {
        this.cachePath = cachePath;

        if ( progressListener == null) {
            // A no-op listener replaces null, so the runner and progress monitoring can call it
            // without checks.
            progressListener = (f -> {});
        }
        this.progressListener = progressListener;
    }

    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        // The 5-degree resolutions match the fixed 5-degree steps and 13429080-row count that
        // InselSkyModelWithShadow expects; other values would change the expected table size.
        IrradianceProcessor irradianceProcessor = new IrradianceProcessor(new InselHayPerezRunnerWithShadow(5,5, cachePath, "Hay", progressListener));
        irradianceProcessor.executeFor(model);
    }

    @Override
    public Requirements getRequirementsFor(WeldaNorModel model) {
        return Requirements.none();
    }
}
