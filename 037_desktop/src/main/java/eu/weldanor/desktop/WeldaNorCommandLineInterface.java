/*
 * Command-line entry point that takes one directory and, going by its suffix, runs a workflow,
 * lists a project's workflows or lists a repository's projects. Lookup climbs upward: a .flow
 * directory's parent is opened as a project, and a project's parent is opened as the repository.
 * The workflow is then found in the level above by file identity, and the project by name. With
 * --csv-export, the leaf graphics steps are switched to CSV collection before the run. Their
 * collectors are written out afterwards, and then every non-XML file under the workflow folder is
 * logged.
 */
package eu.weldanor.desktop;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.UtilsIO;
import de.brideza.hierarchicworkflow.Project;
import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.graphics.CsvResultsCollector;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeldaNorCommandLineInterface {

	private static final Logger logger = LoggerFactory.getLogger(WeldaNorCommandLineInterface.class);
	/**
	 * The flag may appear in any position. Each occurrence only sets the switch and is not counted
	 * as a positional argument.
	 */
	private static final String CSV_EXPORT_FLAG = "--csv-export";

	public static void main(String[] args) throws IOException {
		logger.info("Launching WeldaNor {}", InterfaceUtils.getApplicationVersion());

		boolean csvExport = false;
		List<String> positionalArgs = new ArrayList<>();
		for (String arg : args) {
			if (arg.equals(CSV_EXPORT_FLAG)) {
				csvExport = true;
			} else {
				positionalArgs.add(arg);
			}
		}

		// Exactly one directory is required. Zero or several positional arguments print the usage
		// text and exit the process with status 0.
		if (positionalArgs.size() != 1) {
			displayInfoAndQuit();
		}

		// Making the path absolute and normalized lets getFileName and getParent work on relative
		// input. For example, '.' yields the real directory name.
		final Path inputPath = Paths.get(positionalArgs.get(0)).toAbsolutePath().normalize();
		if (!Files.isDirectory(inputPath)) {
			throw new IllegalArgumentException(String
					.format("Argument should be an existing directory leading to a Repository, a Project or a Workflow%n('%s')", inputPath));
		}

		final String directoryName = inputPath.getFileName().toString();

		// Only the suffix picks the mode. 'Gruenbuehl.proj/a.flow' runs a workflow,
		// 'Gruenbuehl.proj' lists workflows, and any other name is treated as a repository.
		if (directoryName.endsWith(".flow")) {
			logger.info("Input looks like a Workflow.");
			final TopLevelWorkflow<?, ?> workflow = getWorkflow(inputPath);
			launchWorkflow(workflow, csvExport);
		} else if (directoryName.endsWith(".proj")) {
			logger.info("Input looks like a Project.");
			final Project project = getProject(inputPath);
			listWorkflows(project);
		} else {
			logger.info("Input could be a repository.");
			final Project repo = getRepository(inputPath);
			listProjects(repo);
		}
	}

	private static Project getRepository(Path repositoryPath) throws IOException {
		final Project repo = Project.openRepository(repositoryPath);
		logger.info("Found repository: {}", repo);
		return repo;
	}

	/**
	 * The project directory must sit directly inside the repository directory. The name searched
	 * for is the directory name passed through UtilsIO.fileNameWithoutExtension.
	 */
	private static Project getProject(Path inputPath) throws IOException {
		final Project repo = getRepository(inputPath.getParent());
		final String projectName = UtilsIO.fileNameWithoutExtension(inputPath);
		final Optional<Project> optionalProject = repo.projectNamed(projectName);
		if (optionalProject.isPresent()) {
			final Project project = optionalProject.get();
			logger.info("Found project: {}", project);
			return project;
		} else {
			throw new IllegalArgumentException(String.format("No '%s' project found in repo %s", projectName, repo));
		}
	}

	/**
	 * Workflows are matched by Files.isSameFile rather than by name, so differently spelled paths
	 * to the same directory still match. The first match wins.
	 */
	private static TopLevelWorkflow<?, ?> getWorkflow(Path workflowPath) throws IOException {
		final Project project = getProject(workflowPath.getParent());
		final List<TopLevelWorkflow<?, ?>> workflows = project.getWorkflows();
		final Optional<TopLevelWorkflow<?, ?>> optionalWorkflow = workflows.stream()
				.filter(w -> areSamePath(w.getLocation(), workflowPath)).findFirst();

		if (optionalWorkflow.isPresent()) {
			final TopLevelWorkflow<?, ?> workflow = optionalWorkflow.get();
			logger.info("Found workflow: {}", workflow);
			return workflow;
		} else {
			throw new IllegalArgumentException(String
					.format("No workflow could be found in %s. Please make sure it is a WeldaNor workflow.", workflowPath));
		}
	}

	private static void listProjects(Project repo) {
		// A repository with two projects gives two lines, each with the name padded to 30 columns,
		// joined by a newline and two spaces. An empty join means the repository has no projects.
		final String projectNames = repo.getProjects()
				.map(p -> String.format("%-30s : %s", p.toString(), p.getLocation()))
				.collect(Collectors.joining("\n  "));
		if (projectNames.isEmpty()) {
			logger.warn("No project could be found in {}. Please make sure it is a WeldaNor repository.", repo);
		} else {
			logger.info("Available projects for repository '{}':\n  {}", repo, projectNames);
		}
	}

	private static void listWorkflows(Project project) {
		final List<TopLevelWorkflow<?, ?>> workflows = project.getWorkflows();
		if (workflows.isEmpty()) {
			logger.warn("No workflow could be found in {}. Please make sure it is a WeldaNor project.", project);
		} else {
			// The list returned by getWorkflows is sorted in place, so it must be modifiable.
			workflows.sort(Comparator.comparing(TopLevelWorkflow::getLocation));
			// Avoids building the description list when INFO is disabled
			if (logger.isInfoEnabled()) {
				logger.info("Available workflows for project '{}':\n  {}", project,
						workflows.stream().map(WeldaNorCommandLineInterface::describeWorkflow)
								.collect(Collectors.joining("\n  ")));
			}
		}
	}

	/**
	 * Builds 'location - name (class / provider)'. The provider part is the provider's simple
	 * class name with 'WorkflowProvider' removed, so 'SolarWorkflowProvider' gives 'Solar'. It is
	 * 'Unknown workflow' when there is no provider.
	 */
	private static String describeWorkflow(TopLevelWorkflow<?, ?> w) {
		final String description;
		if (w.getWorkflowProvider() == null) {
			description = "Unknown workflow";
		} else {
			description = w.getWorkflowProvider().getClass().getSimpleName().replace("WorkflowProvider", "");
		}
		return String.format("%s - %s (%s / %s)", w.getLocation(), w.getName(), w.getClass().getSimpleName(), description);
	}

	/**
	 * Order is fixed: CSV export is enabled on the steps before initAndRun, and the collectors are
	 * read only after the run finishes. Any exception from the run, the export or the file listing
	 * is logged and ends the process with status 1.
	 */
	private static void launchWorkflow(TopLevelWorkflow<?, ?> workflow, boolean csvExport) {
		try {
			if (logger.isInfoEnabled()) {
				logger.info("Launching: {}", describeWorkflow(workflow));
			}

			final List<WorkflowStepWithWeldaNorGraphics<?, ?, ?>> csvSteps = new ArrayList<>();
			if (csvExport) {
				csvSteps.addAll(collectCsvExportableSteps(workflow));
				csvSteps.forEach(WorkflowStepWithWeldaNorGraphics::enableCsvExport);
			}

			workflow.initAndRun();

			if (logger.isInfoEnabled()) {
				logger.info("Finished: {}", describeWorkflow(workflow));
			}

			if (csvExport) {
				writeCsvExports(csvSteps);
			}

			listFilesInSubfolders(workflow.getLocation());
		} catch (Exception ex) {
			logger.error("Workflow couldn't be launched.", ex);
			System.exit(1);
		}
	}

	/**
	 * Walks the tree depth-first. A Workflow contributes its selectedSteps recursively in their
	 * order, a graphics step contributes itself, and any other step contributes nothing. A step
	 * that is both a Workflow and a graphics step is handled only as a Workflow.
	 */
	private static List<WorkflowStepWithWeldaNorGraphics<?, ?, ?>> collectCsvExportableSteps(WorkflowStep<?, ?, ?> step) {
		final List<WorkflowStepWithWeldaNorGraphics<?, ?, ?>> result = new ArrayList<>();
		if (step instanceof Workflow<?, ?, ?, ?, ?> subWorkflow) {
			for (final WorkflowStep<?, ?, ?> sub : subWorkflow.selectedSteps()) {
				result.addAll(collectCsvExportableSteps(sub));
			}
		} else if (step instanceof WorkflowStepWithWeldaNorGraphics<?, ?, ?> graphicsStep) {
			result.add(graphicsStep);
		}
		return result;
	}

	private static void writeCsvExports(List<WorkflowStepWithWeldaNorGraphics<?, ?, ?>> steps) {
		for (WorkflowStepWithWeldaNorGraphics<?, ?, ?> step : steps) {
			// The collector is obtained by calling enableCsvExport again, the same call made on
			// these steps before the run.
			final CsvResultsCollector collector = step.enableCsvExport();
			final String stepName = stepLabel(step);

			// A step with neither building nor surface data writes no file.
			if (!collector.hasBuildingData() && !collector.hasSurfaceData()) {
				continue;
			}

			final String cityGmlName = collector.getCityName();

			// Files go into the step's own folder, named step label, city name and data kind. A
			// step 'Heat' with city 'Ulm' gives 'Heat_Ulm_buildings.csv' and
			// 'Heat_Ulm_surfaces.csv'.
			if (collector.hasBuildingData()) {
				collector.exportBuildings(step.getLocation().resolve(stepName + "_" + cityGmlName + "_buildings.csv").toFile());
			}
			if (collector.hasSurfaceData()) {
				collector.exportSurfaces(step.getLocation().resolve(stepName + "_" + cityGmlName + "_surfaces.csv").toFile());
			}
		}
	}

	private static String stepLabel(WorkflowStep<?, ?, ?> step) {
		// replace is case-sensitive, so 'Processor' does not match inside 'Preprocessor'. Both
		// 'HeatProcessor' and 'HeatPreprocessor' become 'Heat'.
		return step.workflowStepLabel().replace("Processor", "").replace("Preprocessor", "");
	}

	private static void listFilesInSubfolders(Path location) {
		// Walks the whole tree below the workflow location, not just its direct subfolders. It
		// lists every regular file except .xml files, and a walk failure is only logged.
		try (Stream<Path> walk = Files.walk(location)) {
			final String fileNames = walk
					.filter(p -> Files.isRegularFile(p) && !p.toString().endsWith(".xml"))
					.map(Path::toString)
					.collect(Collectors.joining("\n  "));

			logger.info("These files have been written in '{}':\n  {}", location, fileNames);
		} catch (IOException ex) {
			logger.warn("Something went wrong while looking for results in Workflowstep", ex);
		}
	}

	private static boolean areSamePath(final Path path1, final Path path2) {
		try {
			// Any I/O failure, such as a location that no longer exists, counts as a mismatch
			// instead of aborting the search.
			return Files.isSameFile(path1, path2);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Prints usage for each of the three modes and for the CSV flag, then exits with status 0.
	 */
	private static void displayInfoAndQuit() {
		logger.info("Please add one directory path as argument."
				+ " Either a repository path in order to list the available projects:\n  java -d64 -classpath lib/*;workflows/* eu.weldanor.desktop.WeldaNorCommandLineInterface ..\\TestRepository"
				+ "\nOr a project path in order to list the available workflows:\n  java -d64 -classpath lib/*;workflows/* eu.weldanor.desktop.WeldaNorCommandLineInterface ..\\TestRepository\\Gruenbuehl.proj"
				+ "\nOr a workflow path in order to launch the workflow:\n  java -d64 -classpath lib/*;workflows/* eu.weldanor.desktop.WeldaNorCommandLineInterface ..\\TestRepository\\Gruenbuehl.proj\\a.flow"
				+ "\nAdd " + CSV_EXPORT_FLAG + " (in any position) to also export available workflow step results as CSV files:"
				+ "\n  java -d64 -classpath lib/*;workflows/* eu.weldanor.desktop.WeldaNorCommandLineInterface ..\\TestRepository\\Gruenbuehl.proj\\a.flow " 
				+ CSV_EXPORT_FLAG);
		System.exit(0);
	}
}
