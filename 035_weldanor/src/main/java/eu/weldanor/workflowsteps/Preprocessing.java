package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowBuilder;

import java.util.stream.Stream;

/**
 * Runs its subworkflow once per building of the current model. It returns the same model instance
 * as the result.
 */
public class Preprocessing extends Workflow<//
      WeldaNorModel, // Higher Workflow
      WeldaNorBuilding, // Input
      WeldaNorBuilding, // SubWorkflow's Output
      WeldaNorModel, // SubWorkflow's Result
      Void // This step's Result
      > {

   public Preprocessing() {
      super();
   }

   public Preprocessing(WorkflowBuilder<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> subworkflow) {
      super(subworkflow);
   }

   @Override
   protected long estimatedUnitsCount() {
      // The estimate counts buildings, matching the units fed to the subworkflow.
      return current().getWeldaNorBuildings().size();
   }

   @Override
   protected Stream<WeldaNorBuilding> subworkflowInputStream() throws Exception {
      // A parallel stream, so subworkflow steps run on several buildings concurrently and must
      // tolerate that.
      return current().getWeldaNorBuildings().parallelStream();
   }

   @Override
   protected WeldaNorModel processSubworkflow(WeldaNorModel model, Stream<WeldaNorBuilding> buildingsAfterPreprocessing) {

      // Consume the stream to make sure
      // the preprocessing steps have also been executed.
      buildingsAfterPreprocessing.count();

      // The model itself is not replaced. Any results stay on its buildings.
      return model;
   }

   @Override
   protected void resetResults() {
      // nothing to do
   }
}
