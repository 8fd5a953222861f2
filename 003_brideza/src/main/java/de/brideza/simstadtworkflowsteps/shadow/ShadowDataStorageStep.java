/*
 * Passes each model to StoreShadowDataProcessor together with the global "shadow" cache path and
 * the override flag, then forwards the same model object.
 */
package de.brideza.simstadtworkflowsteps.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.shadow.processor.StoreShadowDataProcessor;

import java.util.stream.Stream;

public class ShadowDataStorageStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Defaults to true. It is read as each model is mapped, so setOverride also takes effect for
     * models not yet processed after stream has been called.
     */
    private boolean override = true;

    @Override
    protected void display(WeldaNorModel unitProcessed) {

    }

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(building -> {
            this.setProgress(-1f);
            StoreShadowDataProcessor processor = new StoreShadowDataProcessor(globalCachePath("shadow"), override);
            processor.executeFor(building);
            this.setProgress(1f);
            return building;
        });
    }


    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }
}
