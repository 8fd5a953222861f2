package de.brideza.simstadtworkflows.shadow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.hierarchicworkflow.Project;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;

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
		Project project = Project.openRepository(repository).createSubproject("Stuttgart");
		Files.copy(Path.of("example/repository/Stuttgart.proj/Stuttgart.gml"), project.getLocation().resolve("Stuttgart.gml"));
		CityGmlWorkflow<WeldaNorModel> workflow = new ShadowCalculationStoreWorkflowProvider().createWorkflow("store");
		project.addWorkflow(workflow);
		workflow.setCityGmlFileNames(List.of("Stuttgart.gml"));
		workflow.createDirectoriesAndSaveWorkflow();

		WeldaNorCommandLineInterfaceTest.run(0, workflow.getLocation().toString(), "--csv-export");

		try (Stream<Path> files = Files.walk(repository)) {
			List<String> names = files.map(p -> repository.relativize(p).toString()).collect(Collectors.toList());
			assertTrue(names.contains(".cache/shadow/shadow.h2.mv.db"), names.toString());
			assertTrue(names.contains("Stuttgart.proj/.cache/shadow/Stuttgart_" + Files.size(project.getLocation().resolve("Stuttgart.gml")) + ".csv"), names.toString());
		}
	}
}
