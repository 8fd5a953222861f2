package de.brideza.hierarchicworkflow.dependencies;

import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.jodah.typetools.TypeResolver;

/**
 * Contains all statically known dependencies of a {@link WorkflowStep} to one or more
 * other {@link WorkflowStep}s, which are usually access simultaneously.
 * 
 * Furthermore, a {@link List} of all {@link WorkflowStep}s, which can be appended
 * to the currently used {@code WorkflowSteps} without conflict in the dependencies,
 * can be retrieved with the help of this class.
 */
public class StepDependencies<Y1> {
  /**
   * Static registry shared by all lookups. Keys merge by fullName, and values are the step classes
   * that must already be in use.
   */
  static Map<AppendableStep<?, ?>, Set<Class<? extends WorkflowStep<?, ?, ?>>>> requiredBy = new HashMap<>();

  private Set<AppendableStep<?, ?>> availableSteps;
  private Set<Class<? extends WorkflowStep<?, ?, ?>>> usedSteps;
  private Class<?> workflowReturnType;

  /**
   * Add a dependency of a {@link WorkflowStep} to another, which requires the
   * needed {@code WorkflowStep} to already be loaded in the workflow.
   * 
   * @param target  the dependent {@code WorkflowStep}
   * @param source  the needed {@code WorkflowStep}
   */
  public static <X, Y> void add(
      Class<? extends WorkflowStep<X, Y, Void>> target,
      Class<? extends WorkflowStep<?, ?, ?>> source) {
    AppendableStep<X, Y> appendableStep = new AppendableStep<>(target);
    // The first registration of a target creates its set, and later ones add to it, so a target
    // can need several sources.
    requiredBy.putIfAbsent(appendableStep, new HashSet<>());
    requiredBy.get(appendableStep).add(source);
  }

  /**
   * Add a dependency of a {@link WorkflowStep} to another, which requires the
   * needed {@code WorkflowStep} to already be loaded in the workflow.
   * 
   * The given {@code upperWorkflow} class must have a public constructor
   * accepting a {@code WorkflowBuilder}.
   * 
   * @param upperWorkflow  the workflow containing the dependent {@code WorkflowStep}
   * @param target  the dependent {@code WorkflowStep}
   * @param source  the needed {@code WorkflowStep}
   */
  public static <X, Y, S> void add(
      Class<? extends Workflow<S, X, X, S, Void>> upperWorkflow,
      Class<? extends WorkflowStep<X, Y, S>> target,
      Class<? extends WorkflowStep<?, ?, ?>> source) {
    AppendableStep<S, S> appendableStep = new AppendableSubStep<>(upperWorkflow, target);
    requiredBy.putIfAbsent(appendableStep, new HashSet<>());
    requiredBy.get(appendableStep).add(source);
  }

  /**
   * @return  returns a {@link Map} with all the knows dependencies of every
   *          known {@link WorkflowStep}
   */
  public static Map<Class<? extends WorkflowStep<?, ?, ?>>, Set<Class<? extends WorkflowStep<?, ?, ?>>>> listDependencies() {
    // Keys are getStepClass(), which is the sub step class for sub steps. Collectors.toMap throws
    // IllegalStateException if two entries yield the same class.
    return requiredBy.entrySet().stream()
        .collect(Collectors.toMap(e -> e.getKey().getStepClass(), Map.Entry::getValue));
  }

  /**
   * Returns all {@link WorkflowStep}s, which can be executed with the given
   * workflow and its current {@code WorkflowSteps}.
   * 
   * @param workflow  the workflow containing the current instantiated
   *                  {@code WorkflowSteps}
   * @return  a {@link List} of all {@link WorkflowStep} classes, which can be
   *          accessed with the current workflow and its instantiated steps,
   *          without any conflicts
   */
  public static <Y1> List<AppendableStep<Y1, ?>> getAppendableSteps(TopLevelWorkflow<?, Y1> workflow) {
    return new StepDependencies<Y1>(workflow).getAppendableSteps();
  }

  private StepDependencies(TopLevelWorkflow<?, Y1> workflow) {
    // Includes steps nested in sub workflows, so their classes both satisfy dependencies and
    // exclude re-adding.
    usedSteps = recursivelyFindSteps(workflow);
    // Excludes steps already used, matched on getStepClass(), which is the sub step class for sub
    // steps.
    availableSteps = requiredBy.keySet().stream()
        .filter(s -> !usedSteps.contains(s.getStepClass()))
        .collect(Collectors.toSet());
    // Index 1 is Y, the return type of the last step. It must equal a candidate's input type for
    // it to be appendable.
    workflowReturnType = TypeResolver.resolveRawArguments(WorkflowStep.class, workflow.getLastSubWorkflowStep().getClass())[1];
  }

  private List<AppendableStep<Y1, ?>> getAppendableSteps() {
    // Filtering runs before the cast, so only steps whose input type equals the workflow return
    // type are returned as Y1. Sorted by display name for a stable order.
    return availableSteps.stream()
        .filter(this::allDependenciesAreMet)
        .filter(this::isCorrectInputType)
        .map(step -> (AppendableStep<Y1, ?>) step)
        .sorted(Comparator.comparing(AppendableStep::getName))
        .collect(Collectors.toList());
  }

  private boolean allDependenciesAreMet(AppendableStep<?, ?> step) {
    // Never null, since candidates come from the registry's keys. An empty source set is always
    // met.
    return this.usedSteps.containsAll(requiredBy.get(step));
  }

  private boolean isCorrectInputType(AppendableStep<?, ?> step) {
    // Identity check on raw classes: a subtype or supertype input does not match.
    return step.getInputType() == this.workflowReturnType;
  }

  private Set<Class<? extends WorkflowStep<?, ?, ?>>> recursivelyFindSteps(Workflow<?, ?, ?, ?, ?> workflow) {
    Set<Class<? extends WorkflowStep<?, ?, ?>>> temp = new HashSet<>();
    // Depth-first over nested workflows. A workflow step contributes its own class and its
    // children's, and duplicates collapse in the set.
    for (WorkflowStep<?, ?, ?> step : workflow.selectedSteps()) {
      temp.add((Class<? extends WorkflowStep<?, ?, ?>>) step.getClass());
      if (step instanceof Workflow)
        temp.addAll(recursivelyFindSteps((Workflow<?, ?, ?, ?, ?>) step));
    }
    return temp;
  }
}
