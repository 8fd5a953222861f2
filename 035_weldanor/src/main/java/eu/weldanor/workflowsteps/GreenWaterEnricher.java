/*
 * Declares a step that takes files and is typed to emit no values. It holds two shape-file
 * settings, of which only treeKatasterShape has a getter and setter.
 */
package eu.weldanor.workflowsteps;

import de.brideza.hierarchicworkflow.WorkflowStep;

import java.io.File;
import java.util.stream.Stream;

public class GreenWaterEnricher extends WorkflowStep<File, Void, Void> {
    private File treeKatasterShape;
    private File alkisUsageShape;

    @Override
    protected Stream<Void> stream(Stream<File> inputs) throws Exception {
        inputs.map(f -> null);
        return Stream.empty();
    }

    @Override
    protected void resetResults() {

    }

    public File getTreeKatasterShape() {
        return treeKatasterShape;
    }

    public void setTreeKatasterShape(File treeKatasterShape) {
        this.treeKatasterShape = treeKatasterShape;
    }

    @Override
    protected void displayResults(Void processedUnit) {

    }
}
