/*
 * Abstract step in a chain of steps inside a workflow. Output is produced lazily: each step's
 * stream is built on its predecessor's stream, and the start step reads the enclosing workflow's
 * sub-workflow input. A single static flag shared by every step filters all streams so processing
 * can be halted. Steps persist themselves as numbered folders containing a `params.xml` written
 * with `XMLEncoder`. They also build optional JavaFX output views and a property sheet whose order
 * comes from a per-class `.properties` resource.
 */
package de.brideza.hierarchicworkflow;

import java.beans.EventHandler;
import java.beans.PropertyDescriptor;
import java.beans.Transient;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import net.jodah.typetools.TypeResolver;

import org.controlsfx.control.PropertySheet.Item;
import org.controlsfx.property.BeanProperty;
import org.controlsfx.property.BeanPropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowStep<X, Y, S> extends RepositoryNode {

	static final String PATHNAME_EXTENSION = ".step";

	public static final String PARAMETERS_FILENAME = "params.xml";
	private static final Logger logger = LoggerFactory.getLogger(WorkflowStep.class);
	/**
	 * Bean properties that `getEditableProperties` always keeps off the property sheet.
	 */
	private static final List<String> HIDDEN_PROPS = Arrays.asList("description", "progress", "unitsProcessed", "name", "root", "shortName");
	public static final String DEFAULT_NAME = "Base";

	/**
	 * Decides where `inputStream` gets its data and where backward walks over predecessors stop.
	 */
	public boolean startStep = false;// true for WorkflowStart objects and false else

	/**
	 * Forward link in the chain; empty on the last step. `workflowEnd`, `workflowFromHere` and the
	 * directory and saving recursions follow it.
	 */
	Optional<WorkflowStep<Y, ?, S>> selectedNextStep = Optional.empty();

	/**
	 * Refreshed from the next step's `pathToMe` right before encoding; null when there is no next
	 * step.
	 */
	public String selectedNextStepPath;

	/**
	 * Cache filled on first use by `higherWorkflow`.
	 */
	private Workflow<S, ?, ?, ?, ?> higherWorkflow = null;

	void setStartStep(boolean startStep) {
		this.startStep = startStep;
	}

	public boolean isStartStep() {
		return startStep;
	}

	@Override
	String getExtension() {
		return PATHNAME_EXTENSION;
	}

	/**
	 * Called only through `streamUpdatingGui`, with the input provided by `inputStream`.
	 */
	protected abstract Stream<Y> stream(Stream<X> inputData) throws Exception;

	protected abstract void resetResults();

	private void resetProgressAndResultsUI() {
		WorkflowUtils.runInUIThreadIfExistingOrElsewhere(() -> {
			unitsProcessedProperty().set(getUnitsProcessed());
			resetResults();
		});
	}

	protected abstract void displayResults(Y processedUnit);

	private void displayProgressAndResultsUI(Y processedUnit) {
		WorkflowUtils.runInUIThreadIfExistingOrElsewhere(() -> {
			unitsProcessedProperty().set(getUnitsProcessed());
			displayResults(processedUnit);
		});
	}

	/**
	 * Walks from this step back to the start step, zeroing counters and results first, so every
	 * step in the chain starts fresh. Progress is reset only if it was ever set away from its
	 * initial negative infinity. `allowToRun` comes first so a previous `stopASAP` does not filter
	 * out the new run.
	 */
	public final Stream<Y> streamInitialized() throws Exception {
		WorkflowStep<?, ?, ?> step = this;
		allowToRun();
		do {
			step.unitsProcessed.set(0);
			if (step.getProgress() > Float.NEGATIVE_INFINITY) {
				step.setProgress(0);
			}
			step.resetProgressAndResultsUI();
			step = (WorkflowStep<?, ?, ?>) step.getPredecessorStep().orElse(null);
		} while (step != null);
		return streamUpdatingGui();
	}

	/**
	 * Each step wraps its predecessor's decorated stream, so one terminal operation on the last
	 * step pulls elements through the whole chain. Every element is counted and displayed at each
	 * step it passes. After `stopASAP`, the filter drops elements rather than closing the source.
	 */
	private Stream<Y> streamUpdatingGui() throws Exception {
		return stream(inputStream())
				.filter(y -> isAllowedToRun())
				.peek(y -> {
					this.conditionallyIncrementCounter(y);
					displayProgressAndResultsUI(y);
				});
	}

	/**
	 * Hook for subclasses that count only some outputs; by default every emitted element is
	 * counted.
	 */
	protected void conditionallyIncrementCounter(Y y) {
		this.incrementCounter();
	}

	protected void incrementCounter() {
		unitsProcessed.incrementAndGet();
	}

	/**
	 * A non-start step must have a `WorkflowStep` parent, otherwise `get()` throws.
	 */
	private Stream<X> inputStream() throws Exception {
		if (isStartStep()) {
			@SuppressWarnings("unchecked")
			Stream<X> subworkflowInputStream = (Stream<X>) higherWorkflow().subworkflowInputStreamUpdatingProgress();
			return subworkflowInputStream;
		} else {
			return getPredecessorStep().get().streamUpdatingGui();
		}
	}

	/**
	 * Empty for a start step or when the parent is not a `WorkflowStep`; the parent is the
	 * predecessor in the chain.
	 */
	public Optional<WorkflowStep<?, X, S>> getPredecessorStep() {
		return isStartStep() ? Optional.empty() : this.getParent()
				.filter(p -> p instanceof WorkflowStep<?, ?, ?>)
				.map(p -> (WorkflowStep<?, X, S>) p);
	}
	

	/**
	 * Resolved through the start step, whose parent must be the `Workflow`, and cached after the
	 * first call.
	 */
	public Workflow<S, ?, ?, ?, ?> higherWorkflow() {
		if (higherWorkflow == null) {
			WorkflowStep<?, ?, S> startStep = workflowStart();
			assert startStep.getParent().get() instanceof Workflow<?, ?, ?, ?, ?>;
			higherWorkflow = (Workflow<S, ?, ?, ?, ?>) startStep.getParent().get();
		}
		return higherWorkflow;
	}
	

	public int workflowLevel() {
		assert higherWorkflow() != null;
		return higherWorkflow().workflowLevel() + 1;
	}

	public S higherWorkflowCurrentItem() {
		return higherWorkflow().current();
	}

	/**
	 * Throws if the backward walk runs out of predecessors without reaching a step flagged as
	 * start.
	 */
	public WorkflowStep<?, ?, S> workflowStart() {
		for (WorkflowStep<?, ?, S> step = this; step != null; step = step.getPredecessorStep().orElse(null)) {
			if (step.isStartStep()) {
				return step;
			}
		}
		throw new IllegalStateException(String.format("Workflow containing step %s does not begin with a WorkflowStart object!", this));
	}
	

	public WorkflowStep<?, ?, S> workflowEnd() {
		return selectedNextStep.isPresent() ? selectedNextStep.get().workflowEnd() : this;
	}

	public final Optional<WorkflowStep<Y, ?, S>> getSelectedNextStep() {
		return selectedNextStep;
	}

	/**
	 * The cast is unchecked, so generic compatibility of the step is not verified here.
	 */
	public final void setSelectedNextStep(WorkflowStep<?, ?, ?> step) {
		selectedNextStep = Optional.of((WorkflowStep<Y, ?, S>) step);
	}

	public final Project project() {
		return this.nodesToRoot()
				.filter(node -> node instanceof Project)
				.map(node -> (Project) node)
				.findFirst()
				.orElseThrow(() -> new IllegalStateException(String.format("Workflow step %s is not part of a project!", this)));
	}

	@Override
	public final Path projectCachePath(String subFolder) {
		return project().projectCachePath(subFolder);
	}

	public void createDirectoriesAndSaveWorkflow() throws IOException {
		createSelectedWorkflowDirectories();
		saveSelectedWorkflowParameters();
	}

	/**
	 * For example, a step of class `FilterStep` with two predecessors gets `02_Filter.step`. If
	 * that folder exists it tries `02_Filter2.step`, then `02_Filter3.step`, and so on.
	 */
	Path unusedRelativePathForStepIn(Path dir) {
		int orderIndex = getOrderIndex();
		String folderName = String.format("%02d_%s%s", orderIndex, workflowStepLabel(), PATHNAME_EXTENSION);
		for (int i = 2; Files.exists(dir.resolve(folderName)); i++) {
			folderName = String.format("%02d_%s%d%s", orderIndex, workflowStepLabel(), i, PATHNAME_EXTENSION);
		}
		return Paths.get(folderName);
	}

	/**
	 * Counts predecessors, so the start step is 0 and its successor 1.
	 */
	private int getOrderIndex() {
		int orderIndex = 0;
		Optional<?> predecessorStepOptional = getPredecessorStep();
		while (predecessorStepOptional.isPresent()) {
			orderIndex++;
			predecessorStepOptional = ((WorkflowStep<?, ?, ?>) predecessorStepOptional.get()).getPredecessorStep();
		}
		return orderIndex;
	}

	@Override
	public Path getLocation() {
		if (getPathToMe() == null) {
			setPathToMe(unusedRelativePathForStepIn(higherWorkflow().getLocation()));
		}
		return higherWorkflow().getLocation().resolve(getPathToMe());
	}
	

	/**
	 * Creates this step's folder and every folder after it along the selected chain.
	 */
	void createSelectedWorkflowDirectories() throws IOException {
		Path loc = getLocation();
		Files.createDirectories(loc);
		if (selectedNextStep.isPresent()) {
			selectedNextStep.get().createSelectedWorkflowDirectories();
		}
	}
	

	/**
	 * Recursion comes first, so the last step is saved first and this step last.
	 */
	public void saveSelectedWorkflowParameters() throws IOException {
		if (selectedNextStep.isPresent()) {
			selectedNextStep.get().saveSelectedWorkflowParameters();
		}
		saveParameters();
	}
	
	
	public void saveParameters() throws IOException {
		selectedNextStepPath = selectedNextStep
				.map(step -> step.getPathToMe().toString())
				.orElse(null);
		try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(Files.newOutputStream(getLocation().resolve(PARAMETERS_FILENAME))))) {
			encoder.writeObject(this);
		}
	}

	/**
	 * Rebuilds the forward link by registering this step with its predecessor; start steps have no
	 * predecessor to update.
	 */
	@Override
	void scanForSteps() {
		super.scanForSteps();
		Optional<WorkflowStep<?, X, S>> predecessorStep = getPredecessorStep();
		if (!predecessorStep.isPresent()) {
			return;// this is a start step
		}
		predecessorStep.get().setSelectedNextStep(this);
	}

	public final List<WorkflowStep<?, ?, S>> workflowFromHere() {
		List<WorkflowStep<?, ?, S>> steps = new ArrayList<>();
		for (WorkflowStep<?, ?, S> step = this; step != null; step = step.selectedNextStep.orElse(null)) {
			steps.add(step);
		}
		return steps;
	}
	

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	private String name;

	
	/**
	 * Incremented inside the stream pipeline, possibly off the UI thread; `unitsProcessedProperty`
	 * mirrors it on the UI thread.
	 */
	private AtomicInteger unitsProcessed = new AtomicInteger(0);

	@Transient
	public final int getUnitsProcessed() {
		return unitsProcessed.get();
	}
	

	/**
	 * Relies on `unitsProcessed` being initialized earlier in declaration order, which makes the
	 * start value 0.
	 */
	private final IntegerProperty unitsProcessedProperty = new SimpleIntegerProperty(getUnitsProcessed());

	public final IntegerProperty unitsProcessedProperty() {
		return unitsProcessedProperty;
	}

	@Transient
	public final float getProgress() {
		return progressProperty.get();
	}

	/**
	 * The update is posted to the UI thread when one exists, so `getProgress` right afterward may
	 * still return the old value.
	 */
	public final void setProgress(float progress) {
		WorkflowUtils.runInUIThreadIfExistingOrElsewhere(() -> progressProperty().set(progress));
	}
	
	/**
	 * Negative infinity marks that no progress was ever reported; `streamInitialized` checks for
	 * it.
	 */
	private final FloatProperty progressProperty = new SimpleFloatProperty(Float.NEGATIVE_INFINITY);

	public final FloatProperty progressProperty() {
		return progressProperty;
	}
	


	/**
	 * For example, `FilterWorkflowStep` becomes `Filter`.
	 */
	public String workflowStepLabel() {
		return getClass().getSimpleName().replace("Workflow", "").replace("Step", "");
	}

	/**
	 * Index 0 is the input type `X` and index 1 the output type `Y`, resolved against the concrete
	 * subclass.
	 */
	String simpleNameOfTypeParameterAt(int i) {
		// climb the class hierarchy until the superclass carrying the type arguments is found
		Type clazz = getClass().getGenericSuperclass();
		while (!(clazz instanceof ParameterizedType)) {
			clazz = ((Class<?>) clazz).getGenericSuperclass();
		}
		return TypeResolver.resolveRawArguments(clazz, getClass())[i].getSimpleName();
	}


	/**
	 * For example, an output type `String` gives "Strings:".
	 */
	public String getUnitsCountTitle() {
		return String.format("%ss:", simpleNameOfTypeParameterAt(1));
	}
	

	/**
	 * Looks for an FXML resource named after the concrete class next to it and uses this step as
	 * its controller. The result is empty if there is no resource or loading fails, which is
	 * logged.
	 */
	public Optional<Region> createOutputGui(BooleanProperty stepSelected) {
		String fxmlFileName = String.format("%s.fxml", getClass().getSimpleName());
		URL location = this.getClass().getResource(fxmlFileName);
		if (location != null) {
			FXMLLoader loader = new FXMLLoader(location);
			loader.setController(this);
			try {
				return Optional.of(loader.load());
			} catch (IOException ex) {
				logger.error("Could not load output gui {} for workflow step {}", fxmlFileName, this, ex);
			}
		}
		return Optional.empty();
	}

	public boolean canOutputGuiBeDisabled() {
		return true;
	}
	

	public Optional<Pane> createSpecialParametersGui() {
		return Optional.empty();
	}

	public boolean shallDisplayPropertySheet() {
		return true;
	}
	
	
	@Override
	public String toString() {
		return String.format("%s [pathToMe=%s, selectedNext=%s, isStartStep=%s]",
				getClass().getSimpleName(),
				getPathToMe(),
				getSelectedNextStep().map(RepositoryNode::getPathToMe),
				startStep);
	}

	public String getDescription() {
		return WorkflowUtils.Resource.DESCR.lookup(this.getClass(), this.getClass().getSimpleName());
	}

	/**
	 * Keeps only visible, writable properties that are not `EventHandler` types and not listed in
	 * `HIDDEN_PROPS`. If the order resource cannot be read, the list is returned unsorted.
	 */
	public List<Item> getEditableProperties() {
		ObservableList<Item> properties = BeanPropertyUtils.getProperties(this,
				p -> !p.isHidden()
						&& p.getWriteMethod() != null
						&& !p.getPropertyType().isAssignableFrom(EventHandler.class)
						&& !HIDDEN_PROPS.contains(p.getName()));
		try {
			return sortEditableProperties(properties);
		} catch (IOException ex) {
			logger.warn("Could not determine properties order for class: {}", getClass().getSimpleName());
			return properties;
		}
	}

	/**
	 * While loading `<SimpleClassName>.properties`, the overridden `put` records the part of each
	 * key before its first '-' in file order; keys without '-' are ignored. For example, keys
	 * `threshold-name`, `threshold-descr` and `radius-name` give the order threshold, radius.
	 * Matching properties come first in that order; the rest follow in `HashMap` iteration order.
	 */
	private List<Item> sortEditableProperties(ObservableList<Item> properties) throws IOException {
		String className = getClass().getSimpleName() + ".properties";
		Set<String> orderedSet = new LinkedHashSet<>();
		Properties prop = new Properties() {
			private static final long serialVersionUID = 4710287906311064034L;

			@Override
			public synchronized Object put(Object key, Object value) {
				Object result = super.put(key, value);
				String keyString = key.toString();
				int index = keyString.indexOf('-');
				if (index == -1) {
					return result;
				}
				String paramName = keyString.substring(0, index);
				orderedSet.add(paramName);
				return result;
			}
		};
		// Without a resource there is no order to apply.
		if (getClass().getResource(className) == null) {
			return properties;
		}
		prop.load(getClass().getResourceAsStream(className));

		Map<String, Item> resourceMap = new HashMap<>();
		for (Item i : properties) {
			PropertyDescriptor descr = ((BeanProperty) i).getPropertyDescriptor();
			String resourceKey = descr.getName();
			resourceMap.put(resourceKey, i);
		}
		List<Item> orderedList = new ArrayList<>();
		for (String s : orderedSet) {
			Item e = resourceMap.remove(s);
			if (e != null) {
				orderedList.add(e);
			}
		}
		for (Item rest : resourceMap.values()) {
			orderedList.add(rest);
		}
		return orderedList;
	}

	/**
	 * Static, so one flag governs every step's stream at once.
	 */
	private static SimpleBooleanProperty isAllowedToRunProperty = new SimpleBooleanProperty(true);
	

	public static boolean isAllowedToRun() {
		return isAllowedToRunProperty.get();
	}

	public static SimpleBooleanProperty allowedToRunProperty() {
		return isAllowedToRunProperty;
	}

	/**
	 * Every running stream then drops its remaining elements through the filter in
	 * `streamUpdatingGui`.
	 */
	public static synchronized void stopASAP() {
		logger.warn("Asking every workflowstep to stop as soon as possible.");
		isAllowedToRunProperty.set(false);
	}

	public static synchronized void allowToRun() {
		isAllowedToRunProperty.set(true);
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	public void higherWorkflowFinishedProcessing() {
	}
}
