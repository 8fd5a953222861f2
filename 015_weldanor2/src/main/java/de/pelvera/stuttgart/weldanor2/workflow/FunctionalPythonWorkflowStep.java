package de.pelvera.stuttgart.weldanor2.workflow;

import de.pelvera.stuttgart.weldanor2.datastructure.Excludable;
import de.pelvera.stuttgart.weldanor2.utility.OsCheck;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow task base class for an functional approach. Will setup a python environment at a defined path and will only continue with workflow if python and requirements are found
 * properly. Version management is implemented for each workflow step. When version does not match the environment will be reinitialized.
 *
 * @param <T>
 */
public abstract class FunctionalPythonWorkflowStep<T extends Excludable> extends FunctionalWorkflowStep<T> {

    private static final Logger logger = LoggerFactory.getLogger(FunctionalPythonWorkflowStep.class);

    /**
     * Relative to each environment folder. It holds exactly the string from getVersion.
     */
    private static final Path VERSION_PATH = Paths.get(".meta/version.txt");
    /**
     * Static, so initialization is serialized across all python steps, not only across instances
     * of one class.
     */
    private static final Object INIT_LOCK = new Object();

    private boolean isInitialized = false;

    private Path pythonPath;
    private Path cache;
    private Path scriptPath;

    /**
     * Each python script requires a cache
     *
     * @param cache
     */
    public FunctionalPythonWorkflowStep(Path cache) {
        this.cache = cache;
    }

    /**
     * Version unique for each python workflow. Should be updated any time the python
     * code is changed to trigger a reinitialization of each script.
     *
     * @return
     */
    protected abstract String getVersion();

    /**
     * Returns the requirements.txt definition for pip
     *
     * @return
     */
    protected abstract String getPythonDependencies();

    protected abstract InputStream getPythonScriptResource();

    /**
     * Returns the resources the script needs beside it; none by default.
     *
     * @return
     */
    protected List<PythonResource> getAdditionalResources() {
        return List.of();
    }

    /**
     * Processes an entity.
     *
     * @param entity
     */
    @Override
    protected void process(T entity) throws WorkflowStepException {
        // Checked under the lock so concurrent process calls set up an instance's environment only
        // once.
        synchronized (INIT_LOCK) {
            if (!isInitialized) {
                this.initialize();
            }
        }

        try {
            // The script is rewritten before every run, so it matches the current resource even
            // when the environment was reused.
            Files.copy(this.getPythonScriptResource(), this.scriptPath, StandardCopyOption.REPLACE_EXISTING);
            for (PythonResource resource : this.getAdditionalResources()) {
                this.copyResource(resource, this.scriptPath.getParent());
            }
            logger.info("Executing python script");
            this.processPythonScript(this.pythonPath, entity, this.scriptPath);
        } catch (IOException | InterruptedException ex) {
            throw new WorkflowStepException("Failed to execute workflow", ex);
        }
    }

    /**
     * Copies a resource file or folder, from the class folder or the jar, into the environment
     *
     * @param resource
     * @param envPath
     * @throws IOException
     */
    private void copyResource(PythonResource resource, Path envPath) throws IOException {
        URI uri;
        try {
            // Throws a NullPointerException naming the path when the resource is not on the
            // classpath.
            uri = Objects.requireNonNull(getClass().getResource(resource.getResourcePath()), resource.getResourcePath()).toURI();
        } catch (URISyntaxException ex) {
            throw new IOException(ex);
        }
        // Resources inside a jar need their own file system to be walked; it is closed together
        // with the stream. Non-recursive resources walk to depth 1: the folder and its direct
        // children.
        try (FileSystem jar = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()) : null;
             Stream<Path> files = Files.walk(jar == null ? Paths.get(uri) : jar.getPath(resource.getResourcePath()),
                     resource.isRecursive() ? Integer.MAX_VALUE : 1)) {
            Path source = jar == null ? Paths.get(uri) : jar.getPath(resource.getResourcePath());
            Path target = resource.getTargetFolder() == null ? envPath : envPath.resolve(resource.getTargetFolder());
            for (Path file : (Iterable<Path>) files::iterator) {
                // A single-file resource walks only itself, and relativize would give an empty
                // path, so its file name is used instead.
                Path copy = target.resolve(file.equals(source) && !Files.isDirectory(file)
                        ? file.getFileName().toString() : source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // Needed for single files, whose target folder is never visited as a
                    // directory.
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    protected abstract void processPythonScript(Path pythonExecutable, T entity, Path script) throws IOException, WorkflowStepException, InterruptedException;

    protected void initialize() throws WorkflowStepException {
        logger.info("Initializing: " + this.getClass().getSimpleName());
        // One environment per subclass simple name, under the cache folder.
        Path envPath = this.cache.resolve(this.getClass().getSimpleName() + "_env");

        // An existing environment is reused only if its python executable exists and its version
        // matches. Otherwise it is rebuilt from scratch.
        if (Files.exists((envPath))) {
            logger.info("Found existing cache path for: " + this.getClass().getSimpleName());
            if (!this.findPythonExecutables(envPath)) {
                this.setupEnvironment(envPath);
                return;
            }

            try {
                // An unreadable version file also leads to a rebuild.
                if (!this.checkCacheVersion(envPath)) {
                    this.setupEnvironment(envPath);
                    return;
                }
            } catch (IOException ex) {
                this.setupEnvironment(envPath);
                return;
            }
            this.isInitialized = true;
        } else {
            this.setupEnvironment(envPath);
        }
    }

    /**
     * Check this cache directory against the defined version of this workflow step
     *
     * @param envPath
     * @return
     * @throws IOException
     */
    private boolean checkCacheVersion(Path envPath) throws IOException {
        Path versionFile = envPath.resolve(VERSION_PATH);

        if (!Files.exists(versionFile)) {
            return false;
        }
        // Exact comparison: a trailing newline in the file counts as a mismatch.
        String version = new String(Files.readAllBytes(versionFile));
        return Objects.equals(this.getVersion(), version);
    }

    /**
     * Called when the environment could not be detected.
     *
     * @param envPath where the environment shall be setup
     * @throws WorkflowStepException when initialization fails.
     */
    private void setupEnvironment(Path envPath) throws WorkflowStepException {
        try {
            logger.info("Setup cache path for: " + this.getClass().getSimpleName());

            // Removes any stale or partial environment so venv starts from an empty folder.
            this.deleteDirectory(envPath);
            Files.createDirectories(envPath);
            this.executeCreateEnvironmentCommand(envPath);
            // The result is ignored; the call only sets pythonPath and scriptPath for the steps
            // that follow.
            this.findPythonExecutables(envPath);
            this.installRequirements(envPath);
            // Written last, so a version file exists only after pip succeeded.
            this.writeVersion(envPath);
            this.isInitialized = true;
        } catch (IOException ex) {
            throw new WorkflowStepException("Failed to create cache directories, folder: " + envPath, ex);
        } finally {
            try {
                // A half-built environment is removed so the next run does not reuse it.
                if (!this.isInitialized) {
                    this.deleteDirectory(envPath);
                }
            } catch (IOException ex) {
                throw new WorkflowStepException("Could not delete cache folder, invalid cache was created: " + this.cache, ex);
            }
        }
    }

    /**
     * Write the current version to the cache
     *
     * @param envPath
     * @throws IOException
     */
    private void writeVersion(Path envPath) throws IOException {
        Path versionFile = envPath.resolve(VERSION_PATH);
        // Deleted first because CREATE alone does not truncate, and a longer old version would
        // leave trailing bytes.
        Files.deleteIfExists(versionFile);
        Files.createDirectories(versionFile.getParent());
        Files.write(versionFile, this.getVersion().getBytes(), StandardOpenOption.CREATE);
    }

    /**
     * Find the path of the python executable
     *
     * @param envPath
     * @return
     */
    private boolean findPythonExecutables(Path envPath) throws WorkflowStepException {
        // Only the Windows and Linux venv layouts are handled; any other operating system fails
        // initialization.
        switch (OsCheck.getOperatingSystemType()) {
            case WINDOWS:
                this.pythonPath = envPath.resolve("Scripts/python.exe");
                break;
            case LINUX:
                this.pythonPath = envPath.resolve("bin/python");
                break;
            default:
                throw new WorkflowStepException("Could not setup python environment on operating system: " + System.getProperty("os.name"));
        }
        this.scriptPath = envPath.resolve("mainPythonScript.py");
        return Files.exists(this.pythonPath);
    }

    /**
     * Delete a directory and all files/sub dirs
     *
     * @param path
     * @throws IOException
     */
    private void deleteDirectory(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }

        // Files are deleted before their directory, because postVisitDirectory runs after all of
        // the directory's entries.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Installs the python dependencies listed in requirements.txt
     *
     * @param envPath the environment directory
     * @throws WorkflowStepException
     */
    private void installRequirements(Path envPath) throws WorkflowStepException {
        try {
            logger.info("Installing requirements for: " + this.getClass().getSimpleName());

            Path requirementsPath = envPath.resolve("requirements.txt");
            Files.write(requirementsPath, this.getPythonDependencies().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

            // Uses the venv's own interpreter, so the packages go into the environment and not the
            // system python.
            ProcessBuilder builder = new ProcessBuilder(this.pythonPath.toString(), "-m", "pip", "install", "-r", requirementsPath.toString());
            builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            builder.redirectError(ProcessBuilder.Redirect.INHERIT);
            Process creationProcess = builder.start();
            // Killed after 10 minutes; a nonzero exit code also fails initialization.
            if (!creationProcess.waitFor(10, TimeUnit.MINUTES)) {
                creationProcess.destroyForcibly();
                throw new WorkflowStepException("Installing requirements timed out for: " + this.getClass().getSimpleName());
            }
            if (creationProcess.exitValue() != 0) {
                throw new WorkflowStepException("Installing requirements failed with exit code: " + creationProcess.exitValue());
            }
        } catch (IOException | InterruptedException ex) {
            throw new WorkflowStepException("Failed to install requirements", ex);
        }
    }

    /**
     * Creates the virtual environment for the given path. Will always use the default python version.
     *
     * @param envPath the environment directory
     * @throws WorkflowStepException
     */
    private void executeCreateEnvironmentCommand(Path envPath) throws WorkflowStepException {
        logger.info("Creating python environment for: " + this.getClass().getSimpleName());
        // Needs a "python" command on the PATH to create the venv.
        ProcessBuilder builder = new ProcessBuilder("python", "-m", "venv", envPath.toString());
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        try {
            Process creationProcess = builder.start();
            creationProcess.waitFor(5, TimeUnit.MINUTES);
        } catch (IOException | InterruptedException ex) {
            throw new WorkflowStepException("Failed to setup virtual python environment", ex);
        }
    }
}
