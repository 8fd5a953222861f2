/*
 * Builds an experimental workflow by taking the hourly heat demand analysis chain and appending a
 * heat storage simulation step, wrapped in a CityGML workflow. The static block runs once when the
 * class loads and registers that the hourly heat demand step depends on the monthly energy balance
 * step.
 */
package de.brideza.simstadtworkflows.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.hierarchicworkflow.dependencies.StepDependencies;
import de.brideza.simstadtworkflowsteps.energy.HeatStorageSimulation;
import de.brideza.simstadtworkflowsteps.energy.HourlyHeatDemand;

import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.MonthlyEnergyBalanceStep;

import java.io.File;

public class HourlyHeatDemandWithHeatStorageWorkflowProvider extends WorkflowProvider<CityGmlWorkflow<WeldaNorModel>> {
	static {
		StepDependencies.add(HourlyHeatDemand.class, MonthlyEnergyBalanceStep.class);
	}

	@Override
	public String workflowName() {
		return "Heat Storage Analysis";
	}

	@Override
	public String workflowDescription() {
		return "Heat storage calculation based on hourly heat demand";
	}

	@Override
	public String workflowVendor() {
		return "zafh.net, HfT Stuttgart";
	}

	@Override
	public CityGmlWorkflow<WeldaNorModel> buildWorkflow() {
		return new CityGmlWorkflow<>(getBuilder());
	}

	@Override
	public boolean isExperimental() {
		return true;
	}

	public WorkflowBuilder<File, WeldaNorModel, Void> getBuilder() {
		// Each call builds a new chain from a new analysis provider and appends a new
		// HeatStorageSimulation with its default parameters.
		return new HourlyHeatDemandAnalysisWorkflowProvider()
				.getBuilder()
				.next(new HeatStorageSimulation());
	}
}
