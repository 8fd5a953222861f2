/*
 * Runs WeldaNorCommandLineInterface in a child JVM started from this JVM's own Java home and class
 * path, and checks its exit code and its merged output. The static run helper is also called from
 * other test classes, for example AddedStepsTest. The tests cover three cases: a repository folder
 * lists its projects, a project folder without workflows says so, and a call without arguments
 * prints the usage.
 */
package eu.weldanor.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the command line interface as a program of its own, as a user does. */
public class WeldaNorCommandLineInterfaceTest {

	@TempDir
	Path repository;

	public static String run(int expectedExitCode, String... args) throws IOException, InterruptedException {
		// The child gets the same class path and this JVM's weldanor.pvgis.server property, so it
		// uses the same server setting as the test.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dweldanor.pvgis.server=" + System.getProperty("weldanor.pvgis.server"),
				WeldaNorCommandLineInterface.class.getName()));
		command.addAll(List.of(args));
		// Stderr is merged into stdout so that one stream carries all output. Reading that stream
		// to its end before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the failure message, so a wrong exit code shows what the program printed.
		assertEquals(expectedExitCode, process.waitFor(), output);
		return output;
	}

	@Test
	void listsTheProjectsOfARepositoryAndTheWorkflowsOfAProject() throws Exception {
		Files.createDirectories(repository.resolve("Stuttgart.proj"));
		Files.createDirectories(repository.resolve("Ulm.proj"));

		String projects = run(0, repository.toString());
		assertTrue(projects.contains("Available projects for repository"), projects);
		assertTrue(projects.contains("Stuttgart") && projects.contains("Ulm"), projects);

		String workflows = run(0, repository.resolve("Ulm.proj").toString());
		assertTrue(workflows.contains("No workflow could be found"), workflows);
	}

	@Test
	void wrongNumberOfArgumentsPrintsTheUsage() throws Exception {
		// The usage is printed with exit code 0, not an error code.
		String usage = run(0);
		assertTrue(usage.contains("WeldaNorCommandLineInterface ..\\TestRepository\\Gruenbuehl.proj\\a.flow"), usage);
	}
}
