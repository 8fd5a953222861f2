/*
 * Names the built-in usage libraries, each paired with the XML file name returned by getPath.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

public enum StandardUsageLibrary {

    GERMANY("Germany.xml");

    private String path;

    StandardUsageLibrary(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
