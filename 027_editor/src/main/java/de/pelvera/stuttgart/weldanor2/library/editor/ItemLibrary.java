package de.pelvera.stuttgart.weldanor2.library.editor;

import java.io.File;
import java.util.Optional;

/**
 * A library which can be initialized and which remembers the file it was
 * read from.
 *
 */
public interface ItemLibrary {

    /**
     * Initializes the library trees in all detail.
     */
    public void init();

    /**
     * Empty when no file is known for this library.
     */
    public Optional<File> initialFile();

    public void setInitialFile(File f);

}
