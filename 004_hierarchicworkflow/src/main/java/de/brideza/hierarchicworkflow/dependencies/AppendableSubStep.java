package de.brideza.hierarchicworkflow.dependencies;

import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Represents a {@link WorkflowStep} of an existing {@link Workflow} in a
 * {@link de.brideza.hierarchicworkflow.TopLevelWorkflow}, which can be appended to the workflow.
 * 
 * @param <X> the input type of the given {@code WorkflowStep}
 * @param <Y> the return type of the given {@code WorkflowStep}
 * @param <S> the generic type of given {@code Workflow}, this {@code WorkflowStep}
 *           belongs to
 */
public class AppendableSubStep<X, Y, S> extends AppendableStep<S, S> {
  /**
   * Kept apart from stepClass, which holds the upper workflow used to wrap this step.
   */
  private Class<? extends WorkflowStep<X, Y, S>> subStepClass;

  AppendableSubStep(Class<? extends Workflow<S, X, ?, S, Void>> upperWorkflow,
      Class<? extends WorkflowStep<X, Y, S>> subStepClass) {
    // Display name is "sub (upper)", e.g. sub step Foo in workflow Bar gives "Foo (Bar)". The
    // input type comes from the upper workflow, since that workflow is what gets appended.
    super(upperWorkflow,
        String.format("%s (%s)", subStepClass.getSimpleName(), upperWorkflow.getSimpleName()),
        subStepClass.getName(),
        determineInputType(upperWorkflow));
    this.subStepClass = subStepClass;
  }

  @Override
  public Class<? extends WorkflowStep<X, Y, S>> getStepClass() {
    return subStepClass;
  }

  @Override
  public WorkflowStep<S, S, Void> initializeStep() {
    try {
      // Each call yields a new upper workflow started with a fresh instance of just this sub step.
      return initializeUpperWorkflow().newInstance(WorkflowBuilder.start(subStepClass.newInstance()));
    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
      logger.error("Could not instantiate sub WorkflowStep : {}", getName());
      throw new IllegalArgumentException(ex);
    }
  }

  private Constructor<? extends WorkflowStep<S, S, Void>> initializeUpperWorkflow() {
    try {
      // getConstructor finds only a public constructor taking exactly WorkflowBuilder.
      return stepClass.getConstructor(WorkflowBuilder.class);
    } catch (NoSuchMethodException | SecurityException ex) {
      logger.error("Could not instantiate WorkflowStep : {}", stepClass.getName());
      throw new IllegalArgumentException(ex);
    }
  }
}
