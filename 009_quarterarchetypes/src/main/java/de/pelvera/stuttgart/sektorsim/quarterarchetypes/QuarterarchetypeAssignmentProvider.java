/*
 * Builds an experimental workflow that imports a CityGML model, gives building parts a default
 * year of construction, runs a nested preprocessing chain and then runs the quarter archetype
 * assignment on the model. The four name and flag methods only return fixed values that describe
 * the workflow, and buildWorkflow assembles the step chain.
 */
package de.pelvera.stuttgart.sektorsim.quarterarchetypes;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GeometricEstimatorStep;
import eu.weldanor.workflowsteps.GeometricPreprocessorStep;
import eu.weldanor.workflowsteps.PhysicsPreprocessorStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.UsagePreprocessorStep;

public class QuarterarchetypeAssignmentProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {
    public String workflowName() {
        return "Quarterarchetype assignment";
    }

    public String workflowDescription() {
        return "Assigns a quarter archetype to each building";
    }

    public String workflowVendor() {
        return "zafh.net, HfT Stuttgart";
    }

    public boolean isExperimental() {
        return true;
    }

    @Override
    protected CityGmlWorkflow<WeldaNorModel> buildWorkflow() {// workflow: import citygml, inject year of construction, preprocessing, assign QAs
        // Each next call appends a step that receives the model passed on by the step before it.
        // The year injector therefore runs before preprocessing and assignment see the building
        // parts, and the Preprocessing step wraps its own chain of four sub-steps, run in the
        // listed order.
        return new CityGmlWorkflow<>(WorkflowBuilder.start((WorkflowStep) new ImportCityGml())
                .next(new YearOfConstructionInjector())
                .next((WorkflowStep) new Preprocessing(WorkflowBuilder
                        .start((WorkflowStep) new GeometricPreprocessorStep())
                        .next((WorkflowStep) new GeometricEstimatorStep())
                        .next((WorkflowStep) new PhysicsPreprocessorStep())
                        .next((WorkflowStep) new UsagePreprocessorStep())
                ))
                .next(new QuarterarchetypeAssignmentStep())
        );
    }
}
