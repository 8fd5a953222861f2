package de.brideza.hierarchicworkflow;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree of directories. A node's location is its parent's location resolved with its relative
 * pathToMe, and only a parentless node holds an absolute path.
 */
public abstract class RepositoryNode {
    private static final Logger logger = LoggerFactory.getLogger(RepositoryNode.class);

    /**
     * Can be empty to signify no parent, in that case the {@link #pathToMe} needs to be an absolute path
     * pointing to the correct directory, else the directory is relative to the parent folder.
     */
    protected Optional<RepositoryNode> parentNode = Optional.empty();

    private final List<RepositoryNode> subnodes = new ArrayList<>();

    /**
     * Path of this node, relative to the parent node.
     */
    private Path pathToMe;

    abstract String getExtension();

    abstract String getName();

    void setParent(RepositoryNode parentNode) {
        // This only appends to the new parent's list. A previous parent keeps its entry unless
        // removeFromParent was called first.
        this.parentNode = Optional.of(parentNode);
        parentNode.addSubnode(this);
    }

    public void removeFromParent() {
        if (!parentNode.isPresent()) {
            return;
        }

        parentNode.get().removeSubnode(this);
        parentNode = Optional.empty();
    }

    public Optional<RepositoryNode> getParent() {
        return parentNode;
    }

    /**
     * If the parent is not present, this path also needs to be absolute.
     * {@link #getLocation()} first resolves the parent node, then resolves this path to it.
     *
     * @return Path to the directory of this step, relative to parent
     */
    Path getPathToMe() {
        if (pathToMe == null)
            return null;
        // Invariant: the path is absolute exactly when there is no parent. Null means not assigned
        // yet and is returned as is.
        if (pathToMe.isAbsolute() == parentNode.isPresent()) {
            String msg = "If no parent node is present, the path has to be absolute. Parent: " + parentNode + ", path: " + pathToMe;
            throw new IllegalStateException(msg);
        }
        return pathToMe;
    }

    void setPathToMe(Path pathToMe) {
        // Because of this check, setParent must be called before a relative path is set, and after
        // removeFromParent only an absolute path is accepted.
        if (pathToMe.isAbsolute() == parentNode.isPresent()) {
            String msg = "If no parent node is present, the path has to be absolute. Parent: "
                    + parentNode + ", path: "
                    + pathToMe;
            throw new IllegalStateException(msg);
        }
        this.pathToMe = pathToMe;
    }

    List<RepositoryNode> getSubnodes() {
        // Read-only view. The tree changes only through setParent and removeFromParent.
        return Collections.unmodifiableList(subnodes);
    }

    public RepositoryNode repositoryRoot() {
        RepositoryNode node = this;
        Optional<RepositoryNode> parent = node.getParent();
        while (parent.isPresent()) {
            node = parent.get();
            parent = node.getParent();
        }
        return node;
    }

    /**
     * Returns the absolute location of this node.
     * If the parent is present, this path is relative to the parent's directory, else it is absolute.
     *
     * @return the path to this node
     */
    public Path getLocation() {
        if (parentNode.isPresent()) {
            // Recursive up to the root. The root path is absolute, so the result is always
            // absolute.
            Path parentPath = parentNode.get().getLocation();
            return parentPath.resolve(pathToMe);
        } else {
            return pathToMe;
        }
    }

    @SuppressWarnings("unchecked")
    Stream<WorkflowStep<?, ?, ?>> getSuccessorSteps() {
        return getSubnodes().stream()
                .filter(n -> n instanceof WorkflowStep)
                .map(w -> (WorkflowStep<?, ?, ?>) w);
    }

    private void addSubnode(RepositoryNode node) {
        subnodes.add(node);
    }

    private void removeSubnode(RepositoryNode node) {
        subnodes.remove(node);
    }

    public Path resolvePathFromRepositoryRoot(Path path) {
        return repositoryRoot().getLocation().resolve(path);
    }

    public Path resolvePathRelative(Path relativePath) {
        return getLocation().resolve(relativePath);
    }

    public File fileAtRelativePath(String relativePath) {
        return getLocation().resolve(relativePath).toFile();
    }


    public Optional<Path> lookupOptionalFileNamed(String filename) {
        try {
            Optional<Path> result = lookupFiles(filename).findFirst();
            // A missing file and an IOException both yield empty here; they are only logged, never
            // thrown.
            if (!result.isPresent()) {
                logger.info("File {} not found in repository path {}!",
                        filename, repositoryRoot().getLocation().relativize(this.getLocation()));
            }
            return result;
        } catch (IOException ex) {
            logger.warn("Non-destructive IOException", ex);
            return Optional.empty();
        }
    }

    /**
     * Looks up a file that could be located in this workflow directory or any of the parent directories.
     *
     * @param filename filename to find
     *
     * @return the path of the file
     *
     * @throws FileNotFoundException if the file was not found
     */
    public Path lookupFileNamed(String filename) throws IOException {
        return lookupFiles(filename).findFirst().orElseThrow(() -> {
            List<String> nodes = nodesToRoot()
                    .map(RepositoryNode::getName)
                    .collect(Collectors.toList());
            // The node list is reversed so that the message reads from the root down, e.g. "repo
            // -> sub -> step".
            Collections.reverse(nodes);
            return new FileNotFoundException(String.format(
                    "File %s was not found in workflow%n'%s'!",
                    filename,
                    String.join(" -> ", nodes)));
        });
    }

    /**
     * Performs a lookup for files matching the given globbing pattern, as used by
     * {@link Files#newDirectoryStream(Path, String)}.
     * Looks up as deep as the root of this tree, {@link RepositoryNode#repositoryRoot()}.
     *
     * @param globbingPattern pattern to search
     *
     * @return returns a Stream of all matching files, starting with this node's directory
     *
     * @throws IOException IOException if any I/O error occurs deep within the tree
     */
    @SuppressWarnings("null")
    public Stream<Path> lookupFiles(String globbingPattern) throws IOException {
        List<Path> dirList = new ArrayList<>();

        // The glob is matched against the entries of this directory only. It does not descend into
        // subdirectories.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(getLocation(), globbingPattern)) {
            for (Path entry : ds) {
                dirList.add(entry);
            }
        } catch (DirectoryIteratorException ex) {
            // I/O error encountered during the iteration, the cause is an IOException
            throw ex.getCause();
        }

        Optional<RepositoryNode> parent = getParent();
        // This directory's matches come first, then each ancestor's, so findFirst returns the
        // nearest match.
        return parent.isPresent()
                ? Stream.concat(dirList.stream(), parent.get().lookupFiles(globbingPattern))
                : dirList.stream();
    }


    /**
     * Main entry point for loading a workflow graph. This one simply sorts the
     * directories and passes on the correct directory names to {@link #scanStep(Path,
     * RepositoryNode)}.
     */
    void scanForSteps() {
        File[] files = getLocation().toFile().listFiles();
        // Sorting by name fixes the chain order. Each loaded step becomes the parent of the next,
        // forming a linear chain, and a step that fails to load is skipped, so the next one
        // attaches to the last good step.
        Arrays.sort(files);

        RepositoryNode parent = this;
        for (File file : files) {
            Path path = file.toPath();
            if (Files.isDirectory(path) && path.toString().endsWith(".step")) {
                RepositoryNode step = scanStep(path, parent);
                if (step != null) {
                    parent = step;
                }
            }
        }
    }

    protected WorkflowStep<?, ?, ?> scanStep(Path absolutePath, RepositoryNode parent) {
        Path parameters = absolutePath.resolve("params.xml");
        // Each step directory must contain a params.xml that decodes to a WorkflowStep.
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(Files.newInputStream(parameters)))) {
            // Decoder errors are only traced. A failed read surfaces as the exception caught
            // below.
            decoder.setExceptionListener(e -> logger.trace("Error while loading workflow: {}", absolutePath, e));
            WorkflowStep<?, ?, ?> newStep = (WorkflowStep<?, ?, ?>) decoder.readObject();
            // The parent is set before the relative folder name, as the path invariant requires.
            // Only then does the scan recurse into the step's own directory.
            newStep.setParent(parent);
            newStep.setPathToMe(absolutePath.getFileName());
            newStep.scanForSteps();
            return newStep;
        } catch (IOException ex) {
            logger.warn("Incomplete Workflowstep in {}", absolutePath);
            return null;
        } catch (Exception ex) {
            logger.warn("Unknown Workflowstep in {}", absolutePath);
            return null;
        }
    }

    /**
     * Returns a path located in the .cache subfolder located at the root of this
     * workflow. If this folder doesn't exist, it is created. This cache path is global, so
     * also accessible from within sub-workflows.
     *
     * @return A Path in the cache folder, increasing speed by caching previous
     *         results.
     */
    public Path globalCachePath() {
        return globalCachePath("");
    }

    /**
     * Returns a path located in the .cache subfolder located at the root of this
     * workflow. If this folder doesn't exist, it is created. This cache path is global, so
     * also accessible from within sub-workflows.
     *
     * @param subFolder name of the subfolder to access
     *
     * @return A Path in the cache folder, increasing speed by caching previous
     *         results.
     */
    public Path globalCachePath(String subFolder) {
        Path cachePath = repositoryRoot().getLocation().resolve(".cache");
        return getAndPossiblyCreateCacheDirectory(subFolder, cachePath);
    }

    /**
     * Returns a path located in the .cache subfolder located at the current
     * TopLevelWorkflow. If this folder doesn't exist, it is created.
     *
     * @return A Path in the cache folder, increasing speed by caching previous
     *         results, without conflicting with the global cache.
     */
    public Path projectCachePath() {
        return this.projectCachePath("");
    }

    /**
     * Returns a path located in the .cache subfolder located at the current
     * TopLevelWorkflow. If this folder doesn't exist, it is created.
     *
     * @return A Path in the cache folder, increasing speed by caching previous
     *         results, without conflicting with the global cache.
     */
    public abstract Path projectCachePath(String subFolder);

    /**
     * A cache whose stored version is lower than this value is deleted and rebuilt, so raising it
     * invalidates existing caches.
     */
    private int cacheVersion = 7;

    public int getCacheVersion() {
        return cacheVersion;
    }

    private boolean isCacheUpToDate(Path cachePath, Path cacheVersionPath) {
        if (Files.isReadable(cacheVersionPath)) {
            try (BufferedReader bf = Files.newBufferedReader(cacheVersionPath)) {
                // Only the first line is read and it must be an integer. An unreadable or
                // unparsable file counts as no version and leads to a rebuild. Newer versions are
                // accepted.
                int availableCacheVersion = Integer.parseInt(bf.readLine());
                if (availableCacheVersion >= cacheVersion) {
                    logger.info("Using available cache version ({}) for {}",
                            availableCacheVersion, cachePath);
                    return true;
                } else {
                    logger.warn("Available cache version ({}) is too old for {}",
                            availableCacheVersion, cachePath);
                    return false;
                }
            } catch (Exception e) {
                // ignored here, as handled below
            }
        }
        logger.warn("No cache version information for {}", cachePath);
        return false;
    }

    /**
     * Creates possibly missing directories at the given cache directory.
     *
     * @param subFolder name of the subfolder to access
     * @param cachePath the cache directory
     *
     * @return the absolute path to the cache destination, or null if it could not be created
     */
    protected Path getAndPossiblyCreateCacheDirectory(String subFolder, Path cachePath) {
        Path cacheVersionPath = cachePath.resolve("cache_version.txt");
        // An empty subFolder resolves to the cache directory itself.
        Path cacheSubPath = cachePath.resolve(subFolder).toAbsolutePath();

        if (isCacheUpToDate(cachePath, cacheVersionPath)) {
            // Simply create missing subfolders, main cache is up to date
            if (!Files.exists(cacheSubPath)) {
                try {
                    // Only one directory level is created here. If intermediate folders are
                    // missing this fails, and the failure is only printed while the path is still
                    // returned.
                    Files.createDirectory(cacheSubPath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return cacheSubPath;
        }

        // An outdated or unversioned cache is deleted as a whole, including all other subfolders.
        if (Files.exists(cachePath)) {
            logger.warn("Deleting old cache in {}", cachePath);
            try {
                WorkflowUtils.deleteDirectory(cachePath);
            } catch (IOException ex) {
                logger.warn("Could not delete old cache path", ex);
            }
        }

        try {
            Files.createDirectories(cacheSubPath);
            // The version file is written only after the directories exist. If writing fails, the
            // cache stays unversioned and is rebuilt on the next call.
            BufferedWriter bf = Files.newBufferedWriter(cacheVersionPath);
            bf.write(String.valueOf(cacheVersion));
            bf.close();
            trySettingHiddenAttribute(cachePath);
            return cacheSubPath;
        } catch (IOException ex) {
            logger.error("Could not create directory for global cache at {}!", cacheSubPath);
            ex.printStackTrace();
        }
        // Null signals failure, so callers have to handle it.
        return null;
    }

    private void trySettingHiddenAttribute(Path cachePath) {
        try {
            // "dos:hidden" works only on file systems with DOS attributes. Elsewhere it throws,
            // and the failure is just logged.
            Files.setAttribute(cachePath, "dos:hidden", true);
        } catch (Exception ex) {
            logger.warn("Not possible to set hidden attribute for {}", cachePath);
        }
    }

    public Stream<RepositoryNode> nodesToRoot() {
        Stream.Builder<RepositoryNode> builder = Stream.builder();
        Optional<RepositoryNode> node = Optional.of(this);
        // The do-while includes this node even without a parent. The order is this node first,
        // root last.
        do {
            builder.add(node.get());
            node = node.get().getParent();
        } while (node.isPresent());
        return builder.build();
    }

}
