/*
 * Top-level workflow node that sits directly under a project in a directory named like
 * "NN_name.flow". The folder name is picked lazily on the first getLocation call, using one more
 * than the highest numeric prefix found anywhere under the project directory. It has no enclosing
 * workflow, so the hooks for a higher workflow throw UnsupportedOperationException, the result
 * hooks do nothing, and its level is 0. initAndRun drains the last step of the selected
 * subworkflow into a list and logs the elapsed time. The label and description come from an
 * optional workflow provider.
 */
package de.brideza.hierarchicworkflow;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Graph modelling the complex computational Workflow. On each computational
 * step, contains a list of possible follow-up steps. Standalone Workflow at the
 * top of a project, containing its Steps (the other workflow nodes).
 */
public abstract class TopLevelWorkflow<X1, Y1> extends Workflow<Void, X1, Y1, Void, Void> {

    final static String PATHNAME_EXTENSION = ".flow";
    /**
     * Group 1 holds the leading digits; for example, "03_Mesh.flow" yields "03".
     */
    final static Pattern WORKFLOW_PATH_PATTERN = Pattern.compile("(\\d+)_(.*)\\" + PATHNAME_EXTENSION);
    /**
     * This glob matches names that start with two digits and end in ".flow".
     */
    PathMatcher workflowMatcher = FileSystems.getDefault().getPathMatcher("glob:[0-9][0-9]*" + PATHNAME_EXTENSION);

    private static final Logger logger = LoggerFactory.getLogger(TopLevelWorkflow.class);

    /**
     * Empty default constructor, needed for XMLEncoder
     */
    public TopLevelWorkflow() {
    }

    /**
     * Creates a top-level workflow around the given subworkflow.
     */
    public TopLevelWorkflow(WorkflowBuilder<X1, Y1, Void> subworkflow) {
        // The parent constructor attaches the builder's first step as a child. Marking this node
        // as a start step makes it appear in possibleSubworkflowStarts of any workflow it is
        // placed under.
        super(subworkflow);
        // Set this new TopLevelWorkflow to be a start step for other workflows
        // to use:
        this.setStartStep(true);
    }

    private WorkflowProvider<? extends TopLevelWorkflow<?, ?>> workflowProvider;

    @Override
    public String workflowStepLabel() {
        return workflowProvider == null ? "Unknown Workflow" : workflowProvider.workflowName();
    }

    @Override
    Path unusedRelativePathForStepIn(Path projectPath) {
        long orderIndex = findNextIndex(projectPath);

        // Non-word characters are stripped and the index is padded to two digits. Index 3 with the
        // short name "My Flow!" gives "03_MyFlow.flow"; index 100 gives "100_MyFlow.flow".
        String folderName = String.format("%02d_%s%s",
                orderIndex, getShortName().replaceAll("\\W+", ""), PATHNAME_EXTENSION);
        return Paths.get(folderName);
    }

    private long findNextIndex(Path projectPath) {
        try {
            // Files.walk visits the whole subtree, so nested ".flow" folders also count. With no
            // match, max is empty and the result is 0 + 1 = 1.
            return Files.walk(projectPath)
                    .filter(directory -> Files.isDirectory(directory))
                    .map(path -> WORKFLOW_PATH_PATTERN.matcher(path.getFileName().toString()))
                    .filter(matcher -> matcher.matches())
                    .mapToInt(m -> Integer.parseInt(m.group(1)))
                    .max().orElse(0) + 1;
        } catch (IOException ex) {
            // If scanning fails, the index falls back to 1.
            logger.warn("{} somehow could not be scanned properly", projectPath);
            return 1;
        }
    }

    @Override
    public Path getLocation() {
        // A top-level workflow only has a location inside a project.
        if (!parentNode.isPresent()) {
            throw new IllegalStateException("TopLevelWorkflow is not part of any project");
        }
        // The folder name is fixed once. Changing the short name later does not change the
        // assigned path. The name is relative, so setPathToMe accepts it while a parent is
        // present.
        if (this.getPathToMe() == null) {
            this.setPathToMe(unusedRelativePathForStepIn(parentNode.get().getLocation()));
        }
        return parentNode.get().getLocation().resolve(this.getPathToMe());
    }

    @Override
    public String getDescription() {
        if (workflowProvider == null) {
            return super.getDescription();
        }
        return workflowProvider.workflowDescription();
    }

    public void setWorkflowProvider(WorkflowProvider<? extends TopLevelWorkflow<?, ?>> workflowProvider) {
        this.workflowProvider = workflowProvider;
    }

    public WorkflowProvider<? extends TopLevelWorkflow<?, ?>> getWorkflowProvider() {
        return workflowProvider;
    }

    @Override
    protected void resetResults() {
        // TopLevelWorkflow does not have results to be reset
    }

    @Override
    public int workflowLevel() {
        return 0;
    }

    @Override
    protected void displayResults(Void unitProcessed) {
        // TopLevelWorkflow does not have results to be displayed
    }

    /**
     * Top-level workflows are never nested, so the nesting hooks below always throw.
     */
    @Override
    protected final Void processSubworkflow(Void current, Stream<Y1> subworkflowResult) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Workflow<Void, ?, ?, ?, ?> higherWorkflow() {
        throw new UnsupportedOperationException();
    }

    public final void assignMeAsLastStepOfWorkflow() {
    }

    @Override
    public Void higherWorkflowCurrentItem() {
        throw new UnsupportedOperationException();
    }

    /**
     * Collecting into a list forces the whole subworkflow to run before returning. Any exception
     * propagates to the caller.
     */
    public List<Y1> initAndRun() throws Exception {
        long startTime = System.nanoTime();

        // Initialize simulation and run it:
        List<Y1> result = getLastSubWorkflowStep().streamInitialized().collect(Collectors.toList());
        // The guard avoids formatting the duration when info logging is off.
        if (logger.isInfoEnabled()) {
            logger.info("Computation time was {}",
                    WorkflowUtils.formatDuration(Duration.ofNanos(System.nanoTime() - startTime)));
        }
        return result;
    }

    public final Stream<TopLevelWorkflow<?, ?>> allWorkflowsInProject() {
        // This requires a parent, because get() throws on an empty Optional. The stream contains
        // all top-level workflow siblings, including this one.
        return ((RepositoryNode) this.getParent().get())
                .getSuccessorSteps()
                .filter(n -> n instanceof TopLevelWorkflow)
                .map(f -> (TopLevelWorkflow<?, ?>) f);
    }

    // User-readable short name, not necessarily filesystem-restricted:
    private String shortName = "Unknown";

    /**
     * The default "Unknown" ends up in the folder name if it is never set.
     */
    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
