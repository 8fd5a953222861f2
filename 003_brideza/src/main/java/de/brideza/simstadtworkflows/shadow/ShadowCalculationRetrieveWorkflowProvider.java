/*
 * Builds an experimental workflow that uses ShadowDataRetrievalStep where other workflows run
 * ShadowProcessingStep. After import, that step is given the global "shadow" cache path. A reduced
 * preprocessing stage, WeatherProcessorStep and IrradianceShadowStep follow. The provider keeps no
 * state; workflowDescription returns the same text as the storage provider.
 */
package de.brideza.simstadtworkflows.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.simstadtworkflowsteps.shadow.IrradianceShadowStep;
import de.brideza.simstadtworkflowsteps.shadow.ShadowDataRetrievalStep;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GeometricPreprocessorStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

public class ShadowCalculationRetrieveWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {

    public String workflowName() {
        return "Shadow Data Retrieval";
    }

    public String shortName() {
        return "ShadowRead";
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
                .next("Retrieve shadow data from Database" , new ShadowDataRetrievalStep())
                .next(new Preprocessing(WorkflowBuilder.start(new GeometricPreprocessorStep())))
                .next(new WeatherProcessorStep())
                .next(new IrradianceShadowStep())
        );
    }

    public boolean isExperimental() {
        return true;
    }
}
