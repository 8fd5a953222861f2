package de.pelvera.stuttgart.weldanor2.library.editor;

import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * This is the basic controller of the main window, which links the library
 * tree with the displayed panes.
 *
 * To implement this, one must provide a good implementation of the
 * {@link LibrariesTreeController} and {@link ItemBuilding}.
 *
 * @param <U> The implementation of the {@link ItemBuilding} which provides a
 * hierarchical structure.
 * @param <V> The implementation of the {@link ItemLibrary} of the
 * libraryTree.
 * @param <M> The implementation of {@link Memory} to take over all the user
 * access to the data model.
 * @param <P> The keys of the panes which can be displayed.
 *
 * @see MasterDetailController
 */
public abstract class MainGuiController<U extends ItemBuilding<?, ?, M>, V extends ItemLibrary, M extends Memory<U, V, ?, ?>, P> implements Initializable {

    /**
     * Redo the last undone action.
     */
    @FXML
    protected MenuItem redo;
    /**
     * Holds the password field of the {@link #locker}.
     */
    @FXML
    protected MenuItem rootMenuItem;
    /**
     * Undo the last valid action.
     */
    @FXML
    protected MenuItem undo;
    /**
     * The main split region of the window.
     */
    @FXML
    protected SplitPane mainSplitPane;
    /**
     * The outer part of the window, which is constantly displayed.
     */
    @FXML
    protected VBox general;
    /**
     * The pane displayed by default.
     */
    @FXML
    protected VBox defaultPane;
    @FXML
    protected VBox leftPart;
    @FXML
    protected Menu fileMenu;

    /**
     * The memory and librariesTreeController are not set in this class. Both must be assigned
     * before the FXML is loaded, because initialize uses them.
     */
    public M memory;

    protected LibrariesTreeController<U, M> librariesTreeController;

    /**
     * To protect access by users until they feel ready to control.
     */
    protected Locker locker;

    /**
     * Stack of the actions which can be undone and redone.
     */
    public final ActionStack actionStack = new ActionStack();

    /**
     * The tree view's selected element observable property
     */
    protected ObjectProperty<TreeItem<U>> observedTreeItem = new SimpleObjectProperty<>();

    /**
     * The key of the pane currently displayed.
     */
    protected ObjectProperty<P> displayedPane = new SimpleObjectProperty<>();
    /**
     * Associates the controller with the key of its pane.
     */
    protected Map<P, Controller<?, M>> controllerMap = new HashMap<>();

    /**
     * Basic initialization includes linking of undo and redo buttons, the
     * tree and the {@link #locker}.
     *
     * It suggests to prepare the children panes first, in order to have access to them.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        /*
        Adds the tree view to the left part.
         */
        VBox treeView = librariesTreeController.getOutput();
        // getOutput loads TreePane.fxml and runs the tree controller's initialize, so the tree
        // root exists before it is passed to the memory below.
        leftPart.getChildren().add(treeView);
        VBox.setVgrow(treeView, Priority.ALWAYS);

        /*
        Activate undo and redo keys.
         */
        new ActionStack.ActionStackManager(actionStack, undo, redo);

        // Ctrl+Z and Ctrl+Y trigger the menu items linked to the action stack.
        undo.setAccelerator(new KeyCodeCombination(KeyCode.Z, KeyCombination.CONTROL_DOWN));
        redo.setAccelerator(new KeyCodeCombination(KeyCode.Y, KeyCombination.CONTROL_DOWN));

        /*
        Links the memory with the tree root.
         */
        memory.assignToTreeRoot(librariesTreeController.getTable().getRoot());
        /*
        Lets the user unlock the protected elements.
         */
        locker = new Locker(rootMenuItem, memory, "unlock");

        // Bound, so only the tree controller's selection drives it, and calling set on it would
        // throw.
        observedTreeItem.bind(librariesTreeController.observedProperty());
        // The tree listener never sets null, so ne is non-null here after the first selection.
        observedTreeItem.addListener((ob, ol, ne) -> {
            /*
            Updates the sub panes in order to other actions to be performed.
             */
            update(ne.getValue());
        });
        /*
        Shows the selected pane.
         */
        displayedPane.addListener((ob, ol, ne) -> {
            // A key missing from controllerMap makes show receive null.
            show(controllerMap.get(ne));
        });
    }

    /**
     * Takes the controlled area and pushes it to the remaining part of the
     * layout. Must be specified.
     *
     * @param controller Controller whose output is to be shown.
     */
    protected abstract void show(Controller<?, M> controller);

    /**
     * Updates the state of controller in the SubPanes. Must be specified.
     *
     * @param item A newly selected element.
     */
    protected abstract void update(U item);

    public M getMemory() {
        return memory;
    }

    public Stage getStage() {
        // Only valid once general is part of a scene in a Stage, because getScene() is null before
        // that.
        return (Stage) general.getScene().getWindow();
    }

    /**
     * Moves the focus to the tree table.
     */
    public void focusOnTreeTable() {
        // The tree view takes the focus, not the panes on the right.
        librariesTreeController.getTable().requestFocus();
    }

}
