/*
 * Tests how a repository folder is read as a tree of projects. A subfolder ending in ".proj" is
 * read as a project whose name has no suffix, and its own ".proj" subfolders are read as its
 * subprojects. Projects are found again by name, including after the folder is reopened. A file as
 * repository or a blank project name is refused.
 */
package de.brideza.hierarchicworkflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectTest {

	@TempDir
	Path repository;

	@Test
	void createdProjectIsAFolderThatIsReadBack() throws IOException {
		Project repo = Project.openRepository(repository);
		Project created = repo.createSubproject("Stuttgart");

		assertTrue(Files.isDirectory(repository.resolve("Stuttgart.proj")));
		assertEquals("Stuttgart", created.getName());
		assertEquals(created, repo.projectNamed("Stuttgart").get());
		// Reopening reads the project back from disk, not from the earlier object.
		assertTrue(Project.openRepository(repository).projectNamed("Stuttgart").isPresent());
	}

	@Test
	void projectsMadeByHandAreReadWithTheirSubprojects() throws IOException {
		Files.createDirectories(repository.resolve("B.proj/Inner.proj"));
		Files.createDirectories(repository.resolve("A.proj"));
		// Without the ".proj" suffix this folder is no project and is left out below.
		Files.createDirectories(repository.resolve("not a project"));

		Project repo = Project.openRepository(repository);

		// B was created before A, yet A is listed first.
		assertEquals("A B", repo.getProjects().map(Project::getName).collect(Collectors.joining(" ")));
		assertTrue(repo.projectNamed("B").get().projectNamed("Inner").isPresent());
		assertFalse(repo.projectNamed("not a project").isPresent());
	}

	@Test
	void refusesWhatIsNoRepositoryOrNoName() throws IOException {
		Path file = Files.createFile(repository.resolve("file.txt"));
		assertThrows(NotDirectoryException.class, () -> Project.openRepository(file));
		assertThrows(IllegalArgumentException.class, () -> Project.openRepository(repository).createSubproject(" "));
	}

	@Test
	void deletesAFolderWithItsContents() throws IOException {
		Path folder = Files.createDirectories(repository.resolve("x/y"));
		Files.writeString(folder.resolve("f.txt"), "f");
		WorkflowUtils.deleteDirectory(repository.resolve("x"));
		assertFalse(Files.exists(repository.resolve("x")));
		// 3661005 ms is 1 h, 1 min, 1 s and 5 ms, shown as hours:minutes:seconds.milliseconds.
		assertEquals("1:01:01.005", WorkflowUtils.formatDuration(Duration.ofMillis(3661005)));
	}
}
