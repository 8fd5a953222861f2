package de.brideza.hierarchicworkflow;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Steps that are both, workflow nodes, but also can contain subworkflows. They
 * are not allowed to be unnested or standalone nodes.
 * 
 * @param <S>  Result type of the workflow, i.e. what was the unit being computed
 */
public abstract class Workflow<X, X1, Y1, Y, S> extends WorkflowStep<X, Y, S> {

	private X current;
	private WorkflowStep<X1, ?, X> selectedStartStep;
	/**
	 * Path to currently selected start step, relative to the {@link WorkflowStep}
	 */
	public String selectedStartStepPath;

	/**
	 * Empty default constructor, needed for XMLEncoder
	 */
	public Workflow() {
	}

	/**
	 * Creates a workflow whose subworkflow starts at the first step of the given builder.
	 */
	protected Workflow(WorkflowBuilder<X1, Y1, X> subworkflow) {
		// The start is found by walking back from the builder's last step, and this workflow
		// becomes the start step's parent.
		this.selectedStartStep = (WorkflowStep<X1, ?, X>) subworkflow.lastStep().workflowStart();
		this.selectedStartStep.setParent(this);
		setProgress(0);
	}

	protected Stream<X1> subworkflowInputStreamUpdatingProgress() throws Exception {
		AtomicInteger generatedUnitsCounter = new AtomicInteger(0);
		// Items are dropped once isAllowedToRun is false, but the input stream is still pulled to
		// its end.
		return subworkflowInputStream().filter(x -> isAllowedToRun()).peek(x -> {
			// The result is the fraction of units produced, e.g. 5 of an estimated 20 gives 0.25.
			// It exceeds 1 if the estimate is too low, and becomes Infinity for an estimate of 0
			// because the division is in float.
			float prg = (float) generatedUnitsCounter.incrementAndGet() / estimatedUnitsCount();
			setProgress(prg);
		});
	}

	protected abstract long estimatedUnitsCount();

	/**
	 * Produces an input stream that will permit to explore the subworkflow.
	 */
	protected abstract Stream<X1> subworkflowInputStream() throws Exception;

	protected abstract Y processSubworkflow(X current, Stream<Y1> subworkflowResult);

	/**
	 * Calls {@link #processSubworkflow(Object, Stream)} for each input item.
	 */
	@Override
	public Stream<Y> stream(Stream<X> inputs) {
		return inputs.map(x -> {
			setProgress(0f);
			// The map is lazy, so current() reflects the item being processed at the moment it is
			// pulled.
			current = x;
			try {
				return processSubworkflow(x, getLastSubWorkflowStep().streamInitialized());
			} catch (RuntimeException ex) {
				// Rethrow.
				throw ex;
			} catch (Exception ex) {
				// Lambdas cannot throw checked exceptions, so those are wrapped here. Runtime
				// exceptions pass through unchanged.
				throw new RuntimeWorkflowException(ex);
			}
		});
	}

	/**
	 * Returns the selected steps of the subworkflow, starting at the selected start step.
	 */
	public List<WorkflowStep<?, ?, X>> selectedSteps() {
		return selectedStartStep.workflowFromHere();
	}

	public void assignSelectedStartStep(WorkflowStep<?, ?, ?> startStep) {
		this.selectedStartStep = (WorkflowStep<X1, ?, X>) startStep;
	}

	/**
	 * Returns the successor steps that are {@link WorkflowStep#isStartStep()} nodes.
	 */
	public final List<WorkflowStep<?, ?, ?>> possibleSubworkflowStarts() {
		return getSuccessorSteps()
				.filter(WorkflowStep::isStartStep)
				.collect(Collectors.toList());
	}

	@Override
	void createSelectedWorkflowDirectories() throws IOException {
		super.createSelectedWorkflowDirectories();
		// This step's directories are created before those of the subworkflow.
		selectedStartStep.createSelectedWorkflowDirectories();
	}

	@Override
	public void saveSelectedWorkflowParameters() throws IOException {
		super.saveSelectedWorkflowParameters();
		selectedStartStep.saveSelectedWorkflowParameters();
	}

	@Override
	public void saveParameters() throws IOException {
		super.saveParameters();
		// The relative folder name is kept as a string so that scanForSteps can reselect the same
		// start step after loading.
		this.selectedStartStepPath = this.selectedStartStep.getPathToMe().toString();
	}

	protected WorkflowStep<X1, ?, X> getSelectedStartStep() {
		return selectedStartStep;
	}

	/**
	 * Scans for steps below, as well as selected step and subworkflow start
	 * 
	 */
	@Override
	final void scanForSteps() {
		// Successor steps must be loaded before a start step can be chosen from them.
		super.scanForSteps();

		List<WorkflowStep<?, ?, ?>> possibleStartSteps = possibleSubworkflowStarts();
		// Default to the first if nothing is saved in the parameters.
		selectedStartStep = (WorkflowStep<X1, ?, X>) possibleStartSteps.get(0);

		// Re-catch old step that might be loaded as saved subworkflow:
		for (WorkflowStep<?, ?, ?> step : possibleStartSteps) {
			// A null or unmatched saved path keeps the first start step.
			if (step.getPathToMe().toString().equals(selectedStartStepPath)) {
				this.selectedStartStep = (WorkflowStep<X1, ?, X>) step;
				break;
			}
		}
	}

	/**
	 * The current item of this workflow, set during the call to
	 * {@link #stream(Stream)}.
	 * 
	 * @see {@link #stream(Stream)}
	 * 
	 * @return current item of this workflow
	 */
	public X current() {
		return current;
	}

	public WorkflowStep<?, Y1, X> getLastSubWorkflowStep() {
		return (WorkflowStep<?, Y1, X>) selectedStartStep.workflowEnd();
	}

	@Override
	public String getUnitsCountTitle() {
		return String.format("%ss:", simpleNameOfTypeParameterAt(0));
	}

	@Override
	public String toString() {
		return String.format("%s [name=%s, pathToMe=%s, selectedNext=%s, subWorkflowPath=%s]",
				this.getClass().getSimpleName(), getName(),
				getPathToMe(), getSelectedNextStep().map(n -> n.getPathToMe()),
				selectedStartStep.getPathToMe());
	}

	@Override
	protected void displayResults(Y processedUnit) {
		WorkflowStep<?, ?, ?> startStep = getSelectedStartStep();
		// Every step of the selected chain is notified, not just the last.
		for (WorkflowStep<?, ?, ?> step : startStep.workflowFromHere()) {
			step.higherWorkflowFinishedProcessing();
		}
	}
}
