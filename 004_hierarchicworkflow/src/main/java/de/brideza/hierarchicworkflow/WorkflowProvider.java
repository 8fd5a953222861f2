/*
 * Abstract factory for top-level workflows. Subclasses supply metadata and `buildWorkflow`, and
 * `createWorkflow` names the result, gives it a short name and links it back to this provider.
 */
package de.brideza.hierarchicworkflow;

public abstract class WorkflowProvider<TL extends TopLevelWorkflow<?,?>> {

	public abstract String workflowName();

	public abstract String workflowDescription();

	public abstract String workflowVendor();

	public abstract boolean isExperimental();

	protected abstract TL buildWorkflow();

	public final TL createWorkflow(String initialName) {
		TL wf = buildWorkflow();
		wf.setName(initialName);
		wf.setShortName(shortName());
		wf.setWorkflowProvider(this);
		return wf;
	}

	public String shortName() {
		// For example, "Image Analysis Workflow" becomes "Image  " after the two word removals,
		// then "Image" once spaces are stripped.
		return workflowName().replace("Workflow", "").replace("Analysis", "").replace(" ", "");
	}

}
