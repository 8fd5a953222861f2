/*
 * Builds an experimental workflow that imports the model and runs ShadowProcessingStep with its
 * default settings. It then passes results to Collector and ViewerWorkflow, each added under a
 * label. The class has no fields, and buildWorkflow creates new steps on every call.
 */
package de.brideza.simstadtworkflows.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.simstadtworkflowsteps.shadow.ShadowProcessingStep;
import de.brideza.simstadtworkflowsteps.viewer.Collector;
import de.brideza.simstadtworkflowsteps.viewer.ViewerWorkflow;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;

public class ShadowCalculationWithViewerWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {

    public String workflowName() {
        return "Shadow Calculation With Viewer";
    }

    public String shortName() {
        return "Shadow";
    }

    public String workflowDescription() {
        return "Calculates the shadow of a gml file and displays it in the viewer";
    }

    public String workflowVendor() {
        return "Geo-Informatics, HfT Stuttgart";
    }

    @Override
    public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
        return new CityGmlWorkflow<>(WorkflowBuilder
                .start(new ImportCityGml())
                .next("Shadow calculation", new ShadowProcessingStep())
                .next("Collector", new Collector())
                .next("Viewer", new ViewerWorkflow())
        );
    }

    public boolean isExperimental() {
        return true;
    }
}
