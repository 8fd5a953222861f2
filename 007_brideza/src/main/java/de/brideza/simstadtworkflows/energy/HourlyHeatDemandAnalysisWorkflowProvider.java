/*
 * Offers a CityGML workflow that imports a file into a WeldaNorModel and runs it through a fixed
 * chain of steps ending in an hourly heat demand step; it is flagged experimental. buildWorkflow
 * wraps the chain from getBuilder. The static block records, once when the class is initialised,
 * that the hourly step depends on the monthly energy balance step.
 */
package de.brideza.simstadtworkflows.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.hierarchicworkflow.dependencies.StepDependencies;
import de.brideza.simstadtworkflowsteps.energy.HourlyHeatDemand;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GeometricEstimatorStep;
import eu.weldanor.workflowsteps.GeometricPreprocessorStep;
import eu.weldanor.workflowsteps.IrradianceProcessorStep;
import eu.weldanor.workflowsteps.MonthlyEnergyBalanceStep;
import eu.weldanor.workflowsteps.PhysicsPreprocessorStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.UsagePreprocessorStep;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

import java.io.File;

public class HourlyHeatDemandAnalysisWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {
  static {
    // Class initialisation runs first, so this is registered before any workflow is built from
    // this class. The chain below places MonthlyEnergyBalanceStep directly before HourlyHeatDemand
    // to match it.
    StepDependencies.add(HourlyHeatDemand.class, MonthlyEnergyBalanceStep.class);
  }

  public String workflowName() {
    return "Hourly Heat Demand Analysis";
  }

  public String workflowDescription() {
    return "Hourly space heating and domestic hot water demands, distributed from the monthly energy balance "
        + "based on DIN V 18599.";
  }

  public String workflowVendor() {
    return "zafh.net, HfT Stuttgart";
  }

  public boolean isExperimental() {
    return true;
  }

  @Override
  public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
    return new CityGmlWorkflow<>(getBuilder());
  }

  /**
   * Each call creates new step instances, so every built workflow has its own. Preprocessing
   * receives a nested builder of four steps that run in the order given.
   */
  public WorkflowBuilder<File, WeldaNorModel, Void> getBuilder() {
    return WorkflowBuilder
        .<File, WeldaNorModel, Void>start(new ImportCityGml())
        .next(new Preprocessing(WorkflowBuilder
            .start(new GeometricPreprocessorStep())
            .next(new GeometricEstimatorStep())
            .next(new PhysicsPreprocessorStep())
            .next(new UsagePreprocessorStep())))
        .next(new WeatherProcessorStep())
        .next(new IrradianceProcessorStep())
        .next(new MonthlyEnergyBalanceStep())
        .next(new HourlyHeatDemand());
  }
}
