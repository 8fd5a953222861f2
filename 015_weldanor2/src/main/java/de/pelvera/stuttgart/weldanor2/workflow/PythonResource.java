package de.pelvera.stuttgart.weldanor2.workflow;

/**
 * A classpath resource, a file or a folder, that a {@link FunctionalPythonWorkflowStep} copies into its
 * Python environment beside the script.
 */
public class PythonResource {

    private final String resourcePath;
    private final String targetFolder;
    private final boolean recursive;

    /**
     * @param resourcePath absolute classpath path of the file or folder
     * @param targetFolder folder in the environment to copy it to, <code>null</code> for the environment itself
     * @param recursive    whether the sub-folders of a folder are copied too
     */
    public PythonResource(String resourcePath, String targetFolder, boolean recursive) {
        this.resourcePath = resourcePath;
        this.targetFolder = targetFolder;
        this.recursive = recursive;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public boolean isRecursive() {
        return recursive;
    }
}
