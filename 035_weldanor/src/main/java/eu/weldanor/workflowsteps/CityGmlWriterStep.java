/*
 * Writes each model to a CityGML file in the step's location and passes the same model on
 * unchanged. The file name is the model's city name plus "_output.gml", so a city named "Foo" is
 * written to Foo_output.gml there. Any exception while writing is logged and swallowed, so a
 * failed model does not stop the stream, and progress still goes from 0 to 1.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.writer.CityGmlWriter;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CityGmlWriterStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {
    private static final Logger logger = LoggerFactory.getLogger(CityGmlWriterStep.class);

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(model -> {
            setProgress(0);
            try {
                String gmlName = model.getCityName();
                Path path = getLocation().resolve(gmlName + "_output.gml");
                CityGmlWriter.writeCityGml(model, path.toFile().toString(), InterfaceUtils.getApplicationVersion());
            } catch (Exception ex) {
                logger.error("Somehow couldn't write model. :-(", ex);
            }
            setProgress(1);
            return model;
        });
    }

    @Override
    protected void resetResults() {
    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {

    }
}
