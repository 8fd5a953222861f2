package de.brideza.hierarchicworkflow.dependencies;

import de.brideza.hierarchicworkflow.WorkflowStep;

import net.jodah.typetools.TypeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a workflow step which can be appended to the currently
 * instantiated workflow.
 * 
 * @param <X> Type of the input variable for the workflow step
 * @param <Y> Return type of the workflow step
 */
public class AppendableStep<X, Y> {
  static final Logger logger = LoggerFactory.getLogger(AppendableStep.class);

  /**
   * Package-private so AppendableSubStep can reach it; there it holds the upper workflow class,
   * not the sub step.
   */
  final Class<? extends WorkflowStep<X, Y, Void>> stepClass;
  private final String name;
  private final String fullName;
  private final Class<? extends X> inputType;

  /**
   * Display name is the simple class name. Identity is the binary class name. The input type is
   * resolved from the class's WorkflowStep type arguments.
   */
  AppendableStep(Class<? extends WorkflowStep<X, Y, Void>> stepClass) {
    this(stepClass, stepClass.getSimpleName(), stepClass.getName(),
        determineInputType(stepClass));
  }

  AppendableStep(Class<? extends WorkflowStep<X, Y, Void>> stepClass,
      String name, String fullName, Class<? extends X> inputType) {
    super();
    this.stepClass = stepClass;
    this.name = name;
    this.fullName = fullName;
    this.inputType = inputType;
  }

  /**
   * Returns the input type (i.e. workflow return type) of a given
   * {@link WorkflowStep} class.
   * 
   * The input type is then the class of the first type variable of the workflow
   * generic types.
   * 
   * @param <X> the element type of the first {@code WorkflowStep} type variable
   * @param someStepClass the workflow step, where the input type is determined
   * @return the class of the given generic type of the {@code WorkflowStep}
   */
  @SuppressWarnings("unchecked")
  static <X, Y> Class<? extends X> determineInputType(
      Class<? extends WorkflowStep<X, Y, Void>> someStepClass) {
    // Index 0 is X, the first WorkflowStep type argument, resolved as a raw class, so generic
    // input types compare by their erasure.
    return (Class<? extends X>) TypeResolver
        .resolveRawArguments(WorkflowStep.class, someStepClass)[0];
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }

  public WorkflowStep<X, Y, Void> initializeStep() {
    try {
      // Needs an accessible no-arg constructor. Reflection failures are logged and rethrown
      // unchecked.
      return stepClass.newInstance();
    } catch (InstantiationException | IllegalAccessException ex) {
      logger.error("Could not instantiate WorkflowStep : {}", stepClass.getName());
      throw new IllegalArgumentException(ex);
    }
  }

  public Class<? extends X> getInputType() {
    return inputType;
  }

  public Class<? extends WorkflowStep<?, ?, ?>> getStepClass() {
    return stepClass;
  }

  /**
   * Hash and equality use fullName only, so adding the same target again reuses one registry key.
   */
  @Override
  public int hashCode() {
    return fullName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match, so a plain step and a sub step with the same fullName are never equal.
    if (getClass() != obj.getClass())
      return false;
    AppendableStep<?, ?> other = (AppendableStep<?, ?>) obj;
    return fullName.equals(other.fullName);
  }
}
