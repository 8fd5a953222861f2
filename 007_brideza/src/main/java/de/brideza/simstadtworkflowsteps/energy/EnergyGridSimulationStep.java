/*
 * Runs an energy grid simulation on each WeldaNorModel in the stream, using one
 * EnergyGridSimulation built from the global cache path and the step's location, and passes each
 * model on after the run.
 */
package de.brideza.simstadtworkflowsteps.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.energy.grid.EnergyGridSimulation;

import java.util.stream.Stream;

public class EnergyGridSimulationStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> models) throws Exception {
        // Created once per stream call and shared by every model mapped below. Because map is
        // lazy, the simulation runs only as the returned stream is consumed.
        final EnergyGridSimulation gridSimulation = new EnergyGridSimulation(globalCachePath(), getLocation());

        return models
                .map(model -> {
                    setProgress(-1);
                    gridSimulation.executeFor(model);
                    setProgress(1);

                    return model;
                });
    }

    protected void resetResults() {

    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {

    }
}
