/*
 * Applies RetrieveShadowDataProcessor, built on the global "shadow" cache path, to each model and
 * returns the same model object. The step changes models only through what the processor does.
 */
package de.brideza.simstadtworkflowsteps.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.shadow.processor.RetrieveShadowDataProcessor;

import java.util.stream.Stream;

public class ShadowDataRetrievalStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(building -> {
            // No progress callback is passed to this processor, so progress goes from -1 straight
            // to 1 for each model.
            this.setProgress(-1f);
            RetrieveShadowDataProcessor processor = new RetrieveShadowDataProcessor(globalCachePath("shadow"));
            processor.executeFor(building);
            this.setProgress(1f);
            return building;
        });
    }


    protected void resetResults() {

    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {

    }
}
