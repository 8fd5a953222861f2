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
 * Abstract class for all nodes in the workflow repository.
 */
public abstract class RepositoryNode {

    private static final Logger logger = LoggerFactory.getLogger(RepositoryNode.class);

    protected Optional<RepositoryNode> parentNode = Optional.empty();

    private final List<RepositoryNode> subnodes = new ArrayList<>();

    /**
     * Path to the physical location of this workflow repository node, relative to the parent node,
     * or absolute if there is no parent node.
     */
    private Path pathToMe;

    /**
     * Returns the extension of this node.
     */
    abstract String getExtension();

    /**
     * Returns the name of the node.
     */
    abstract String getName();

    /**
     * Set this node's {@link #parentNode}, and add this node as child.
     */
    void setParent(RepositoryNode parentNode) {
        this.parentNode = Optional.of(parentNode);
        // The node is not removed from an earlier parent's list. Call removeFromParent first when
        // moving it.
        parentNode.addSubnode(this);
    }

    /**
     * Remove this node from its parent's {@link #subnodes subnodes}, then set {@link #parentNode} to empty.
     *
     * Does nothing if it has no parent.
     */
    public void removeFromParent() {
        if (!parentNode.isPresent()) {
            return;
        }

        this.parentNode.get().removeSubnode(this);
        this.parentNode = Optional.empty();
    }

    public Optional<RepositoryNode> getParent() {
        return parentNode;
    }

    /**
     * @return The path to the physical location of this workflow repository node, or null if not set.
     * @see #pathToMe
     */
    Path getPathToMe() {
        if (pathToMe == null) return null;
        // A node with a parent must hold a relative path and a root node an absolute one. The
        // check runs on every read because the parent can change after the path was set.
        if (pathToMe.isAbsolute() == parentNode.isPresent())
            throw new IllegalStateException("If no parent node is present, the path has to be absolute. Parent: " + parentNode + ", path: " + pathToMe);
        return pathToMe;
    }

    /**
     * Sets the path to the physical location of this workflow repository node.
     *
     * @see #pathToMe
     */
    void setPathToMe(Path pathToMe) {
        // The parent must already be set when this is called. A relative path on a node without a
        // parent, or an absolute one on a node with a parent, is rejected.
        if (pathToMe.isAbsolute() == parentNode.isPresent())
            throw new IllegalStateException("If no parent node is present, the path has to be absolute. Parent: " + parentNode + ", path: " + pathToMe);
        this.pathToMe = pathToMe;
    }

    List<RepositoryNode> getSubnodes() {
        // A read-only view. Changes go only through setParent and removeFromParent.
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
     * @return The absolute file system path to this workflow node.
     */
    public Path getLocation() {
        if (parentNode.isPresent()) {
            Path parentPath = parentNode.get().getLocation();
            // Joins the relative segments up to the absolute root path. For example, root "/repo"
            // and step "a.step" give "/repo/a.step".
            return parentPath.resolve(pathToMe);
        } else {
            return pathToMe;
        }
    }

    /**
     * @return All subnodes of the current one which are steps.
     */
    Stream<WorkflowStep<?, ?, ?>> getSuccessorSteps() {
        return getSubnodes().stream()
                .filter(n -> n instanceof WorkflowStep)
                .map(w -> (WorkflowStep<?, ?, ?>) w);
    }

    private void addSubnode(RepositoryNode node) {
        subnodes.add(node);
    }

    private void removeSubnode(RepositoryNode node) {
        // Removal goes by equals and takes out only the first match.
        subnodes.remove(node);
    }

    /**
     * Resolves the given path against the location of the workflow repository root.
     */
    public Path resolvePathFromRepositoryRoot(Path path) {
        return repositoryRoot().getLocation().resolve(path);
    }

    /**
     * @return Resolves the given relative path to this repository node's location.
     *
     * @see #getLocation()
     * @see #lookupFileNamed(String)
     */
    public Path resolvePathRelative(Path relativePath) {
        return getLocation().resolve(relativePath);
    }

    /**
     * @return A file at the {@link #resolvePathRelative(Path) resolved relative path}.
     *
     * @see #lookupOptionalFileNamed(String)
     */
    public File fileAtRelativePath(String relativePath) {
        return getLocation().resolve(relativePath).toFile();
    }

    public Optional<Path> lookupOptionalFileNamed(String filename) {
        try {
            Optional<Path> result = lookupFiles(filename).findFirst();
            if (!result.isPresent()) {
                // Logs the location relative to the root. Both paths are absolute and share the
                // root prefix.
                logger.info("File {} not found in repository path {}!", filename, repositoryRoot().getLocation().relativize(getLocation()));
            }
            return result;
        } catch (IOException ex) {
            logger.warn("Non-destructive IOException", ex);
            return Optional.empty();
        }
    }

    /**
     * Note that this calls lookupFiles(filename).findFirst()
     *
     * @return The first file with the given filename that can be found/matches.
     */
    public Path lookupFileNamed(String filename) throws IOException {
        return lookupFiles(filename).findFirst().orElseThrow(
                () -> {
                    // nodesToRoot yields the leaf first. Reversing it gives "root -> ... -> this
                    // node" in the message.
                    List<String> nodes = nodesToRoot().map(RepositoryNode::getName).collect(Collectors.toList());
                    Collections.reverse(nodes);
                    return new FileNotFoundException(String.format("File %s was not found in workflow%n'%s'!",
                            filename, String.join(" -> ", nodes)));
                }
        );
    }

    /**
     * @param globbingPattern A file matcher, which may be a file name or a glob.
     * @return All items with the given filename that can be found/match in this node and all its parents.
     */
    public Stream<Path> lookupFiles(String globbingPattern) throws IOException {
        List<Path> dirList = new ArrayList<>();

        // we might get a DirectoryIteratorException while iterating
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(getLocation(), globbingPattern)) {
            for (Path entry : directoryStream) {
                dirList.add(entry);
            }
        } catch (DirectoryIteratorException ex) {
            // Unwraps the cause so that callers only have to deal with the checked IOException.
            throw ex.getCause();
        }

        Optional<RepositoryNode> parent = getParent();
        // This node's matches come before those of its ancestors, so findFirst prefers the closest
        // node. The parent lookup runs right away, so an IOException from any ancestor is thrown
        // from this call.
        return parent.isPresent() ?
                Stream.concat(dirList.stream(), parent.get().lookupFiles(globbingPattern)) :
                dirList.stream();
    }

    /**
     * Scan all subfolders of this project or step for steps to add as {@link #subnodes subnodes}.
     *
     * @see #scanStep(Path, RepositoryNode)
     */
    void scanForSteps() {
        File[] files = getLocation().toFile().listFiles();

        // The sort fixes the chain order of the steps by file name. The comparison is
        // lexicographic, so "10.step" sorts before "2.step".
        Arrays.sort(files);

        // If there was no step before, then the parent of the new step must be the current node. Otherwise,
        // the parent of the new step must be the previous node.
        RepositoryNode parent = this;

        for (File file : files) {
            Path path = file.toPath();
            if (Files.isDirectory(path) && path.toString().endsWith(".step")) {
                // The first step gets 'this' node as parent. After that, every step will be a child of the previous step.
                parent = scanStep(path, parent);
            }
        }
    }

    /**
     * Scans a folder for a workflow step, deserializing the {@link WorkflowStep}. If it is found, recursively scans that folder for subnodes.
     *
     * @param absolutePath Path to the step directory
     * @param parent The given parent will be the parent node for the workflow step.
     * @return The step that was found in the directory, or null.
     * @see #scanForSteps()
     */
    protected WorkflowStep<?, ?, ?> scanStep(Path absolutePath, RepositoryNode parent) {
        Path parameters = absolutePath.resolve("params.xml");

        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(Files.newInputStream(parameters)))) {
            // Recoverable decoding errors go to this listener and do not stop readObject.
            decoder.setExceptionListener(e -> logger.debug("Error while loading workflow", e));
            WorkflowStep<?, ?, ?> newStep = (WorkflowStep<?, ?, ?>) decoder.readObject();

            // The parent has to be set before the path. setPathToMe rejects the relative file name
            // while the step still has no parent.
            newStep.setParent(parent);
            newStep.setPathToMe(absolutePath.getFileName());

            // Recurses, so each step folder's own ".step" subfolders form a further chain beneath
            // that step.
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
     * @return The workflow's global cache path.
     */
    public Path globalCachePath() {
        // An empty subFolder yields the cache directory itself.
        return globalCachePath("");
    }

    /**
     * @return The subFolder inside the workflow's global cache.
     */
    public Path globalCachePath(String subFolder) {
        Path cachePath = repositoryRoot().getLocation().resolve(".cache");
        return getAndPossiblyCreateCacheDirectory(subFolder, cachePath);
    }

    /**
     * @return The project's global cache path.
     */
    public Path projectCachePath() {
        return projectCachePath("");
    }

    /**
     * @return The subFolder inside the project's global cache.
     */
    public abstract Path projectCachePath(String subFolder);

    /**
     * Raising this value makes every existing cache with a lower stored version get deleted and
     * recreated.
     */
    private int cacheVersion = 7;

    public int getCacheVersion() {
        return cacheVersion;
    }

    /**
     * Checks whether the cache version stored in {@code cacheVersionPath} is up to date or not.
     */
    private boolean isCacheUpToDate(Path cachePath, Path cacheVersionPath) {
        if (Files.isReadable(cacheVersionPath)) {
            try (BufferedReader reader = Files.newBufferedReader(cacheVersionPath)) {
                // Only the first line is read. An empty, missing or non-numeric line makes parsing
                // throw, which lands in the catch below and counts as outdated.
                int availableCacheVersion = Integer.parseInt(reader.readLine());
                // A stored version equal to or newer than this one is accepted. For example, a
                // stored 8 or 7 is kept against 7, but a stored 6 is rebuilt.
                if (availableCacheVersion >= this.cacheVersion) {
                    logger.info("Using available cache version ({}) for {}", availableCacheVersion, cachePath);
                    return true;
                } else {
                    logger.warn("Available cache version ({}) is too old for {}", availableCacheVersion, cachePath);
                    return false;
                }

            } catch (Exception ex) {
                // intentionally left blank
            }
        }

        logger.warn("No cache version information for {}", cachePath);
        return false;
    }

    /**
     * Get the cache directory, or the {@code subFolder} inside it.
     * Create it if it does not exist/is not up to date.
     */
    protected Path getAndPossiblyCreateCacheDirectory(String subFolder, Path cachePath) {
        Path cacheVersionPath = cachePath.resolve("cache_version.txt");

        // An empty subFolder resolves to the cache directory itself.
        Path cacheSubPath = cachePath.resolve(subFolder).toAbsolutePath();
        if (isCacheUpToDate(cachePath, cacheVersionPath)) {
            if (!Files.exists(cacheSubPath)) {
                try {
                    // Creates only the last path level, so the parents of a nested subFolder must
                    // already exist.
                    Files.createDirectory(cacheSubPath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return cacheSubPath;
        }

        // The whole cache tree is removed, including all subfolders, not only the one requested.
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
            // The version file is written only after the directories exist. If creation fails, no
            // current version is recorded and the next call rebuilds again.
            BufferedWriter writer = Files.newBufferedWriter(cacheVersionPath);
            writer.write(String.valueOf(cacheVersion));
            writer.close();

            // Best effort to set the cache directory to "hidden"
            trySettingHiddenAttribute(cachePath);

            return cacheSubPath;

        } catch (IOException ex) {
            logger.error("Could not create directory for global cache at {}!", cacheSubPath);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Tries to set the DOS hidden attribute on the given path; only logs a warning if that is not possible.
     */
    private void trySettingHiddenAttribute(Path cachePath) {
        try {
            // Only file systems with the DOS attribute view support this. Elsewhere the call
            // throws, and the exception is logged below.
            Files.setAttribute(cachePath, "dos:hidden", true);
        } catch (Exception ex) {
            logger.warn("Not possible to set hidden attribute for {}", cachePath);
        }
    }

    /**
     * @return This node + all parents in order (i.e. ascending order)
     */
    public Stream<RepositoryNode> nodesToRoot() {
        Stream.Builder<RepositoryNode> builder = Stream.builder();
        Optional<RepositoryNode> node = Optional.of(this);
        // do-while so that this node is always included, even when it has no parent.
        do {
            builder.add(node.get());
            node = node.get().getParent();
        } while (node.isPresent());
        return builder.build();
    }

}
