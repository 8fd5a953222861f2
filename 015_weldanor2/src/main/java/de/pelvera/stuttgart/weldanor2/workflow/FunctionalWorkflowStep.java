/*
 * Runs one processing step on an excludable entity, turning unmet prerequisites and per-entity
 * failures into exclusions instead of errors. executeFor skips entities that are already excluded,
 * checks what the subclass's getRequirementsFor returns, and only calls the subclass's process
 * when every requirement holds. An EntityShouldBeExcluded from process excludes just that entity,
 * while a WorkflowStepException leaves executeFor wrapped in FatalError.
 */
package de.pelvera.stuttgart.weldanor2.workflow;

import de.pelvera.stuttgart.weldanor2.datastructure.Excludable;
import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.workflow.exception.EntityShouldBeExcluded;
import de.pelvera.stuttgart.weldanor2.workflow.exception.FatalError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for a workflow task.
 *
 */
public abstract class FunctionalWorkflowStep<T extends Excludable> {

    private static final Logger logger = LoggerFactory.getLogger(FunctionalWorkflowStep.class);

    /**
     * Processes an entity.
     *
     * @param entity
     */
    public void executeFor(T entity) {

        if (entity.isExcluded()) {
            return;
        }

        // areNotMet returns the first failing requirement in insertion order, or null, so only one
        // reason is recorded even when several fail.
        Requirement r = this.getRequirementsFor(entity).areNotMet();
        if (r != null) {
            ExclusionReason reason;
            // A condition's name is used as the whole message, e.g. "has roof" for a false
            // condition, while an object or list named "district" reads "Missing district".
            if (r instanceof ConditionRequirement) {
                reason = new ExclusionReason(r.getName());
            } else {
                reason = new ExclusionReason("Missing " + r.getName());
            }
            logger.warn("Exclusion of entity {} in class {}, reason: {}", entity, this.getClass().getSimpleName(), reason.getMessage());
            entity.exclude(reason);
            return;
        }

        try {
            this.process(entity);
        } catch (EntityShouldBeExcluded e) {
            // The reason combines the message with the cause when there is one, e.g. message
            // "Parse failed" with cause NumberFormatException("x") gives "Parse failed.
            // NumberFormatException: 'x'".
            StringBuilder builder = new StringBuilder(e.getMessage());
            if (e.getCause() != null) {
                builder.append(". ");
                builder.append(e.getCause().getClass().getSimpleName());
                builder.append(": '");
                builder.append(e.getCause().getMessage());
                builder.append("'");
            }
            ExclusionReason reason = new ExclusionReason(builder.toString());
            logger.warn("Exclusion of entity {} in class {}, reason: {}", entity, this.getClass().getSimpleName(), reason.getMessage());
            // SLF4J prints a trailing Throwable argument as the exception, so the full stack trace
            // appears only at trace level.
            logger.trace("Stacktrace:\n", e);
            entity.exclude(reason);
        } catch (WorkflowStepException e) {
            // Other step failures are not turned into exclusions; the entity stays unexcluded and
            // the error propagates as FatalError.
            throw new FatalError(e);
        }
    }

    /**
     * Processes an entity.
     *
     * @param entity
     */
    protected abstract void process(T entity) throws WorkflowStepException;

    /**
     * Returns all requirements that are required to execute this step on the given entity.
     *
     * @param entity
     * @return
     */
    public abstract Requirements getRequirementsFor(T entity);
}
