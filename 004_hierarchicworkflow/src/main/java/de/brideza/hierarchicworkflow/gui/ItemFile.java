/*
 * Holds one file's path together with the JavaFX properties for name, extension, size and
 * last-modified time that the FileViewer columns bind to. Name and type come from the file name
 * once, in the constructor; size and time are read from disk there and again each time update
 * runs.
 */
package de.brideza.hierarchicworkflow.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a file for the {@link FileViewer} TableView.
 */
class ItemFile {

    private static final Logger logger = LoggerFactory.getLogger(ItemFile.class);

    /**
     * Fixed for the life of the item; FileViewer matches rows to watch events by comparing this
     * path.
     */
    private final Path filePath;

    private final StringProperty name;

    private final StringProperty fileType = new SimpleStringProperty();

    private final SimpleObjectProperty<Long> size = new SimpleObjectProperty<>();

    private final SimpleObjectProperty<FileTime> lastModified = new SimpleObjectProperty<>();

    ItemFile(Path pathTofile) {
        this.filePath = pathTofile;
        this.name = new SimpleStringProperty(filePath.getFileName().toString());

        final String fileName = filePath.getFileName().toString();
        // Takes the text after the last dot: "report.PDF" gives "PDF", "a.tar.gz" gives "gz", and
        // a name with no dot such as "Makefile" gives the whole name because -1 + 1 is 0.
        fileType.set(fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()));
        update();
    }

    /**
     * Update the size and the last modified date of the file.
     */
    void update() {
        // Each value is read on its own, so a failed size read does not stop the time read.
        try {
            size.set(Files.size(filePath));
        } catch (IOException e) {
            // A null size or time makes the table cell render empty rather than show a stale
            // value.
            size.set(null);
            logger.warn("Impossible to get the size of the file {} ({})", name, filePath);
        }

        try {
            lastModified.set(Files.getLastModifiedTime(filePath));
        } catch (IOException e) {
            lastModified.set(null);
            logger.warn("Impossible to get the last modified date of the file {}", name);
        }
    }

    public Long getSize() {
        return size.get();
    }

    public FileTime getLastModified() {
        return lastModified.get();
    }

    public String getFileType() {
        return fileType.get();
    }

    public Path getPath() {
        return filePath;
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public ObjectProperty<Long> sizeProperty() {
        return size;
    }

    public StringProperty fileTypeProperty() {
        return fileType;
    }

    public ObjectProperty<FileTime> lastModifiedProperty() {
        return lastModified;
    }
}
