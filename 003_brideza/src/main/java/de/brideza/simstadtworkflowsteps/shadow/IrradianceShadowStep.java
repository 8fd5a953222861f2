/*
 * Runs IrradianceWithShadowProcessor on each model in the input stream and passes the same model
 * object on, so any results are what the processor writes into it.
 */
package de.brideza.simstadtworkflowsteps.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.irradiance.shadow.IrradianceWithShadowProcessor;

import java.nio.file.Path;
import java.util.stream.Stream;

public class IrradianceShadowStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        // map is lazy, so nothing runs until the returned stream is consumed. A new processor,
        // using the global "shadow" cache path, is created for each model.
        return inputs.map(model -> {
            Path shadowCachePath = globalCachePath("shadow");
            this.setProgress(-1f);
            IrradianceWithShadowProcessor processor = new IrradianceWithShadowProcessor(
                    shadowCachePath,
                    this::setProgress
            );
            processor.executeFor(model);
            this.setProgress(1f);
            return model;
        });
    }

    protected void resetResults() {

    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {

    }
}
