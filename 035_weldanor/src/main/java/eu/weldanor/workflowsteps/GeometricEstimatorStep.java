/*
 * Runs a one-zone geometric attribute estimator on every zone of every building part and passes
 * the same building objects on. A single estimator instance serves the whole stream. The work
 * happens lazily, as the returned stream is consumed.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.geometric.estimate.GeometricAttributeEstimatorOneZoneModel;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeometricEstimatorStep extends WorkflowStep<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {
    private static final Logger logger = LoggerFactory.getLogger(GeometricEstimatorStep.class);

    @Override
    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws Exception {

        GeometricAttributeEstimatorOneZoneModel estimator = new GeometricAttributeEstimatorOneZoneModel();
        return inputs.map(building -> {

            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    estimator.executeFor(zone);
                }
            }
            logger.trace("{} has been estimated.", building);
            return building;
        });
    }


    /**
     * Counts one unit per included building part. Estimation itself visits every part returned by
     * getWeldaNorBuildingParts.
     */
    @Override
    protected void conditionallyIncrementCounter(WeldaNorBuilding building) {
        building.includedBuildingParts().forEach(part -> incrementCounter());
    }

    @Override
    protected void resetResults() {

    }

    @Override
    protected void displayResults(WeldaNorBuilding part) {

    }
}
