/*
 * Defines an experimental workflow that runs ImportCityGml, ShadowProcessingStep,
 * WeatherProcessorStep and GreenWaterStep in that order, each step feeding the next. buildWorkflow
 * wraps the chain from getBuilder in a CityGmlWorkflow. The static block registers step pairings
 * once, before any instance is created.
 */
package de.brideza.simstadtworkflows.greenwater;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.hierarchicworkflow.dependencies.StepDependencies;
import de.brideza.simstadtworkflowsteps.shadow.ShadowProcessingStep;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GreenWaterStep;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

import java.io.File;

public class GreenWaterWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {

    static {
        // Runs once, when the class is first loaded. In each add call, the first step comes later
        // in getBuilder's chain than the second. For example, ShadowProcessingStep (second in the
        // chain) is paired with ImportCityGml (first).
        StepDependencies.add(GreenWaterStep.class, WeatherProcessorStep.class);
        StepDependencies.add(GreenWaterStep.class, ShadowProcessingStep.class);
        StepDependencies.add(ShadowProcessingStep.class, ImportCityGml.class);
    }

    public String workflowName() {
        return "Green Water Analysis";
    }

    public String workflowDescription() {
        return "Calculates values related to green and water areas";
    }

    public String workflowVendor() {
        return "zafh.net, HfT Stuttgart";
    }

    public boolean isExperimental() {
        return true;
    }

    @Override
    protected CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
        return new CityGmlWorkflow<>(getBuilder());
    }

    /**
     * Public, so the chain can be used outside buildWorkflow. Every call creates new step
     * instances, so two workflows built from it share no step settings such as those held by
     * ShadowProcessingStep.
     */
    public WorkflowBuilder<File, WeldaNorModel, Void> getBuilder() {
        return                 WorkflowBuilder.start(new ImportCityGml())
                .next(new ShadowProcessingStep())
                .next(new WeatherProcessorStep())
                .next(new GreenWaterStep());
    }

}
