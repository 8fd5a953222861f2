/*
 * Builds an experimental heat demand workflow as one ordered chain. The imported model goes
 * through ShadowProcessingStep, a nested Preprocessing stage, WeatherProcessorStep,
 * IrradianceShadowStep and MonthlyEnergyBalanceStep. The provider holds no fields; its other
 * methods return fixed display strings and the experimental flag, and every buildWorkflow call
 * creates new step instances.
 */
package de.brideza.simstadtworkflows.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.simstadtworkflowsteps.shadow.IrradianceShadowStep;
import de.brideza.simstadtworkflowsteps.shadow.ShadowProcessingStep;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GeometricEstimatorStep;
import eu.weldanor.workflowsteps.GeometricPreprocessorStep;
import eu.weldanor.workflowsteps.MonthlyEnergyBalanceStep;
import eu.weldanor.workflowsteps.PhysicsPreprocessorStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.UsagePreprocessorStep;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

public class HeatDemandCalculationWithShadowProcessingProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {

    public String workflowName() {
        return "Heat Demand Calculation with Shadow Processing";
    }

    public String shortName() {
        return "HeatDemandWithShadow";
    }

    public String workflowDescription() {
        return "Calculates the heat demand using shadow processing";
    }

    public String workflowVendor() {
        return "Geo-Informatics, HfT Stuttgart";
    }

    @Override
    public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
        // ShadowProcessingStep is configured with the project "shadow" cache path, while
        // IrradianceShadowStep, later in this chain, builds its processor on the global "shadow"
        // cache path. Only the shadow step is added with a label string here.
        return new CityGmlWorkflow<>(WorkflowBuilder
                .start(new ImportCityGml())
                .next("Shadow calculation", new ShadowProcessingStep())
                .next(new Preprocessing(WorkflowBuilder
                                .start(new GeometricPreprocessorStep())
                                .next(new GeometricEstimatorStep())
                                .next(new PhysicsPreprocessorStep())
                                .next(new UsagePreprocessorStep())
                ))
                .next(new WeatherProcessorStep())
                .next(new IrradianceShadowStep())
                .next(new MonthlyEnergyBalanceStep())
        );
    }

    public boolean isExperimental() {
        return true;
    }
}
