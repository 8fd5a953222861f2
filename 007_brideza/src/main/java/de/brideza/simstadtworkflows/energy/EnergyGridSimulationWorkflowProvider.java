/*
 * Assembles a workflow that imports a CityGML file into a WeldaNorModel and runs it through a
 * fixed chain of steps that ends in an energy grid simulation. getBuilder defines the chain, and
 * buildWorkflow wraps it in a CityGmlWorkflow. A nested Preprocessing builder groups the
 * geometric, physics and usage steps into one stage between historic refurbishments and the
 * refurbishment scenario step. After weather and irradiance come hourly photovoltaic potential,
 * the monthly balance, hourly heat demand, load profiles and quarter archetype assignment, and
 * these feed the grid simulation.
 */
package de.brideza.simstadtworkflows.energy;

import de.pelvera.stuttgart.sektorsim.quarterarchetypes.QuarterarchetypeAssignmentStep;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.simstadtworkflowsteps.energy.EnergyGridSimulationStep;
import de.brideza.simstadtworkflowsteps.energy.HourlyHeatDemand;
import de.brideza.simstadtworkflowsteps.energy.LoadProfileGeneratorStep;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.GeometricEstimatorStep;
import eu.weldanor.workflowsteps.GeometricPreprocessorStep;
import eu.weldanor.workflowsteps.HistoricRefurbishmentsProcessorStep;
import eu.weldanor.workflowsteps.IrradianceProcessorStep;
import eu.weldanor.workflowsteps.MonthlyEnergyBalanceStep;
import eu.weldanor.workflowsteps.PhotovoltaicPotential;
import eu.weldanor.workflowsteps.PhysicsPreprocessorStep;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.RefurbishmentScenarioMakerStep;
import eu.weldanor.workflowsteps.UsagePreprocessorStep;
import eu.weldanor.workflowsteps.WeatherProcessorStep;

import java.io.File;

public class EnergyGridSimulationWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {

  public EnergyGridSimulationWorkflowProvider() {

  }

  public String workflowName() {
    return "Energy Grid Simulation";
  }

  public String workflowDescription() {
    return "TODO";
  }

  public String workflowVendor() {
    return "zafh.net, HfT Stuttgart";
  }

  public boolean isExperimental() {
    return true;
  }

  @Override
  public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
    // Each call builds a fresh chain through getBuilder, so no two built workflows share step
    // instances.
    return new CityGmlWorkflow<>(getBuilder());
  }

  /**
   * Switches on hourly values, which a plain new PhotovoltaicPotential does not get here, so the
   * PV step in this chain is configured for hourly output.
   */
  private static PhotovoltaicPotential pvWithHourlyValues() {
    PhotovoltaicPotential pv = new PhotovoltaicPotential();
    pv.setCalculateHourlyValues(true);
    return pv;
  }

  /**
   * Public so the chain can be reused as a builder. The type parameters fix a File as the input
   * and carry a WeldaNorModel through every step after the import.
   */
  public WorkflowBuilder<File, WeldaNorModel, Void> getBuilder() {
    return WorkflowBuilder
        .start(new ImportCityGml())
        .next(new HistoricRefurbishmentsProcessorStep())
        .next(new Preprocessing(WorkflowBuilder
            .start(new GeometricPreprocessorStep())
            .next(new GeometricEstimatorStep())
            .next(new PhysicsPreprocessorStep())
            .next(new UsagePreprocessorStep()
            )))
        .next(new RefurbishmentScenarioMakerStep())
        .next(new WeatherProcessorStep())
        .next(new IrradianceProcessorStep())
        .next(pvWithHourlyValues())
        .next(new MonthlyEnergyBalanceStep())
        .next(new HourlyHeatDemand())
        .next(new LoadProfileGeneratorStep())
        .next(new QuarterarchetypeAssignmentStep())
        .next(new EnergyGridSimulationStep());
  }
}
