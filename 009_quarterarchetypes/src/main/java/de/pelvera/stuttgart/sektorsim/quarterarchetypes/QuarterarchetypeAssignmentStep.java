/*
 * Workflow step that runs QuarterarchetypeAssignmentAI over every model in the stream and passes
 * the same model instance on, changed in place.
 */
package de.pelvera.stuttgart.sektorsim.quarterarchetypes;

import de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing.QuarterarchetypeAssignmentAI;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.util.stream.Stream;

public class QuarterarchetypeAssignmentStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(this::assignQAs);
    }

    /**
     * No results are kept between models, so there is nothing to reset or display.
     */
    protected void resetResults() {
    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {
    }

    /**
     * A fresh processor is made per model, so no processor state carries from one model to the
     * next; progress goes from -1 to 1.0 around the call.
     */
    private WeldaNorModel assignQAs(WeldaNorModel model) {
        setProgress(-1);
        QuarterarchetypeAssignmentAI processor = new QuarterarchetypeAssignmentAI();
        processor.executeFor(model);
        setProgress(1.0f);
        return model;
    }
}
