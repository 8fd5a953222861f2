package de.brideza.simstadtworkflowsteps.template;

import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Template;
import com.github.jknack.handlebars.ValueResolver;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselSimulationRunner;
import de.pelvera.stuttgart.weldanor2.template.TemplateUtils;
import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowStep;

import torvetor.eCL_0220.EnergyComponent;
import torvetor.eCL_0220.EnergyComponentsLibrary;
import torvetor.eCL_0220.HeatPump;

import eu.weldanor.datalibs.EnergyComponentsImporter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.EList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generation of textual data using Handlebars as template engine.
 * <p>
 * Application example: simulation configuration files, but could be used whenever text data needs to be produced per building.
 * The template file contains text and place holders (e.g {{building.gmlId}} translated to the current building GML id).
 * If no template is given, the example file template_example.hbs is copied to the step location.
 * 
 * See the underlying template engine library this step is using: <a href="https://github.com/jknack/handlebars.java">Java implementation of logic-less templating</a>
 * 
 * See also <a href="https://handlebarsjs.com">generic documentation</a> including built-in Helpers. 
 * <p>
 * Step features:
 * <p>
 * <ul>
 * <li>can access simulation model data like cityName
 * <li>current building part data (id, attributes, etc.) 
 * <li>attributes with their raw names like '_grid_connection_power'
 * <li>can access energy components from import library
 * <li>links with the other previous steps
 * <li>can access any defined parameter
 * </ul>
 * 
 * Writes file results in the workflowstep location. 
 */
public class DynamicTemplate extends WorkflowStep<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {

	private static final Logger logger = LoggerFactory.getLogger(DynamicTemplate.class);
	
    private final static String DEFAULT_ENERGY_LIBRARY = "BrideZa.energylib";
    private static final String TEMPLATE_EXAMPLE = "template_example.hbs";
	private String templateName = "";
    private String energyLibraryFilename = DEFAULT_ENERGY_LIBRARY;
	private int testParameter1 = 42;
	private String testParameter2 = "Hallo Handlebars!";
	/**
	 * This default is itself a template, rendered per building part. "building" is bound to the
	 * part, so two parts with the same gmlId resolve to the same file name.
	 */
	private String outputFilename = "{{model.cityName}}-{{building.gmlId}}-{{template}}";
	private boolean runInsel = false;


    /**
     * The file name of the template that should be used. This should be a file in the same directory
     * (see {@link WorkflowStep#getLocation()} or in the repository folder (see {@link de.brideza.simstadtworkflowsteps.WeldaNorWorkFlowSteps#repositoryRoot() repositoryRoot()}).
     * If no template file is given, create an example template in this folder.
     */
    public String getTemplateName() {
        return templateName;
    }
    public void setTemplateName(String templateName) { this.templateName = templateName; }
    /**
     * Appends the extension only when missing: "foo" becomes "foo.hbs", and "foo.hbs" stays as it
     * is.
     */
    public String getTemplateFilename() {
    	if (templateName.endsWith(".hbs"))
    		return templateName;
		return templateName + ".hbs";
	}

    
    public String getEnergyLibraryFilename() {
        return energyLibraryFilename;
    }
    public void setEnergyLibraryFilename(String energyLibraryFilename) {
        this.energyLibraryFilename = energyLibraryFilename;
    }

    
    public int getTestParameter1() {
		return testParameter1;
	}
    public void setTestParameter1(int testParameter1) {
		this.testParameter1 = testParameter1;
	}

    
    public String getTestParameter2() {
		return testParameter2;
	}
    public void setTestParameter2(String testParameter2) {
		this.testParameter2 = testParameter2;
	}
    
    
    public String getOutputFilename() {
        return outputFilename;
    }
    public void setOutputFilename(String outputFilename) { 
    	this.outputFilename = outputFilename; 
    }
    
    
    public boolean isRunInsel() {
    	return runInsel;
    }
    public void setRunInsel(boolean runInsel) {
    	this.runInsel = runInsel;
    }
    
    /* Use the following place holders to get the information from current processing context :
     * - model : simulation model
     * - repository : repository location
     * - project : project location
     * - step : current workflow step
     * - *StepName* : any previous step execution. Ex PhotovoltaicCellsCreation, DeleteAttributes, etc...
     * - building : the current building part
     * - zone : first zone of the current building part.
     * Ex:{{building.gmlId}}
     */
    
    /**
     * Render the template for each non-excluded building part and write the result to a file
     * whose name is given by the output file name template. Optionally run Insel on the written file.
     */
    @Override
    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws IOException, URISyntaxException {
    	// Handle absent template
    	if (getTemplateName().isEmpty()) {
    		// With no template nothing is rendered; the buildings pass through unchanged after the
    		// example is written.
    		saveTemplateExample();
    		return inputs;
    	}
    	
    	// Lookup for the template file
    	Path templatePath;
    	try {
    		templatePath = lookupFileNamed(getTemplateFilename());
    	}
    	catch (IOException ex) {
    		// A missing template aborts the whole step rather than skipping buildings.
    		String message =
    				String.format("Could not find '%s' template in project or workflowstep folders.", 
    						getTemplateFilename());
    		logger.error(message);
    		throw new IOException(message, ex);
    	}
    	logger.info("Using '{}' as template.", templatePath);

    	// Load and parse the template into a handlebars backend template.
    	Template template = TemplateUtils.loadTemplate(templatePath);

    	// Parse the output file name in order to apply template customization using data context.
    	Template outputFilenameTemplate = TemplateUtils.defineTemplate(getOutputFilename());

    	// Retrieve the context to render the template.
    	Context context = TemplateUtils.getContext();
    	// Step-wide variables, including the loaded energy library, are built once per run and
    	// shared by every building.
    	addVariables(context);

        // Built once from the current model and pushed into every building's context.
        ModelResolver modelResolver = new ModelResolver((WeldaNorModel) higherWorkflowCurrentItem());
    	// Forced sequential, so the shared context, resolvers and templates are used by one
    	// building at a time.
    	return inputs.sequential().map(weldanorBuilding -> {
    		// Filter out the excluded building parts.
    		for (WeldaNorBuildingPart part : weldanorBuilding.getWeldaNorBuildingParts()) {
    			// Excluded parts produce no file, but their building is still passed on.
    			if (part.isExcluded())
    				continue;

    			// An IOException only skips this part; the remaining parts are still rendered.
    			// Other exceptions are not caught here.
    			try {
    				// Add variables specific to the current building and part/zone.
                    Context buildingContext = Context
                            .newBuilder(context, Collections.emptyMap())
                            .push(new ValueResolver[]{new BuildingPartResolver(part), modelResolver})
                            .build();

    				// These bindings go on the per-part child context; the shared parent context
    				// only carries the step-wide variables.
    				buildingContext.combine("building", part);
    				buildingContext.combine("zone", part.getZones().get(0));

    				// Define the output path and file location using a template.
    				String resolvedOutputFilename = outputFilenameTemplate.apply(buildingContext);
    				// The rendered name is resolved against the step folder. Files.write truncates
    				// an existing file, so parts rendering to the same name overwrite each other.
    				Path resolvedOutputPath = getLocation().resolve(resolvedOutputFilename);

    				// Render the template using the data context and register the output on file.
    				String resolvedText = template.apply(buildingContext);
    				// getBytes() encodes with the platform default charset.
    				Files.write(resolvedOutputPath, resolvedText.getBytes());
    		        
    				// Run Insel
    				if (isRunInsel()) {
    					// Runs once per written file, so this happens once for each non-excluded
    					// part.
    					String inselOutput =  InselSimulationRunner.runInsel(resolvedOutputPath);
    					logger.info(inselOutput);
    				}
    		    }
    			catch (IOException ex) {
    				logger.error("Something went wrong while creating template for building {}.", part, ex);
    			}
    		}
    		
    		// The building is always returned unchanged, even if some of its parts failed.
    		return weldanorBuilding;
    	});
    }
    
    
    /**
     * Add all required variables in the context, repository and workflow variables.
     * @param context
     * @throws URISyntaxException
     * @throws FileNotFoundException 
     */
    @SuppressWarnings("unchecked")
	private void addVariables(Context context) throws URISyntaxException, FileNotFoundException {
    	// Add variables used to create file location based on the template.
    	WeldaNorModel model = (WeldaNorModel) higherWorkflowCurrentItem();
    	context.combine("model", model);
    	context.combine("repository", repositoryRoot());
    	context.combine("project", project());
		context.combine("step", this);
		// The enclosing workflow, its earlier steps and its selected sub-steps, earliest first.
		List<WorkflowStep<?,?,?>> predecessors = predecessorStepsAndSubSteps(higherWorkflow());
		for (WorkflowStep<?, ?, ?> currentStep : predecessors)
			context.combine(currentStep.getClass().getSimpleName(), currentStep);
		// Bound as "template" for use in the output file name.
		context.combine("template", TemplateUtils.removeTemplateExtension(getTemplateFilename()));
		
		// Load the energy lib
    	EList<EnergyComponent> energyComponents = getEnergyComponents();
    	context.combine("energy_components", energyComponents);
    	
    	// Extract the heat pumps list
		context.combine("heat_pumps", getHeatPumps(energyComponents));
	}
    
    
	private void saveTemplateExample() throws IOException {
		Path examplePath = getLocation().resolve(TEMPLATE_EXAMPLE);
		// An existing example is never overwritten, so local edits survive repeated runs.
		if (Files.exists(examplePath)) {
			logger.info("'{}' is already present and will not be updated.", examplePath);
		}
		else {
			logger.info("No template, writing example one in '{}'", examplePath);
			// The resource is looked up relative to this class's package.
			InputStream src = getClass().getResourceAsStream(TEMPLATE_EXAMPLE);
			Files.copy(src, examplePath);
		}
	}


	/**
	 * Extract the heat pump list from library using streams.
	 * @param energyComponents
	 * @return
	 */
	private List<HeatPump> getHeatPumps(EList<EnergyComponent> energyComponents) {
		// Keeps only HeatPump instances, in library order; other component types are dropped.
		return 
		energyComponents.stream()
			.filter(x -> x instanceof HeatPump)
			.map(x -> (HeatPump)x)
			.collect(Collectors.toList());
	}

	
    /**
     * Load the energy lib file with the configuration file name parameter if provided.
     * Default energy lib is loaded otherwise.
     * @return
     * @throws URISyntaxException
     * @throws FileNotFoundException
     */
    private EList<EnergyComponent> getEnergyComponents() throws URISyntaxException, FileNotFoundException {
        EnergyComponentsImporter importer = new EnergyComponentsImporter();
        EnergyComponentsLibrary energyLib;
        // An empty name selects the bundled default. Otherwise a local file is tried first, then a
        // resource with that name.
        if (getEnergyLibraryFilename().isEmpty())
        	energyLib = getDefaultEnergyLibrary(importer);
        else {
        	try {
        		energyLib = loadLibraryFromLocalFile(importer);
        		}
            catch (IOException ex) {
            	// Any IOException from the file lookup or load falls back to the JAR resource
            	// lookup.
            	energyLib = loadLibraryFromResources(importer);
            }
        }
        return energyLib.getEnergycomponent();
    }
    
	
	private EnergyComponentsLibrary loadLibraryFromResources(EnergyComponentsImporter importer) throws URISyntaxException, FileNotFoundException {
		logger.info("Using specified energy library from JAR.");
    	// Looked up relative to the importer class's package, not this step's.
    	URL resource = importer.getClass().getResource(getEnergyLibraryFilename());
    	if (resource == null) {
    		String message = String.format(
					"No '%s' energy library could be found in project or workflowstep folder. Leave parameter empty in order to load default library.",
					getEnergyLibraryFilename());
    		logger.error(message);
    		// Reached only when neither a local file nor a resource has this name.
    		throw new FileNotFoundException(message);
    		
    	}
        return importer.load(resource.toURI());
	}


	private EnergyComponentsLibrary getDefaultEnergyLibrary(EnergyComponentsImporter importer) throws URISyntaxException  {
    	logger.info("Using default energy library : '{}'", DEFAULT_ENERGY_LIBRARY);
    	return importer.load(importer.getClass().getResource(DEFAULT_ENERGY_LIBRARY).toURI());
	}


	private EnergyComponentsLibrary loadLibraryFromLocalFile(EnergyComponentsImporter importer) throws IOException {
		Path customEnergyLibPath = lookupFileNamed(getEnergyLibraryFilename());
		logger.info("Using specified energy library : '{}'", customEnergyLibPath);
		return importer.load(customEnergyLibPath.toString());
	}

	
    /**
     * Walks back along the predecessor chain, putting each step first, so the result starts with
     * the earliest step. Sub-steps of a Workflow are appended at the end. Example with A, then
     * workflow B holding s1 and s2, then C, starting at C: [C], then [B, C, s1, s2], then [A, B,
     * C, s1, s2]. The starting step itself is included.
     */
    private List<WorkflowStep<?, ?, ?>> predecessorStepsAndSubSteps(WorkflowStep<?, ?, ?> someStep) {
    	List<WorkflowStep<?, ?, ?>> result;
    	@SuppressWarnings("unused")
		String desc = someStep.getDescription();
    	LinkedList<WorkflowStep<?, ?, ?>> steps = new LinkedList<WorkflowStep<?, ?, ?>>();
    	WorkflowStep<?, ?, ?> step = someStep;
    	do {
    		steps.addFirst(step);
        	if (step instanceof Workflow) {
        			@SuppressWarnings({"unchecked", "rawtypes"})
    				List<WorkflowStep<?, ?, ?>> subSteps = ((Workflow) step).selectedSteps();
        			steps.addAll(subSteps);
        	}
    		// The loop ends at the first step that has no predecessor.
    		step = ((WorkflowStep<?, ?, ?>) step.getPredecessorStep().orElse(null));
    	} while (step != null);
    	result = steps;
		return result;
	}


	@Override
	protected void resetResults() {}


	@Override
	protected void displayResults(WeldaNorBuilding processedUnit) {}
}
