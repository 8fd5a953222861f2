/*
 * Builds a linear chain of workflow steps in which each step's input type must match the previous
 * step's output type. Each `next` call links the new step both ways: it passes the previous step
 * to `setParent` and registers the new step as that step's selected next step. It then returns a
 * fresh builder holding only the newest step. `append` attaches a step to the last step of an
 * existing top-level workflow's sub-workflow.
 */
package de.brideza.hierarchicworkflow;

import de.brideza.hierarchicworkflow.dependencies.AppendableStep;

public class WorkflowBuilder<X, Y, S> {

	/**
	 * Newest step in the chain. Builders are never mutated; every `start`/`next` call returns a
	 * new builder.
	 */
	private final WorkflowStep<?, Y, S> lastStep;

	public static <X, Y, S> WorkflowBuilder<X, Y, S> start(WorkflowStep<X, Y, S> start) {
		return start(WorkflowStep.DEFAULT_NAME, start);
	}

	/**
	 * The start flag set here lets `inputStream` read from the enclosing workflow and ends the
	 * backward walks in `workflowStart` and `getPredecessorStep`.
	 */
	public static <X, Y, S> WorkflowBuilder<X, Y, S> start(String initialName, WorkflowStep<X, Y, S> start) {
		start.setName(initialName);
		start.setStartStep(true);
		return new WorkflowBuilder<>(start);
	}

	private WorkflowBuilder(WorkflowStep<?, Y, S> nextStep) {
		this.lastStep = nextStep;
	}

	public <YN> WorkflowBuilder<X, YN, S> next(WorkflowStep<Y, YN, S> nextStep) {
		return next(WorkflowStep.DEFAULT_NAME, nextStep);
	}

	/**
	 * The step's type parameter `Y` must equal the current output type, so a mismatched chain
	 * fails to compile.
	 */
	public <YN> WorkflowBuilder<X, YN, S> next(String initialName, WorkflowStep<Y, YN, S> nextStep) {
		nextStep.setName(initialName);
		nextStep.setStartStep(false);
		nextStep.setParent(lastStep);

		lastStep.setSelectedNextStep(nextStep);

		return new WorkflowBuilder<>(nextStep);
	}

	public WorkflowStep<?, Y, S> lastStep() {
		return lastStep;
	}

	@Override
	public String toString() {
		// Calling `higherWorkflow` here requires the chain's start step to already have a
		// `Workflow` parent.
		return String.format("WorkflowBuilder [step=%s, higherWorkflow=%s]", lastStep, lastStep.higherWorkflow());
	}

	/**
	 * Unlike `next`, this does not call `setStartStep`, and it wires onto whatever step the
	 * workflow currently reports as its last.
	 */
	public static <X, Y> WorkflowStep<X, Y, Void> append(TopLevelWorkflow<?, X> workflow, AppendableStep<X, Y> appendableStep) {
		WorkflowStep<X, Y, Void> nextStep = appendableStep.initializeStep();
		WorkflowStep<?, X, Void> currentLastStep = workflow.getLastSubWorkflowStep();
		nextStep.setName(WorkflowStep.DEFAULT_NAME);
		nextStep.setParent(currentLastStep);
		currentLastStep.setSelectedNextStep(nextStep);
		return nextStep;
	}
}
