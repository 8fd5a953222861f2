/*
 * Builds a heat demand workflow that imports CityGML into a WeldaNorModel and applies historic
 * refurbishments. It then preprocesses geometry, physics and usage as one nested stage and creates
 * a refurbishment scenario. Weather and irradiance are processed next, and the monthly energy
 * balance comes last. The chain matches the energy grid workflow up to the monthly balance,
 * without its photovoltaic or hourly steps. A static block registers a step dependency once, when
 * the class is loaded.
 */
package de.brideza.simstadtworkflows.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.hierarchicworkflow.dependencies.StepDependencies;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GeometricEstimatorStep;
import eu.weldanor.workflowsteps.GeometricPreprocessorStep;
import eu.weldanor.workflowsteps.HistoricRefurbishmentsProcessorStep;
import eu.weldanor.workflowsteps.IrradianceProcessorStep;
import eu.weldanor.workflowsteps.MonthlyEnergyBalanceStep;
import eu.weldanor.workflowsteps.PhysicsPreprocessorStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.RefurbishmentScenarioMakerStep;
import eu.weldanor.workflowsteps.UsagePreprocessorStep;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

import java.io.File;

public class HeatDemandAnalysisWithHistoricAndFutureRefurbishmentWorkflowProvider
    extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {

  public String workflowName() {
    return "Heat Demand Analysis with Historic and Future Refurbishment";
  }

  public String shortName() {
    return "HeatDemand";
  }

  public String workflowDescription() {
    return "Calculation of the yearly space heating and domestic hot water demands, based on DIN V 18599, "
        + "with consideration of a refurbishment strategy historic and future.";
  }

  public String workflowVendor() {
    return "zafh.net, HfT Stuttgart";
  }

  public boolean isExperimental() {
    return true;
  }

  @Override
  public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
    // The explicit type arguments on start pin the input to File and the model to WeldaNorModel
    // for the whole chain. Each call creates new step instances.
    return new CityGmlWorkflow<>(WorkflowBuilder
        .<File, WeldaNorModel, Void>start(new ImportCityGml())
        .next(new HistoricRefurbishmentsProcessorStep())
        .next(new Preprocessing(WorkflowBuilder
            .start(new GeometricPreprocessorStep())
            .next(new GeometricEstimatorStep())
            .next(new PhysicsPreprocessorStep())
            .next(new UsagePreprocessorStep()))
        )
        .next(new RefurbishmentScenarioMakerStep())
        .next(new WeatherProcessorStep())
        .next(new IrradianceProcessorStep())
        .next(new MonthlyEnergyBalanceStep()));
  }

  static {
    // Runs once, at class loading, and writes into the static StepDependencies registry rather
    // than into a built workflow, so the registration is not tied to one workflow. The two steps
    // sit at different nesting levels in this chain: RefurbishmentScenarioMakerStep is at the top
    // level and UsagePreprocessorStep is inside Preprocessing.
    StepDependencies.add(RefurbishmentScenarioMakerStep.class, UsagePreprocessorStep.class);
  }
}
