/*
 * Builds an experimental workflow with two stages after import. ShadowProcessingStep works with
 * the project "shadow" cache path, then ShadowDataStorageStep hands each model to a processor
 * built on the global "shadow" cache path. Both steps are created with default settings, so
 * storage runs with override set to true.
 */
package de.brideza.simstadtworkflows.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.simstadtworkflowsteps.shadow.ShadowDataStorageStep;
import de.brideza.simstadtworkflowsteps.shadow.ShadowProcessingStep;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;

public class ShadowCalculationStoreWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>>{

    public String workflowName() {
        return "Shadow Calculation Storage";
    }

    public String shortName() {
        return "ShadowWrite";
    }

    public String workflowDescription() {
        return "Calculates the shadow of a gml file and stores it into surfaces";
    }

    public String workflowVendor() {
        return "Geo-Informatics, HfT Stuttgart";
    }

    @Override
    public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
        return new CityGmlWorkflow<>(WorkflowBuilder
                .start(new ImportCityGml())
                .next("Shadow calculation", new ShadowProcessingStep())
                .next("Store in Database", new ShadowDataStorageStep())
        );
    }

    public boolean isExperimental() {
        return true;
    }
}
