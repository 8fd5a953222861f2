package de.pelvera.stuttgart.weldanor2.library.editor;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * The memory of an editor: the libraries opened and the main window that edits them. All user access to the data
 * model goes through it.
 *
 * @param <U> the items of the library tree
 * @param <V> the libraries
 * @param <MG> the controller of the main window
 * @param <B> the form a library is read from
 */
public abstract class Memory<U, V extends ItemLibrary, MG, B> {

    public final MG mainGuiController;

    /** The libraries opened, in the order of the tree. */
    public final ObservableList<V> libraries = FXCollections.observableArrayList();

    protected Memory(MG mainGuiController) {
        this.mainGuiController = mainGuiController;
    }

    /** Turns the protection of every element off. */
    public abstract void unlock();

    /** Keeps the children of the tree's root in step with the libraries and their elements. */
    public abstract void assignToTreeRoot(TreeItem<U> root);
}
