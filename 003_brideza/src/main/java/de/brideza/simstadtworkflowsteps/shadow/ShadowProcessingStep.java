/*
 * Holds the settings for a shadow run. For each model in the stream, it copies them into a new
 * ShadowProcessingConfiguration rooted at the project "shadow" cache path and runs
 * ShadowProcessor. The processor reports progress through setProgress, with -1 set before and 1
 * after each model. The getters and setters only change fields, which are used when the next model
 * is mapped.
 */
package de.brideza.simstadtworkflowsteps.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.shadow.processor.ShadowProcessingConfiguration;
import eu.weldanor.shadow.processor.ShadowProcessor;

import java.util.stream.Stream;

public class ShadowProcessingStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Exposed through getMaxTriangleArea and setMaxTriangleArea and passed to the configuration's
     * setMaxTriangleArea. The constructor sets it to 2.5.
     */
    private float prec;
    private float vegetationShadowingFactor;
    private int minuteResolution;
    /**
     * Stays false unless setStoreShadowCity(true) is called, because the constructor leaves it at
     * this field default.
     */
    private boolean storeShadowCity = false;

    public ShadowProcessingStep() {
        this.prec = 2.5F;
        this.vegetationShadowingFactor = 0.6f;
        this.minuteResolution = 60;

    }

    public String getName() {
        return "Shadow Calculation";
    }

    public float getMaxTriangleArea() {
        return prec;
    }

    public void setMaxTriangleArea(float prec) {
        this.prec = prec;
    }

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        // Fields are read inside the lambda, when the lazy stream is consumed, so a setter called
        // between stream and consumption is seen. For example, calling setMinuteResolution(30)
        // then gives the configuration 30 instead of the constructor's 60.
        return inputs.map(processing -> {
            this.setProgress(-1f);
            ShadowProcessingConfiguration config = new ShadowProcessingConfiguration(projectCachePath("shadow"));
            config.setMaxTriangleArea(prec);
            config.setVegetationShadowingFactor(vegetationShadowingFactor);
            config.setMinuteResolution(minuteResolution);
            config.setStoreShadowCity(storeShadowCity);
            ShadowProcessor processor = new ShadowProcessor(config, this::setProgress);
            processor.executeFor(processing);
            this.setProgress(1f);
            return processing;
        });
    }

    @Override
    protected void display(WeldaNorModel unitProcessed) {
    }

    public float getVegetationShadowingFactor() {
        return vegetationShadowingFactor;
    }

    public void setVegetationShadowingFactor(float vegetationShadowingFactor) {
        this.vegetationShadowingFactor = vegetationShadowingFactor;
    }

    public void setMinuteResolution(int minuteResolution) {
        this.minuteResolution = minuteResolution;
    }

    public int getMinuteResolution() {
        return this.minuteResolution;
    }

    public void setStoreShadowCity(boolean storeShadowCity) {
        this.storeShadowCity = storeShadowCity;
    }

    public boolean isStoreShadowCity() {
        return storeShadowCity;
    }
}
