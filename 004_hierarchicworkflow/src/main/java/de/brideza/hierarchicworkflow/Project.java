/*
 * Builds an in-memory tree of projects and workflows that mirrors a directory tree on disk.
 * openRepository checks the root directory and creates the root node with an absolute path. It
 * then calls scanForProjectsAndSteps, which recurses into ".proj" subdirectories in sorted order,
 * building child Projects with relative paths, and afterwards registers each ".flow" directory as
 * a workflow through scanStep. Every child is linked with setParent, so its location is always
 * resolved by walking up to the root. Creating and renaming subprojects change both the tree and
 * the file system.
 */
package de.brideza.hierarchicworkflow;

import de.pelvera.stuttgart.weldanor2.utils.UtilsIO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Project extends RepositoryNode {

    static final String PATHNAME_EXTENSION = ".proj";

    /**
     * Checking here means callers get an IOException for a missing directory before the
     * constructor's own check can run.
     */
    public static Project openRepository(Path repositoryLocation) throws IOException {
        if (!Files.isDirectory(repositoryLocation)) {
            throw new NotDirectoryException(repositoryLocation.toString());
        }
        Project project = new Project(repositoryLocation);
        project.scanForProjectsAndSteps();
        return project;
    }

    private Project(Path pathToRepository) {
        if (!Files.isDirectory(pathToRepository)) {
            throw new IllegalArgumentException(
                    String.format("Path '%s' (resolves to %s) does not refer to a directory!", pathToRepository,
                            pathToRepository.toAbsolutePath()));
        }
        this.setPathToMe(pathToRepository.toAbsolutePath());
    }

    /**
     * setParent must run before setPathToMe, because a relative path is only accepted once a
     * parent is present. For example, the name "sub" is stored as "sub.proj".
     */
    private Project(Project parentProject, String name) {
        this.setParent(parentProject);
        this.setPathToMe(Paths.get(name + getExtension()));
    }

    void scanForProjectsAndSteps() throws IOException {
        File[] files = getLocation().toFile().listFiles();
        // Sorting makes child projects join the subnode list in file-name order.
        Arrays.sort(files);
        for (File file : files) {
            Path path = file.toPath();
            if (Files.isDirectory(path) && path.toString().endsWith(PATHNAME_EXTENSION)) {
                Project newProject = new Project(this, UtilsIO.fileNameWithoutExtension(path));
                newProject.scanForProjectsAndSteps();
            }
        }
        // Workflows are scanned after the subprojects, so in the subnode list this project's
        // workflows follow its subprojects.
        scanForSteps();
    }


    /**
     * Unlike the base scan, which chains ".step" directories one after another, every ".flow"
     * directory gets this project as its parent, so workflows are siblings. A failed load is
     * logged and returns null, which is ignored here.
     */
    @Override
    void scanForSteps() {
        File[] files = getLocation().toFile().listFiles();
        for (File file : files) {
            Path path = file.toPath();
            if (Files.isDirectory(path) && path.toString().endsWith(TopLevelWorkflow.PATHNAME_EXTENSION)) {
                scanStep(path, this);
            }
        }
    }


    public void addWorkflow(TopLevelWorkflow<?, ?> workflow) {
        // setParent also adds the workflow to this node's subnodes, which getWorkflows reads.
        workflow.setParent(this);
    }

    public List<TopLevelWorkflow<?, ?>> getWorkflows() {
        return getSubnodes().stream()
                .filter(n -> n instanceof TopLevelWorkflow)
                .map(n -> (TopLevelWorkflow<?, ?>) n)
                .collect(Collectors.toList());
    }

    /**
     * Creates a new Project to hold Workflows (see {@link TopLevelWorkflow}) and
     * adds it to this node.
     */
    public Project createSubproject(String name) throws IOException {
        WorkflowUtils.requireNonEmpty(name);
        // The node is attached to this tree before its directory exists, and getLocation resolves
        // to this location plus "name.proj".
        Project project = new Project(this, name);
        Files.createDirectory(project.getLocation());
        return project;
    }

    @Override
    String getExtension() {
        return PATHNAME_EXTENSION;
    }

    @Override
    String getName() {
        // The root has an absolute path, so its name is that whole path string. A child drops its
        // extension, so "a.proj" gives "a".
        Path ptm = getPathToMe();
        return parentNode.isPresent()
                ? UtilsIO.fileNameWithoutExtension(ptm)
                : ptm.toString();
    }

    /**
     * Renaming the root is silently ignored. The relative path is swapped first so getLocation
     * yields the target, for example "a.proj" to "b.proj" in the same parent. If the move fails,
     * the old path is restored and the failure is rethrown as IllegalArgumentException.
     */
    void renameTo(String newName) {
        if (!parentNode.isPresent()) {
            return;
        }

        Path oldLocation = getLocation();
        Path oldPathToMe = getPathToMe();
        setPathToMe(Paths.get(newName + getExtension()));
        Path newLocation = getLocation();

        try {
            Files.move(oldLocation, newLocation);
        } catch (IOException ex) {
            setPathToMe(oldPathToMe);
            throw new IllegalArgumentException("Could not rename local folder to: " + newName);
        }
    }

    /**
     * Returns the first match in subnode order.
     */
    public Optional<Project> projectNamed(String name) {
        return getProjects()
                .filter(p -> name.equals(p.getName()))
                .findFirst();
    }

    public Stream<Project> getProjects() {
        return getSubnodes().stream()
                .filter(n -> n instanceof Project)
                .map(p -> (Project) p);
    }

    public void deleteProject(Project project) {

    }


    /**
     * The cache sits in this project's own ".cache" directory, not at the repository root. An
     * outdated version file causes it to be deleted and recreated, and the result is null if
     * creation fails.
     */
    @Override
    public Path projectCachePath(String subFolder) {
        Path cachePath = getLocation().resolve(".cache");
        return getAndPossiblyCreateCacheDirectory(subFolder, cachePath);
    }

    @Override
    public String toString() {
        return getName();
    }
}
