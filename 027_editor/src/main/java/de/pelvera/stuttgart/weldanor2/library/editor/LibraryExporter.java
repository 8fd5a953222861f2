package de.pelvera.stuttgart.weldanor2.library.editor;

import java.io.File;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * The whole state of the table can be exported. Therefore, two steps are to be
 * performed : {@link #formVariants(java.lang.Object)} and
 * {@link #formElements(java.lang.Object)}. Single elements are copied with
 * {@link #copy(java.lang.Object, de.pelvera.stuttgart.weldanor2.library.editor.ItemBuilding)}.
 *
 * @param <V> Implementation of the {@link ItemLibrary} which is exported.
 * @param <W> Implementation of the {@link ItemBuilding}, which is copied.
 * @param <M> Implementation of the {@link Memory}, with which the current state
 * of the table can be forwarded.
 * @param <BL> Target into which the library is formed.
 * @param <BC> Target into which a single element is copied.
 */
public abstract class LibraryExporter<V extends ItemLibrary, W extends ItemBuilding<?, ?, ?>, M extends Memory<?, V, ?, ?>, BL, BC> {

    /**
     * A no-op default, so success and fail can be run before anything is set.
     */
    protected final Runnable lazyRunnable = () -> {
    };

    protected V library;

    /**
     * Progress of the export.
     */
    protected DoubleProperty progress = new SimpleDoubleProperty(0);

    /**
     * What to do if the {@code Task} completed successful.
     */
    protected Runnable success = lazyRunnable;
    /**
     * What to do if the {@code Task} completed unsuccessful.
     */
    protected Runnable fail = lazyRunnable;

    /**
     * The directory chosen by the user to export the file.
     */
    protected Optional<File> directory = Optional.empty();

    /**
     * A single chooser per exporter keeps its XML filter for all exports.
     */
    protected FileChooser chooser = new FileChooser();

    protected final M memory;

    /**
     * Default constructor takes the current memory of the app and prepares
     * the file chooser for XML files.
     *
     * @param m Memory of the application, which is to be used to get elements
     * of the library.
     */
    public LibraryExporter(M m) {
        // The memory is the source of the library elements for every export.
        this.memory = m;
        // Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
        // The filter only narrows what the dialog lists. It does not add the extension to a typed
        // name.
        chooser.getExtensionFilters().add(extFilter);
    }

    /**
     * Asks the user for the target and exports the libraryTree there.
     */
    public abstract void export(Window win);

    /**
     * Exports the libraryTree to already chosen target.
     *
     * @param file - The {@link File} to export to.
     */
    public abstract void export(File file);

    /**
     * Forms all variant definitions of the libraryTree.
     *
     * @param targetFolder - The target, where the variants are to be created.
     */
    protected abstract void formVariants(BL targetFolder);

    /**
     * Forms all elements of the libraryTree.
     *
     * @param targetFolder - The target, where the elements are to be created.
     */
    protected abstract void formElements(BL targetFolder);

    /**
     * Copies one element into the target type BC, separately from a full library export.
     */
    protected abstract void copy(BC copy, W leaf);

    /**
     * Initializes to export the libraryTree, already{@link #setSavedLibrary(de.pelvera.stuttgart.weldanor2.library.editor.ItemLibrary)}.
     *
     * @param targetFolder - The target, where the elements are to
     * be created.
     */
    public abstract void form(BL targetFolder);

    /**
     * Causes the linked functionality to be performed after success in background.
     */
    public void setOnSucceeded(Runnable value) {
        // Replaces the previous action instead of adding to it.
        success = value;
    }

    /**
     * Causes the linked functionality to be performed after fail the background.
     */
    public void setOnFailed(Runnable value) {
        this.fail = value;
    }

    public void setSavedLibrary(V lib) {
        // Must be called before form, because library is null until then.
        this.library = lib;
    }

}
