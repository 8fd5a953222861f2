/*
 * Checks that the shadow store workflow leaves its results in the repository after a command-line
 * run with CSV export. The workflow is first placed in a new example project inside a temporary
 * repository. The run must produce a shadow database in the repository's cache and a CSV file in
 * the project's cache.
 */
package de.brideza.simstadtworkflows.shadow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.desktop.WeldaNorCommandLineInterfaceTest;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShadowWorkflowsTest {

	@TempDir
	Path repository;

	@Test
	void storesTheShadowOfTheExampleQuarterFromTheCommandLine() throws Exception {
		// The provider's "store" workflow is added to a new project that holds a copy of the
		// example CityGML file.
		CityGmlWorkflow<WeldaNorModel> workflow = ImportCityGmlTest.inExampleProject(repository, new ShadowCalculationStoreWorkflowProvider().createWorkflow("store"));
		// Saving first puts the workflow on disk, where the command-line run finds it by its
		// location.
		workflow.createDirectoriesAndSaveWorkflow();

		WeldaNorCommandLineInterfaceTest.run(0, workflow.getLocation().toString(), "--csv-export");

		// The stream from walk holds directories open, so the try block closes it.
		try (Stream<Path> files = Files.walk(repository)) {
			List<String> names = files.map(p -> repository.relativize(p).toString()).collect(Collectors.toList());
			assertTrue(names.contains(".cache/shadow/shadow.h2.mv.db"), names.toString());
			// The CSV name embeds the byte size of the example CityGML file, so editing that file
			// changes the expected name.
			assertTrue(names.contains("Stuttgart.proj/.cache/shadow/Stuttgart_" + Files.size(Path.of("example/repository/Stuttgart.proj/Stuttgart.gml")) + "_60_2.5_0.6.csv"), names.toString());
		}
	}
}
